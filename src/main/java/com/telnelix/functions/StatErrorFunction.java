/*
 * Sends a non-fatal exception hit to the default Google Analytics tracker, using the description
 * the caller passes in args[0].
 */
package com.telnelix.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class StatErrorFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        Log.d(TAG, "StatErrorFunction");

        Tracker tracker = GoogleAnalytics.getInstance(context.getActivity()).getDefaultTracker();
        // The false flag marks the hit as non-fatal, the same as the errors the base class
        // reports.
        tracker.send(MapBuilder
                        .createException(args[0].getAsString(), false)
                        .build()
        );

        return null;
    }

}
