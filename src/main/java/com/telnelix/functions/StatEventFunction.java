/*
 * Sends a Google Analytics event hit built from four arguments: category, action, label and an
 * integer value.
 */
package com.telnelix.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class StatEventFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        Log.d(TAG, "StatEventFunction");

        Tracker tracker = GoogleAnalytics.getInstance(context.getActivity()).getDefaultTracker();
        // Argument order is category, action, label, value; the int value is widened to a Long as
        // MapBuilder needs.
        tracker.send(MapBuilder
                        .createEvent(
                                args[0].getAsString(),
                                args[1].getAsString(),
                                args[2].getAsString(),
                                new Long(args[3].getAsInt())
                        )
                        .build()
        );

        return null;
    }

}
