/*
 * Tests the three media contexts against a Robolectric MediaStore filled with two generated JPEGs
 * whose top half is red and bottom half blue, both stored with orientation 90. The library context
 * must be preloaded first, since it fills the static cursor that the asset and image-loader
 * contexts read. Background work is driven by idling the main looper until an event arrives.
 * Turned output is checked by sampling pixels: after the 90-degree turn the red half must sit on
 * the right and the blue half on the left.
 */
package com.telnelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiledropMediaTest {

	/**
	 * One extension instance creates every context of a test.
	 */
	private final FiledropExtension extension = new FiledropExtension();
	/**
	 * Events from every opened context, in order, each as the code, a space and the level.
	 */
	private final List<String> events = new ArrayList<String>();
	private Activity activity;

	@Before
	public void createLibrary() throws Exception {
		// The cursor is static, and a new runtime starts without one.
		FiledropMediaALAssetsLibraryContext.cursor = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Row 0: square, so its 96x96 micro thumbnail fills the bitmap; row 1: twice as wide as
		// high. Both red above blue, to be turned 90 degrees.
		insert(384, 384, 1000L);
		// DATE_TAKEN 1000 and 2000; the tests treat the square image as index 0 and the wide one
		// as index 1.
		insert(400, 200, 2000L);
	}

	private void insert(int width, int height, long dateTaken) throws Exception {
		// The image is blue everywhere, then a red bitmap of half the height is drawn at the top:
		// for 400x200, rows 0 to 99 are red and rows 100 to 199 blue.
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		Bitmap top = Bitmap.createBitmap(width, height / 2, Bitmap.Config.ARGB_8888);
		top.eraseColor(Color.RED);
		new Canvas(image).drawBitmap(top, 0, 0, null);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "image.jpg");
		// Every image claims a 90-degree turn through the ORIENTATION column.
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			image.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/**
	 * A context with the function map the runtime took from it once.
	 */
	private record Opened(FREContext context, Map<String, FREFunction> functions) {
	}

	private Opened open(String type) {
		FREContext context = extension.createContext(type);
		context.setActivity(activity);
		context.setStatusEventListener((ctx, code, level) -> events.add(code + " " + level));
		return new Opened(context, context.getFunctions());
	}

	private static FREObject call(Opened opened, String key, FREObject... args) {
		return opened.functions().get(key).call(opened.context(), args);
	}

	/**
	 * Up to 500 rounds of about 10 ms, roughly five seconds; on timeout it returns quietly and
	 * leaves the following assertion to fail.
	 */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static int pixel(FREBitmapData data, int x, int y) {
		data.acquire();
		// Pixels are 4 bytes each, row by row, so (x, y) is int index y * width + x: (90, 48) in a
		// 96-wide bitmap is int 48 * 96 + 90 = 4698.
		int argb = data.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(y * data.getWidth() + x);
		data.release();
		return argb;
	}

	private static boolean isRed(int argb) {
		// Loose thresholds, because JPEG compression and scaling blur the colours, most of all
		// near the red-blue boundary.
		return Color.red(argb) > 200 && Color.blue(argb) < 60;
	}

	private static boolean isBlue(int argb) {
		return Color.blue(argb) > 200 && Color.red(argb) < 60;
	}

	@Test
	public void preloadReportsCountAndAuthStatusIsThree() {
		Opened library = open("media_ALAssetsLibrary");
		// authStatus is expected to be 3, and preload must report the two inserted rows as
		// preloadComplete 2.
		assertEquals(3, call(library, "authStatus").getAsInt());
		call(library, "preloadAssetCollection", FREObject.newObject(96));
		assertEquals(List.of("preloadComplete 2"), events);
	}

	@Test
	public void getThumbAtTurnsThumbnailByOrientation() {
		Opened library = open("media_ALAssetsLibrary");
		call(library, "preloadAssetCollection", FREObject.newObject(96));
		FREBitmapData thumb = FREBitmapData.newBitmapData(96, 96);
		call(library, "getThumbAt", FREObject.newObject(0), thumb);

		// The image's top lands at the right edge.
		assertTrue(isRed(pixel(thumb, 90, 48)));
		// Sampled on the middle row 48, near the right and left edges and away from the blended
		// centre column.
		assertTrue(isBlue(pixel(thumb, 5, 48)));
	}

	@Test
	public void requestedThumbIsReadyPoppedOnceAndCancelledOneDropped() throws Exception {
		Opened library = open("media_ALAssetsLibrary");
		FiledropMediaALAssetsLibraryContext context = (FiledropMediaALAssetsLibraryContext) library.context();
		// Requested thumbs are scaled to the preloaded size.
		call(library, "preloadAssetCollection", FREObject.newObject(48));
		// Drops the preloadComplete event, so only the request's events remain.
		events.clear();
		call(library, "requestThumbAt", FREObject.newObject(0));
		idleUntil(() -> !events.isEmpty());
		// The level carries the requested index.
		assertEquals(List.of("thumbReady 0"), events);

		FREBitmapData thumb = FREBitmapData.newBitmapData(48, 48);
		call(library, "popThumb", FREObject.newObject(0), thumb);
		// Popping dispatches no event of its own.
		assertEquals(List.of("thumbReady 0"), events);
		// Coordinates scaled to the 48-pixel size: 44 near the right edge, 3 near the left, row 24
		// in the middle.
		assertTrue(isRed(pixel(thumb, 44, 24)));
		assertTrue(isBlue(pixel(thumb, 3, 24)));
		FREBitmapData again = FREBitmapData.newBitmapData(48, 48);
		call(library, "popThumb", FREObject.newObject(0), again);
		// A second pop of the same index leaves the new bitmap untouched, still all zero.
		assertEquals(0, pixel(again, 44, 24));

		call(library, "requestThumbAt", FREObject.newObject(1));
		// Cancelled right after the request, so no thumbReady 1 may arrive; the test waits for the
		// context's task field to clear instead of an event.
		call(library, "cancelThumbRequest", FREObject.newObject(1));
		idleUntil(() -> context.task == null);
		assertNull(context.task);
		assertEquals(List.of("thumbReady 0"), events);
	}

	@Test
	public void requestWithNoThumbnailIsDroppedAndTheNextIsServed() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "broken.jpg");
		// No ORIENTATION value and content that is not an image; DATE_TAKEN 3000 makes this row
		// index 2, after the two rows from createLibrary.
		values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 3000L);
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = resolver.openOutputStream(uri)) {
			out.write("not an image".getBytes());
		}
		Opened library = open("media_ALAssetsLibrary");
		call(library, "preloadAssetCollection", FREObject.newObject(96));
		events.clear();
		call(library, "requestThumbAt", FREObject.newObject(2));
		// Queued behind the broken request; the only event must be thumbReady 0, so the failed
		// request reports nothing and does not block the next.
		call(library, "requestThumbAt", FREObject.newObject(0));
		idleUntil(() -> !events.isEmpty());
		assertEquals(List.of("thumbReady 0"), events);
	}

	@Test
	public void assetLoadReadsTheRowsFile() throws Exception {
		call(open("media_ALAssetsLibrary"), "preloadAssetCollection", FREObject.newObject(96));
		// Reads row 1's file path straight from the shared cursor's DATA column, to compare with
		// what the asset reports.
		FiledropMediaALAssetsLibraryContext.cursor.moveToPosition(1);
		File file = new File(FiledropMediaALAssetsLibraryContext.cursor.getString(
				FiledropMediaALAssetsLibraryContext.cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		events.clear();

		Opened asset = open("media_ALAsset");
		call(asset, "initWithIndex", FREObject.newObject(1));
		call(asset, "load");
		// ready must have arrived without idling the looper, with an empty level.
		assertEquals(List.of("ready "), events);
		FREObject size = call(asset, "getDefaultRepresentationSize");
		// The size comes back as a number and must equal the file length.
		assertEquals(file.length(), (long) size.getAsDouble());
		assertEquals(file.getName(), call(asset, "getDefaultRepresentationFilename").getAsString());
		FREByteArray bytes = FREByteArray.newByteArray();
		bytes.setProperty("length", size);
		call(asset, "getDefaultRepresentationBytes", bytes);
		bytes.acquire();
		byte[] read = new byte[(int) bytes.getLength()];
		bytes.getBytes().get(read);
		bytes.release();
		// The asset's bytes must equal the row's file exactly.
		assertArrayEquals(Files.readAllBytes(file.toPath()), read);
	}

	@Test
	public void imageLoaderScalesTurnsAndPops() throws Exception {
		call(open("media_ALAssetsLibrary"), "preloadAssetCollection", FREObject.newObject(96));
		events.clear();
		Opened loader = open("media_ImageLoader");

		// 400x200 turned 90 degrees fits 320x240 at 0.6: 240x120, then 120x240.
		call(loader, "load", FREObject.newObject("raw"), FREObject.newObject(1), FREObject.newObject(320),
				FREObject.newObject(240));
		idleUntil(() -> !events.isEmpty());
		// The complete level gives the result size as width:height, and that size makes the bitmap
		// passed to pop.
		assertEquals(List.of("complete 120:240"), events);
		FREBitmapData image = FREBitmapData.newBitmapData(120, 240);
		call(loader, "pop", FREObject.newObject("raw"), image);
		// After the turn the red top is on the right: x 110 and x 10 on row 120 of the 120x240
		// result.
		assertTrue(isRed(pixel(image, 110, 120)));
		assertTrue(isBlue(pixel(image, 10, 120)));

		events.clear();
		call(loader, "load", FREObject.newObject("jpg"), FREObject.newObject(1), FREObject.newObject(320),
				FREObject.newObject(240));
		idleUntil(() -> !events.isEmpty());
		// A jpg load completes with an empty level, and its result is popped into a ByteArray.
		assertEquals(List.of("complete "), events);
		FREByteArray bytes = FREByteArray.newByteArray();
		call(loader, "pop", FREObject.newObject("jpg"), bytes);
		bytes.acquire();
		// The first two bytes must be FF D8, the JPEG start-of-image marker.
		assertEquals((byte) 0xff, bytes.getBytes().get(0));
		assertEquals((byte) 0xd8, bytes.getBytes().get(1));
		bytes.release();
	}

	@Test
	public void loadBeforePreloadReportsError() throws Exception {
		Opened asset = open("media_ALAsset");
		call(asset, "initWithIndex", FREObject.newObject(0));
		call(asset, "load");
		// Without a preload the static cursor is null, and load reports this as an error event
		// instead of throwing.
		assertEquals(List.of("error cursor is null"), events);

		events.clear();
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects any exception left uncaught on any thread during the loader call; the previous
		// handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		try {
			Opened loader = open("media_ImageLoader");
			call(loader, "load", FREObject.newObject("raw"), FREObject.newObject(0), FREObject.newObject(320),
					FREObject.newObject(240));
			// Gives background work time to fail before the looper is idled once.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(List.of("error cursor is null"), events);
		// The loader must report the same error, and no thread may have died with an exception.
		assertEquals(List.of(), thrown);
	}
}
