// Stand-in for Google Analytics v3 for Android: no registry serves it and its server can't be had.
// Trackers keep and log their hits; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();
	private Tracker defaultTracker;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		// The context is ignored in this stub, unlike the library, which keeps the application
		// context to send hits.
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The tracker open under this id, opened now if there is none; the first one opened while no
	 * other is the default one.
	 */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		if (defaultTracker == null) {
			defaultTracker = tracker;
		}
		return tracker;
	}

	public synchronized Tracker getDefaultTracker() {
		return defaultTracker;
	}

	public synchronized void closeTracker(String trackingId) {
		Tracker tracker = trackers.remove(trackingId);
		if (tracker != null && tracker == defaultTracker) {
			defaultTracker = null;
		}
	}
}
