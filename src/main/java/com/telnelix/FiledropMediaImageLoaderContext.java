/*
 * Context for the "media_ImageLoader" type. It registers the "pop" and "load" functions and holds
 * one public byte buffer they can share between calls; dispose only logs.
 */
package com.telnelix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.telnelix.functions.media.ImageLoaderLoadFunction;
import com.telnelix.functions.media.ImageLoaderPopFunction;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class FiledropMediaImageLoaderContext extends FREContext {

	public static final String TAG = FiledropMediaImageLoaderContext.class.getName();
	public static final String RAW = "raw";
	public static final String JPG = "jpg";

	/**
	 * Null until a function assigns it, and accessed without synchronization.
	 */
	public ByteBuffer bytes;
	
	public FiledropMediaImageLoaderContext() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getMap FiledropMediaImageLoaderContext");
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("pop", new ImageLoaderPopFunction());
		functionMap.put("load", new ImageLoaderLoadFunction());

		return functionMap;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}
	
}
