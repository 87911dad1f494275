// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/**
 * One context of an extension. The host hands it its Activity and listens for its status events.
 */
public abstract class FREContext {

	/**
	 * Receives each status event a context dispatches.
	 */
	public interface StatusEventListener {
		void onStatusEvent(FREContext context, String code, String level);
	}

	private Activity activity;
	private StatusEventListener listener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Host side: the Activity the application runs in.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Host side: where status events go.
	 */
	public void setStatusEventListener(StatusEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands the event to the host's listener; an event with no listener is dropped.
	 */
	public void dispatchStatusEventAsync(String code, String level) {
		// This stub calls the listener at once on the calling thread; AIR queues the event and
		// delivers it to ActionScript later.
		if (listener != null) {
			listener.onStatusEvent(this, code, level);
		}
	}
}
