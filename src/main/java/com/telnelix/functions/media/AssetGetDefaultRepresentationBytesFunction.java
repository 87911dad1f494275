/*
 * Copies the asset bytes that the load step left in the context into the ByteArray the caller
 * passes.
 */
package com.telnelix.functions.media;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaALAssetContext;
import com.telnelix.functions.ExtendFunction;

import java.nio.ByteBuffer;

public class AssetGetDefaultRepresentationBytesFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        FiledropMediaALAssetContext ctx = (FiledropMediaALAssetContext) context;
        FREByteArray byteArray = (FREByteArray) args[0];
        // The ByteArray's memory is only reachable between acquire and release.
        byteArray.acquire();
        ByteBuffer buffer = byteArray.getBytes();
        // Both buffers are rewound so the copy starts at offset zero of each; the caller's array
        // must already be at least the loaded size, or put throws.
        buffer.rewind();
        ctx.data.rewind();
        buffer.put(ctx.data);
        byteArray.release();
        return null;
    }
}
