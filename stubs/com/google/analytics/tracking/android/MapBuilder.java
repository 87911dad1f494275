// Stand-in for Google Analytics v3 for Android: no registry serves it and its server can't be had.
// Builds a hit's fields from its arguments.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	private MapBuilder(String hitType) {
		map.put("&t", hitType);
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label)
				.put("&ev", value);
	}

	public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
		return new MapBuilder("timing").put("&utc", category).put("&utt", intervalInMilliseconds)
				.put("&utv", name).put("&utl", label);
	}

	public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
		return new MapBuilder("exception").put("&exd", exceptionDescription)
				.put("&exf", fatal == null ? null : (fatal ? "1" : "0"));
	}

	public static MapBuilder createAppView() {
		return new MapBuilder("appview");
	}

	/**
	 * A null value leaves the field out.
	 */
	private MapBuilder put(String key, Object value) {
		if (value != null) {
			map.put(key, value.toString());
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
