// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

/**
 * An ActionScript value handed across the extension boundary: a number, a Boolean or a String,
 * with named properties.
 */
public class FREObject {

	private final Object value;
	private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

	protected FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(int value) {
		return new FREObject(value);
	}

	/**
	 * ActionScript's Number: a long argument widens to it.
	 */
	public static FREObject newObject(double value) {
		return new FREObject(value);
	}

	public static FREObject newObject(boolean value) {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public int getAsInt() {
		// A value that is not a number throws ClassCastException in this stub, unlike the AIR
		// runtime, which throws FRETypeMismatchException.
		return ((Number) value).intValue();
	}

	public double getAsDouble() {
		return ((Number) value).doubleValue();
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	public String getAsString() {
		return (String) value;
	}

	public void setProperty(String name, FREObject value) {
		properties.put(name, value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
