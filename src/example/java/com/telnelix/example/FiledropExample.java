package com.telnelix.example;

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
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.util.Arrays;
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

	@Test
	public void run() throws Exception {
		File[] images = new File(System.getProperty("images", "example"))
				.listFiles((dir, name) -> name.toLowerCase().matches(".*\\.jpe?g"));
		if (images == null || images.length < 2) {
			throw new IllegalArgumentException("-Dimages must name a folder of two or more JPEG files");
		}
		Arrays.sort(images);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		String ssid = System.getProperty("ssid");
		if (ssid != null) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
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
		call(helper, functions, "openFile", FREArray.newArray(FREObject.newObject(images[0].getAbsolutePath()),
				FREObject.newObject(images[1].getAbsolutePath())), FREObject.newObject(1));
		printIntent("started", shadowOf(activity).getNextStartedActivity());
		call(helper, functions, "openWith", FREObject.newObject(images[0].getAbsolutePath()));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		printIntent("started", chooser);
		printIntent("  over", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
		call(helper, functions, "statEvent", FREObject.newObject("ui"), FREObject.newObject("tap"),
				FREObject.newObject("open"), FREObject.newObject(1));
		call(helper, functions, "statTiming", FREObject.newObject("load"), FREObject.newObject(120),
				FREObject.newObject("thumbs"), FREObject.newObject("first"));
		call(helper, functions, "statError", FREObject.newObject("example error"));
		call(helper, functions, "statView", FREObject.newObject("Gallery"));
		for (Map<String, String> hit : GoogleAnalytics.getInstance(activity).getDefaultTracker().getHits()) {
			System.out.println("hit " + new TreeMap<String, String>(hit));
		}

		helper.dispose();
		extension.dispose();
	}

	private FREContext open(FREExtension extension, String type) {
		FREContext context = extension.createContext(type);
		context.setActivity(activity);
		context.setStatusEventListener((ctx, code, level) -> System.out.println("event " + type + " " + code + " " + level));
		return context;
	}

	private FREObject call(FREContext context, Map<String, FREFunction> functions, String key, FREObject... args) {
		FREObject value = functions.get(key).call(context, args);
		System.out.println(key + " -> " + value);
		return value;
	}

	private void printIntent(String what, Intent intent) {
		System.out.println(what + " " + intent.getAction() + " data " + intent.getData() + " type "
				+ intent.getType() + " flags 0x" + Integer.toHexString(intent.getFlags()));
	}
}
