/*
 * Context for the "helper" type. When the runtime asks for its functions, it first sets up a
 * Google Analytics tracker tied to the host activity. It then returns the name-to-function table
 * that the ActionScript side calls into, and dispose closes that same tracker.
 */
package com.telnelix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.telnelix.functions.GetNameFunction;
import com.telnelix.functions.GetWifiNameFunction;
import com.telnelix.functions.IsOnlineFunction;
import com.telnelix.functions.OpenFileFunction;
import com.telnelix.functions.OpenWithFunction;
import com.telnelix.functions.StatErrorFunction;
import com.telnelix.functions.StatEventFunction;
import com.telnelix.functions.StatTimingFunction;
import com.telnelix.functions.StatViewFunction;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FiledropExtensionContext extends FREContext {

	public static final String TRACK_ID = "UA-XXXXXXXX-X";
	public static final String TAG = FiledropExtensionContext.class.getName();

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getMap FiledropExtensionContext");

		// Requesting the tracker registers it with the shared GoogleAnalytics instance before any
		// function runs. The returned tracker is not kept; dispose closes it later by TRACK_ID.
		GoogleAnalytics ga = GoogleAnalytics.getInstance(this.getActivity());
		ga.getTracker(TRACK_ID);
		// Hits queued on the device are sent every 60 seconds.
		GAServiceManager.getInstance().setLocalDispatchPeriod(60);

		// Each call builds a new map with new function objects. The keys are the names the
		// ActionScript side passes to call a function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("getName", new GetNameFunction());
		functionMap.put("getWifiName", new GetWifiNameFunction());
		functionMap.put("isOnline", new IsOnlineFunction());
		functionMap.put("openFile", new OpenFileFunction());
		functionMap.put("openWith", new OpenWithFunction());
		functionMap.put("statEvent", new StatEventFunction());
		functionMap.put("statTiming", new StatTimingFunction());
		functionMap.put("statError", new StatErrorFunction());
		functionMap.put("statView", new StatViewFunction());

		return functionMap;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
		GoogleAnalytics.getInstance(this.getActivity()).closeTracker(TRACK_ID);
	}
}
