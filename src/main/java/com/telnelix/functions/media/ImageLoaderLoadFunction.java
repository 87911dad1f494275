/*
 * Starts an asynchronous image load for the given format, media index and bounding width and
 * height, then returns at once. The result is signalled later by a "complete" or "error" status
 * event.
 */
package com.telnelix.functions.media;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaImageLoaderContext;
import com.telnelix.functions.ExtendFunction;

public class ImageLoaderLoadFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        FiledropMediaImageLoaderContext ctx = (FiledropMediaImageLoaderContext) context;
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        ImageLoadTask task = new ImageLoadTask();
        task.format = args[0].getAsString();
        task.index = args[1].getAsInt();
        task.width = args[2].getAsInt();
        task.height = args[3].getAsInt();
        task.ctx = ctx;
        task.execute();
        return null;
    }
}
