// Stand-in for Google Analytics v3 for Android: no registry serves it and its server can't be had.
// A sent hit, with the tracker's own fields, is kept and logged; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	public static final String TAG = Tracker.class.getName();

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	/**
	 * A field for this hit and every later one.
	 */
	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.i(TAG, "hit " + hit);
	}

	/**
	 * The hits sent on this tracker, oldest first.
	 */
	public synchronized List<Map<String, String>> getHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
	}
}
