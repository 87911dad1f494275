/*
 * Sends a Google Analytics screen-view hit for the screen name passed in args[0].
 */
package com.telnelix.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class StatViewFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        Log.d(TAG, "StatViewFunction");

        Tracker tracker = GoogleAnalytics.getInstance(context.getActivity()).getDefaultTracker();
        // The "&cd" screen name is set on the tracker, not on the hit, so it stays in place for
        // later hits from this tracker.
        tracker.set("&cd", args[0].getAsString());
        tracker.send(MapBuilder
                        .createAppView()
                        .build()
        );

        return null;
    }

}
