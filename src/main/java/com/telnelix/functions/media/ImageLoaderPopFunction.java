/*
 * Copies the image bytes left on the loader context by the last completed load into the object the
 * caller passes: bitmap data for RAW, a ByteArray for JPG. Any other format copies nothing.
 */
package com.telnelix.functions.media;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaImageLoaderContext;
import com.telnelix.functions.ExtendFunction;

import java.nio.ByteBuffer;

public class ImageLoaderPopFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        FiledropMediaImageLoaderContext ctx = (FiledropMediaImageLoaderContext) context;
        String format = args[0].getAsString();
        if (format.equals(FiledropMediaImageLoaderContext.RAW)) {
            FREBitmapData bmd = (FREBitmapData) args[1];
            bmd.acquire();
            ByteBuffer bits = bmd.getBits();
            bits.rewind();
            ctx.bytes.rewind();
            // The bitmap must match the dimensions from the "complete" event; a smaller one makes
            // put throw, and the base class reports the error.
            bits.put(ctx.bytes);
            // Marks the whole bitmap as changed so the runtime picks up the new pixels.
            bmd.invalidateRect(0, 0, bmd.getWidth(), bmd.getHeight());
            bmd.release();
        }
        else if (format.equals(FiledropMediaImageLoaderContext.JPG)) {
            FREByteArray byteArray = (FREByteArray) args[1];
            // Sets the length before acquire so the buffer fetched below already has room for
            // every JPEG byte.
            byteArray.setProperty("length", FREObject.newObject(ctx.bytes.capacity()));
            byteArray.acquire();
            ByteBuffer buffer = byteArray.getBytes();
            buffer.rewind();
            ctx.bytes.rewind();
            buffer.put(ctx.bytes);
            byteArray.release();
        }
        return null;
    }
}
