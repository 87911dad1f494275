// Stand-in for Google Analytics v3 for Android: no registry serves it and its server can't be had.
// Nothing is dispatched; the period is only kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {

	private static GAServiceManager instance;

	private int dispatchPeriod;

	public static synchronized GAServiceManager getInstance() {
		if (instance == null) {
			instance = new GAServiceManager();
		}
		return instance;
	}

	/**
	 * Seconds between dispatches of queued hits.
	 */
	public synchronized void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
		// The period is only stored, unlike the library, which dispatches hits on it.
		dispatchPeriod = dispatchPeriodInSeconds;
	}
}
