/*
 * Entry point of an Adobe AIR native extension. The runtime calls initialize, then createContext
 * with a type string that selects one of four context classes, and finally dispose, which only
 * logs.
 */
package com.telnelix;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class FiledropExtension implements FREExtension {

	private static FiledropExtension instance = null;
	private static final String TAG = FiledropExtension.class.getName();

	@Override
	public void initialize() {
		FiledropExtension.instance = this;

		Log.d(TAG, "initialize");
	}

	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG, "createContext " + contextType);
		FREContext result = null;
		// Type names must match exactly and in case. Any other string, such as "Helper", leaves
		// result null, so no context is created.
		if (contextType.equals("helper")) {
			result = new FiledropExtensionContext();
		} else if (contextType.equals("media_ALAssetsLibrary")) {
			result = new FiledropMediaALAssetsLibraryContext();
		} else if (contextType.equals("media_ALAsset")) {
			result = new FiledropMediaALAssetContext();
		} else if (contextType.equals("media_ImageLoader")) {
			result = new FiledropMediaImageLoaderContext();
		}
		return result;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
		
	}

}
