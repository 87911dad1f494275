/*
 * Drives the extension end to end on a Robolectric device: it fakes the Wi-Fi connection and
 * Bluetooth name from system properties, calls the helper context's device, intent and analytics
 * functions, then fills the MediaStore with the given JPEGs and walks the library, asset and
 * image-loader contexts over them. Every context's status events land in the shared events map
 * through the listener that open installs, and waitFor consumes them by code, so each asynchronous
 * request must be followed by waitFor before its result is popped. Thumbnails and loaded images
 * are written under target/example, and every return value is printed.
 */
package com.telnelix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Plays the AIR runtime's part under Robolectric (the Android host): loads the extension by its
 * class name, creates its contexts, calls their functions as an application would, and prints each
 * value returned and each status event. Started through surefire by name (see README) with
 * -Dimages=DIR (two or more JPEG files) and, optionally, -Dssid=SSID and -Dbluetooth=NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class FiledropExample {

	private Activity activity;
	/**
	 * Last level of each status event, keyed by code; a repeated code overwrites the earlier
	 * level, and waitFor removes the entry it returns, so each wait needs a fresh event.
	 */
	private final Map<String, String> events = new HashMap<String, String>();

	@Test
	public void run() throws Exception {
		// listFiles gives null when the folder is missing or not a directory, and the check below
		// turns that into the usage error; the filter accepts .jpg and .jpeg in any letter case.
		File[] images = new File(System.getProperty("images", "example"))
				.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
		if (images == null || images.length < 2) {
			throw new IllegalArgumentException("-Dimages must name a folder of two or more JPEG files");
		}
		// Sorting fixes which files are images[0] and images[1], and DATE_TAKEN below grows with
		// this sorted index.
		Arrays.sort(images);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		String ssid = System.getProperty("ssid");
		if (ssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			// The state is set to COMPLETED because the helper tests expect isOnline to be true
			// only in that state.
			shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		}
		String bluetooth = System.getProperty("bluetooth");
		if (bluetooth != null) {
			BluetoothAdapter.getDefaultAdapter().setName(bluetooth);
		}

		FREExtension extension = (FREExtension) Class.forName("com.telnelix.FiledropExtension")
				.getDeclaredConstructor().newInstance();
		extension.initialize();

		FREContext helper = open(extension, "helper");
		Map<String, FREFunction> functions = helper.getFunctions();
		call(helper, functions, "getName");
		call(helper, functions, "getWifiName");
		call(helper, functions, "isOnline");
		// openFile takes an array of paths and an index; index 1 picks images[1], so the started
		// Intent should view the second file.
		call(helper, functions, "openFile", FREArray.newArray(FREObject.newObject(images[0].getAbsolutePath()),
				FREObject.newObject(images[1].getAbsolutePath())), FREObject.newObject(1));
		// getNextStartedActivity takes the recorded Intent off the queue, so the chooser read next
		// is the one openWith starts.
		printIntent("started", shadowOf(activity).getNextStartedActivity());
		call(helper, functions, "openWith", FREObject.newObject(images[0].getAbsolutePath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		printIntent("started", chooser);
		// The chooser carries the actual VIEW Intent in EXTRA_INTENT; this two-argument
		// getParcelableExtra exists from API 33 on.
		printIntent("  over", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
		// The second argument becomes the hit's action and the fourth its value, as the helper
		// tests check.
		call(helper, functions, "statEvent", FREObject.newObject("ui"), FREObject.newObject("tap"),
				FREObject.newObject("open"), FREObject.newObject(1));
		call(helper, functions, "statTiming", FREObject.newObject("load"), FREObject.newObject(120),
				FREObject.newObject("thumbs"), FREObject.newObject("first"));
		call(helper, functions, "statError", FREObject.newObject("example error"));
		call(helper, functions, "statView", FREObject.newObject("Gallery"));
		// Each hit map is copied into a TreeMap so its fields print sorted by key.
		for (Map<String, String> hit : GoogleAnalytics.getInstance(activity).getDefaultTracker().getHits()) {
			System.out.println("hit " + new TreeMap<String, String>(hit));
		}

		// The device's image library: one row a file, taken in the order of their names.
		ContentResolver resolver = activity.getContentResolver();
		for (int i = 0; i < images.length; i++) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, images[i].getName());
			try (InputStream in = new FileInputStream(images[i])) {
				// A file without the orientation tag counts as ORIENTATION_NORMAL and is stored as
				// 0 degrees.
				values.put(MediaStore.Images.ImageColumns.ORIENTATION, degrees(new ExifInterface(in)
						.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
			}
			// Timestamps grow with the sorted index: images[0] gets 1000, images[2] gets 3000.
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, 1000L * (i + 1));
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = resolver.openOutputStream(uri)) {
				// The file goes in without its EXIF segment, so the only rotation the extension
				// can apply comes from the ORIENTATION column set above.
				out.write(withoutExif(Files.readAllBytes(images[i].toPath())));
			}
			System.out.println("library " + uri + " " + images[i].getName() + " orientation "
					+ values.getAsInteger(MediaStore.Images.ImageColumns.ORIENTATION));
		}
		File output = new File("target/example");
		// The result of mkdirs is ignored; if the folder cannot be made, the first writePng fails.
		output.mkdirs();

		FREContext library = open(extension, "media_ALAssetsLibrary");
		functions = library.getFunctions();
		call(library, functions, "authStatus");
		// The argument is the thumbnail edge length; the media tests show preload reporting the
		// row count in a preloadComplete event.
		call(library, functions, "preloadAssetCollection", FREObject.newObject(96));
		// The caller supplies the target bitmap at the preloaded 96x96 size, and getThumbAt fills
		// it before returning, unlike requestThumbAt below.
		FREBitmapData thumb = FREBitmapData.newBitmapData(96, 96);
		call(library, functions, "getThumbAt", FREObject.newObject(0), thumb);
		writePng(thumb, new File(output, "thumb-0.png"));
		// requestThumbAt reports thumbReady later, so popThumb may only run after waitFor has seen
		// it; a second pop of the same index leaves the bitmap empty.
		call(library, functions, "requestThumbAt", FREObject.newObject(1));
		waitFor("thumbReady");
		thumb = FREBitmapData.newBitmapData(96, 96);
		call(library, functions, "popThumb", FREObject.newObject(1), thumb);
		writePng(thumb, new File(output, "thumb-1.png"));

		FREContext asset = open(extension, "media_ALAsset");
		functions = asset.getFunctions();
		// initWithIndex picks the library row; load then reports ready with an empty level.
		call(asset, functions, "initWithIndex", FREObject.newObject(0));
		call(asset, functions, "load");
		waitFor("ready");
		// The size is kept as the returned FREObject and used as is to set the ByteArray's length
		// before the bytes are copied in.
		FREObject size = call(asset, functions, "getDefaultRepresentationSize");
		call(asset, functions, "getDefaultRepresentationFilename");
		FREByteArray bytes = FREByteArray.newByteArray();
		bytes.setProperty("length", size);
		// The ByteArray starts empty, which is why its length was set from the reported size
		// first.
		call(asset, functions, "getDefaultRepresentationBytes", bytes);
		// Compared with the EXIF-stripped bytes, since those, not the file on disk, were written
		// into the library.
		System.out.println("bytes " + bytes.getLength() + ", same as " + images[0].getName() + " in the library: "
				+ Arrays.equals(read(bytes), withoutExif(Files.readAllBytes(images[0].toPath()))));

		FREContext loader = open(extension, "media_ImageLoader");
		functions = loader.getFunctions();
		// Arguments are the format key, the row index and the box to fit into; "raw" is later
		// popped into a BitmapData, "jpg" into a ByteArray.
		call(loader, functions, "load", FREObject.newObject("raw"), FREObject.newObject(0),
				FREObject.newObject(320), FREObject.newObject(240));
		// For a raw load the complete level is the result size as width:height, for example
		// 120:240 in the media tests, and it sizes the bitmap that pop fills.
		String[] wh = waitFor("complete").split(":");
		FREBitmapData image = FREBitmapData.newBitmapData(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]));
		call(loader, functions, "pop", FREObject.newObject("raw"), image);
		writePng(image, new File(output, "loaded-0.png"));
		call(loader, functions, "load", FREObject.newObject("jpg"), FREObject.newObject(0),
				FREObject.newObject(320), FREObject.newObject(240));
		// The jpg load's complete level is empty, so its value is not used.
		waitFor("complete");
		bytes = FREByteArray.newByteArray();
		call(loader, functions, "pop", FREObject.newObject("jpg"), bytes);
		File jpeg = new File(output, "loaded-0.jpg");
		Files.write(jpeg.toPath(), read(bytes));
		System.out.println("wrote " + jpeg.getAbsolutePath() + " (" + bytes.getLength() + " bytes)");

		// Every context is disposed before the extension that created them.
		helper.dispose();
		library.dispose();
		asset.dispose();
		loader.dispose();
		extension.dispose();
	}

	/**
	 * Runs the main looper until the event has come, and gives its level.
	 */
	private String waitFor(String code) throws InterruptedException {
		// Up to 1000 rounds of about 10 ms, roughly ten seconds; each round runs the tasks posted
		// to the main looper, then sleeps so work on other threads can progress.
		for (int i = 0; i < 1000 && !events.containsKey(code); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!events.containsKey(code)) {
			throw new IllegalStateException("no " + code + " event");
		}
		// Removing the entry means a later wait for the same code needs a new event, as with the
		// second complete below.
		return events.remove(code);
	}

	/**
	 * Maps the EXIF orientation tag to the degrees the MediaStore ORIENTATION column holds;
	 * flipped or transposed orientations fall through to 0.
	 */
	private static int degrees(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			default: return 0;
		}
	}

	/**
	 * The JPEG without its EXIF segment. Robolectric's thumbnails are turned by the file's EXIF
	 * orientation; on the devices this code was written for they were not, and the library's
	 * orientation column alone said how to turn them.
	 */
	private static byte[] withoutExif(byte[] jpeg) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies the two-byte start-of-image marker FF D8; parsing starts right after it.
		out.write(jpeg, 0, 2);
		// i always points at the FF of the next segment, so the loop expects header segments back
		// to back up to the scan.
		int i = 2;
		// Each segment up to the start of scan (FFDA) is FF, a marker and a two-byte length.
		while ((jpeg[i + 1] & 0xff) != 0xda) {
			// The stored length counts its own two bytes but not FF and the marker, hence the 2
			// added: a segment FF E1 00 10 spans 2 + 16 = 18 bytes.
			int length = 2 + ((jpeg[i + 2] & 0xff) << 8 | (jpeg[i + 3] & 0xff));
			// Only APP1 (FFE1), where EXIF lives, is dropped; every other segment is copied whole.
			if ((jpeg[i + 1] & 0xff) != 0xe1) {
				out.write(jpeg, i, length);
			}
			i += length;
		}
		// From the start of scan on, marker and image data are copied unchanged to the end.
		out.write(jpeg, i, jpeg.length - i);
		return out.toByteArray();
	}

	/**
	 * Reads the whole buffer into a new array; the bytes are reachable only between acquire and
	 * release.
	 */
	private static byte[] read(FREByteArray bytes) {
		bytes.acquire();
		byte[] data = new byte[bytes.getBytes().remaining()];
		bytes.getBytes().get(data);
		bytes.release();
		return data;
	}

	/**
	 * What an application would show: the bitmap's little-endian ARGB pixels as a PNG file.
	 */
	private static void writePng(FREBitmapData data, File file) throws Exception {
		// Reading the bytes as little-endian ints turns each 4-byte pixel into 0xAARRGGBB, the
		// layout that createBitmap's ARGB_8888 int array takes.
		int[] pixels = new int[data.getWidth() * data.getHeight()];
		data.acquire();
		data.getBits().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
		data.release();
		Bitmap bitmap = Bitmap.createBitmap(pixels, data.getWidth(), data.getHeight(), Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file.getAbsolutePath() + " (" + data.getWidth() + "x" + data.getHeight() + ")");
	}

	/**
	 * Every context gets the same Activity and a listener that prints each event and records its
	 * level under its code in the shared map, so events with the same code from different contexts
	 * overwrite each other.
	 */
	private FREContext open(FREExtension extension, String type) {
		FREContext context = extension.createContext(type);
		context.setActivity(activity);
		context.setStatusEventListener((ctx, code, level) -> {
			System.out.println("event " + type + " " + code + " " + level);
			events.put(code, level);
		});
		return context;
	}

	/**
	 * An unknown function name gives null from the map and ends the run with a
	 * NullPointerException; a null return value prints as null.
	 */
	private FREObject call(FREContext context, Map<String, FREFunction> functions, String key, FREObject... args) {
		FREObject value = functions.get(key).call(context, args);
		System.out.println(key + " -> " + value);
		return value;
	}

	/**
	 * Flags are printed in hex so single bits such as FLAG_ACTIVITY_NEW_TASK can be read off; the
	 * intent must not be null.
	 */
	private void printIntent(String what, Intent intent) {
		System.out.println(what + " " + intent.getAction() + " data " + intent.getData() + " type "
				+ intent.getType() + " flags 0x" + Integer.toHexString(intent.getFlags()));
	}
}
