/*
 * Tests the helper context's functions on a fresh Robolectric activity: the device and Wi-Fi
 * names, the online check, the intents started to view a file or choose an app for it, and the
 * analytics hits each stat function sends. Every test gets a new context whose function map is
 * taken once in createHelper, and status events collect as "code level" strings. The last test
 * checks how a function that fails is reported.
 */
package com.telnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FiledropExtensionContextTest {

	private Activity activity;
	private FREContext helper;
	private Map<String, FREFunction> functions;
	/**
	 * Events in the order received, each as the code, a space and the level.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void createHelper() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new FiledropExtension().createContext("helper");
		helper.setActivity(activity);
		helper.setStatusEventListener((context, code, level) -> events.add(code + " " + level));
		functions = helper.getFunctions();
	}

	@After
	public void disposeHelper() {
		// Disposed after every test, so the next test starts from its own context.
		helper.dispose();
	}

	private FREObject call(String key, FREObject... args) {
		return functions.get(key).call(helper, args);
	}

	/**
	 * The tests index these hits in the order the stat calls were made.
	 */
	private List<Map<String, String>> hits() {
		return GoogleAnalytics.getInstance(activity).getDefaultTracker().getHits();
	}

	private void connect(String ssid, SupplicantState state) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(state);
		// The shadow WifiManager returns this info as the current connection, so a later connect
		// replaces it.
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void getNameGivesAdapterNameOrCapitalisedBrand() {
		BluetoothAdapter.getDefaultAdapter().setName("Office phone");
		assertEquals("Office phone", call("getName").getAsString());

		// With Bluetooth marked unsupported, the name falls back to the device brand with a
		// capital first letter, expected here as "Robolectric".
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("Robolectric", call("getName").getAsString());
	}

	@Test
	public void getWifiNameStripsQuotes() {
		connect("Home", SupplicantState.COMPLETED);
		// Expected back exactly as set, with no surrounding quotes.
		assertEquals("Home", call("getWifiName").getAsString());
	}

	@Test
	public void isOnlineOnlyWhenSupplicantCompleted() {
		connect("Home", SupplicantState.COMPLETED);
		assertTrue(call("isOnline").getAsBool());

		// Any other state, such as ASSOCIATING, must read as offline even though an SSID is
		// present.
		connect("Home", SupplicantState.ASSOCIATING);
		assertFalse(call("isOnline").getAsBool());
	}

	@Test
	public void openFileViewsChosenPathInNewTask() {
		FREArray paths = FREArray.newArray(FREObject.newObject("/sdcard/a.txt"),
				FREObject.newObject("/sdcard/DCIM/Photo.JPG"));
		// openFile returns null, and index 1 selects the second path; the MIME type must follow
		// from the upper-case .JPG extension, and the flags must be exactly NEW_TASK.
		assertNull(call("openFile", paths, FREObject.newObject(1)));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("/sdcard/DCIM/Photo.JPG", intent.getDataString());
		assertEquals("image/jpeg", intent.getType());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void openWithStartsChooserOverView() {
		call("openWith", FREObject.newObject("/sdcard/song.mp3"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is titled Open With, and the MIME type audio/mpeg must be derived from the
		// .mp3 path.
		assertEquals("Open With", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("/sdcard/song.mp3", view.getDataString());
		assertEquals("audio/mpeg", view.getType());
	}

	@Test
	public void statFunctionsSendTheirHits() {
		// The numeric value 2 must arrive as the string "2" in the event hit's &ev field.
		call("statEvent", FREObject.newObject("ui"), FREObject.newObject("tap"), FREObject.newObject("open"),
				FREObject.newObject(2));
		call("statTiming", FREObject.newObject("load"), FREObject.newObject(120), FREObject.newObject("thumbs"),
				FREObject.newObject("first"));
		call("statError", FREObject.newObject("disk full"));
		call("statView", FREObject.newObject("Gallery"));

		List<Map<String, String>> hits = hits();
		assertEquals(4, hits.size());
		// Every hit carries the context's tracking id; only the first is checked.
		assertEquals(FiledropExtensionContext.TRACK_ID, hits.get(0).get("&tid"));
		assertEquals("event", hits.get(0).get("&t"));
		assertEquals("tap", hits.get(0).get("&ea"));
		assertEquals("2", hits.get(0).get("&ev"));
		assertEquals("timing", hits.get(1).get("&t"));
		assertEquals("120", hits.get(1).get("&utt"));
		assertEquals("thumbs", hits.get(1).get("&utv"));
		assertEquals("exception", hits.get(2).get("&t"));
		assertEquals("disk full", hits.get(2).get("&exd"));
		// &exf 0 marks the exception as non-fatal.
		assertEquals("0", hits.get(2).get("&exf"));
		assertEquals("appview", hits.get(3).get("&t"));
		assertEquals("Gallery", hits.get(3).get("&cd"));
	}

	@Test
	public void failingFunctionReportsLogEventAndExceptionHit() {
		// An empty path makes openWith fail; it returns null instead of throwing, dispatches one
		// log event and starts nothing.
		assertNull(call("openWith", FREObject.newObject("")));

		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("log "));
		// Strips the four-character "log " prefix; the rest must equal the exception hit's
		// description.
		String description = events.get(0).substring(4);
		assertEquals(description, hits().get(0).get("&exd"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
