// Stand-in for the AIR runtime's Java API (com.adobe.fre): no registry serves it.
package com.adobe.fre;

/**
 * An ActionScript Array of FREObjects.
 */
public class FREArray extends FREObject {

	private final FREObject[] elements;

	private FREArray(FREObject[] elements) {
		super(null);
		this.elements = elements;
	}

	/**
	 * Host side: an array holding these elements.
	 */
	public static FREArray newArray(FREObject... elements) {
		return new FREArray(elements.clone());
	}

	public FREObject getObjectAt(long index) {
		return elements[(int) index];
	}
}
