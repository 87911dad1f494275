/*
 * Stores the row index that the next asset load reads from the shared cursor; no loading happens
 * here.
 */
package com.telnelix.functions.media;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaALAssetContext;
import com.telnelix.functions.ExtendFunction;

public class AssetInitWithIndexFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        FiledropMediaALAssetContext ctx = (FiledropMediaALAssetContext) context;
        ctx.index = args[0].getAsInt();
        return null;
    }

}
