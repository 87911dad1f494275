// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * An ActionScript ByteArray: its "length" property sizes it, and its bytes are reachable only
 * while acquired.
 */
public class FREByteArray extends FREObject {

	private byte[] data = new byte[0];
	private ByteBuffer bytes;

	private FREByteArray() {
		super(null);
	}

	/**
	 * Host side: an empty byte array.
	 */
	public static FREByteArray newByteArray() {
		return new FREByteArray();
	}

	@Override
	public void setProperty(String name, FREObject value) {
		if (bytes != null) {
			throw new IllegalStateException("byte array is acquired");
		}
		if (name.equals("length")) {
			data = Arrays.copyOf(data, value.getAsInt());
		} else {
			super.setProperty(name, value);
		}
	}

	public void acquire() {
		bytes = ByteBuffer.wrap(data);
	}

	/**
	 * The bytes, from the first one, until release().
	 */
	public ByteBuffer getBytes() {
		if (bytes == null) {
			throw new IllegalStateException("byte array is not acquired");
		}
		return bytes;
	}

	public long getLength() {
		return data.length;
	}

	public void release() {
		bytes = null;
	}
}
