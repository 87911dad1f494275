// Stand-in for Google Analytics v3 for Android: no registry serves it and its server can't be had.
// Describes an exception for an exception hit.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	/**
	 * Both arguments are ignored here, unlike the library, which reports the top frame from the
	 * app's packages.
	 */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	/**
	 * The exception's class, where it was thrown and the thread, e.g.
	 * "NullPointerException (@Foo:bar:12) {main}".
	 */
	public String getDescription(String threadName, Throwable t) {
		StringBuilder description = new StringBuilder(t.getClass().getSimpleName());
		StackTraceElement[] trace = t.getStackTrace();
		if (trace.length > 0) {
			StackTraceElement at = trace[0];
			String className = at.getClassName();
			description.append(" (@").append(className.substring(className.lastIndexOf('.') + 1))
					.append(':').append(at.getMethodName()).append(':').append(at.getLineNumber())
					.append(')');
		}
		if (threadName != null) {
			description.append(" {").append(threadName).append('}');
		}
		return description.toString();
	}
}
