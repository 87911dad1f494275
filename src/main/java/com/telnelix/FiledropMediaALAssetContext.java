/*
 * Context for the "media_ALAsset" type. It exposes five functions for a single media asset and
 * keeps public fields those functions can share between calls: an index, a size, a byte buffer and
 * a filename. Nothing shown here assigns them, and dispose only logs.
 */
package com.telnelix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.telnelix.functions.media.AssetGetDefaultRepresentationBytesFunction;
import com.telnelix.functions.media.AssetGetDefaultRepresentationFilename;
import com.telnelix.functions.media.AssetGetDefaultRepresentationSizeFunction;
import com.telnelix.functions.media.AssetInitWithIndexFunction;
import com.telnelix.functions.media.AssetLoadFunction;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class FiledropMediaALAssetContext extends FREContext {

	public static final String TAG = FiledropMediaALAssetContext.class.getName();

	/**
	 * Until a function assigns them, index and size are 0 and data and filename are null. They
	 * have no synchronization.
	 */
	public int index;
	public long size;
	public ByteBuffer data;
	public String filename;
	
	public FiledropMediaALAssetContext() {
		
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getMap FiledropMediaALAssetContext");
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("initWithIndex", new AssetInitWithIndexFunction());
		functionMap.put("load", new AssetLoadFunction());
		functionMap.put("getDefaultRepresentationSize", new AssetGetDefaultRepresentationSizeFunction());
		functionMap.put("getDefaultRepresentationBytes", new AssetGetDefaultRepresentationBytesFunction());
		functionMap.put("getDefaultRepresentationFilename", new AssetGetDefaultRepresentationFilename());
		
		return functionMap;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}
	
	
}
