// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

import java.nio.ByteBuffer;

/**
 * An ActionScript BitmapData: width x height pixels of 4 bytes each, reachable only while
 * acquired.
 */
public class FREBitmapData extends FREObject {

	private final int width, height;
	private final byte[] pixels;
	private ByteBuffer bits;

	private FREBitmapData(int width, int height) {
		super(null);
		this.width = width;
		this.height = height;
		this.pixels = new byte[width * height * 4];
	}

	/**
	 * Host side: a bitmap of this size, every pixel 0.
	 */
	public static FREBitmapData newBitmapData(int width, int height) {
		return new FREBitmapData(width, height);
	}

	public void acquire() {
		bits = ByteBuffer.wrap(pixels);
	}

	/**
	 * The pixels, from the first byte, until release().
	 */
	public ByteBuffer getBits() {
		if (bits == null) {
			throw new IllegalStateException("bitmap data is not acquired");
		}
		return bits;
	}

	/**
	 * This stub only checks state and bounds; in AIR, invalidateRect also marks the rectangle so
	 * the changed pixels get redrawn.
	 */
	public void invalidateRect(int x, int y, int width, int height) {
		if (bits == null) {
			throw new IllegalStateException("bitmap data is not acquired");
		}
		if (x < 0 || y < 0 || x + width > this.width || y + height > this.height) {
			throw new IllegalArgumentException("rectangle outside the bitmap");
		}
	}

	public void release() {
		bits = null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
