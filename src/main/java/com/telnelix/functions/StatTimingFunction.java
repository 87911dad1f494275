/*
 * Sends a Google Analytics timing hit: a category, an interval in milliseconds, a timing name and
 * a label.
 */
package com.telnelix.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class StatTimingFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        Log.d(TAG, "StatTimingFunction");

        Tracker tracker = GoogleAnalytics.getInstance(context.getActivity()).getDefaultTracker();
        // Note the order differs from events: args[1] is the interval, passed as a Long, and
        // args[2] and args[3] are the name and label.
        tracker.send(MapBuilder
                        .createTiming(
                                args[0].getAsString(),
                                new Long(args[1].getAsInt()),
                                args[2].getAsString(),
                                args[3].getAsString()
                        )
                        .build()
        );

        return null;
    }
}
