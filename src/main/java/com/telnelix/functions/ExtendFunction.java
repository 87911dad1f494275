/*
 * Runs each native function's body and turns any exception it throws into diagnostics rather than
 * letting it reach the runtime. Subclasses put their work in extendedCall, and the final call
 * method wraps that work. On failure, call builds a readable description, sends it as a "log"
 * status event, writes it to the Android log and reports it to Google Analytics as a non-fatal
 * exception, then returns null.
 */
package com.telnelix.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.google.analytics.tracking.android.Tracker;

public abstract class ExtendFunction implements FREFunction {

    /**
     * Set on every call to the subclass's full class name, so each subclass's log lines are tagged
     * with its own name.
     */
    public String TAG;

    abstract public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception;

    @Override
    final public FREObject call(FREContext context, FREObject[] args) {
        TAG = getClass().getName();
        // Stays null when extendedCall throws, so a failed call returns null to the caller.
        FREObject retval = null;
        try {
            retval = extendedCall(context, args);
        } catch (Exception e) {
            // Turns the exception and the current thread's name into a short description; that one
            // message feeds the status event and the analytics hit.
            StandardExceptionParser parser = new StandardExceptionParser(context.getActivity(), null);
            String message = parser.getDescription(Thread.currentThread().getName(), e);
            context.dispatchStatusEventAsync("log", message);
            Log.d(TAG, "error: " + e.getMessage());

            Tracker tracker = GoogleAnalytics.getInstance(context.getActivity()).getDefaultTracker();
            // The false flag marks the exception as non-fatal.
            tracker.send(MapBuilder
                .createException(message, false)
                .build());
        }
        return retval;
    }
}
