/*
 * Reads a whole media file into the asset context so later calls can fetch its name, size and
 * bytes. The row comes from the index stored beforehand on the context, and the file path is read
 * from the shared static cursor's DATA column. The file is read in full into a newly allocated
 * buffer. The result is signalled by status events, "ready" or "error", instead of a return value.
 */
package com.telnelix.functions.media;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaALAssetContext;
import com.telnelix.FiledropMediaALAssetsLibraryContext;
import com.telnelix.functions.ExtendFunction;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class AssetLoadFunction extends ExtendFunction {

    @Override
    public FREObject extendedCall(FREContext context, FREObject[] args) throws Exception {
        FiledropMediaALAssetContext ctx = (FiledropMediaALAssetContext) context;
        Cursor myCursor = FiledropMediaALAssetsLibraryContext.cursor;
        // Locks the shared cursor, so no other caller can move it between the seek and the read of
        // the path. With no cursor there is nothing to lock, and the check below reports it.
        synchronized(myCursor != null ? myCursor : ctx) {
            if (myCursor == null) {
                context.dispatchStatusEventAsync("error", "cursor is null");
            }
            else {
                try {
                    // The position comes from the index stored by the earlier index call; until
                    // that runs, the field holds whatever value it had before.
                    myCursor.moveToPosition(ctx.index);
                    int columnIndex = myCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = myCursor.getString(columnIndex);

                    File file = new File(path);
                    // Name and size are stored before the read, so a failure partway leaves them
                    // updated while the data may be partial.
                    ctx.filename = file.getName();
                    ctx.size = file.length();
                    // The buffer is sized to the whole file, so the entire file sits in memory.
                    ctx.data = ByteBuffer.allocate((int) ctx.size);

                    RandomAccessFile aFile = new RandomAccessFile(file, "r");
                    FileChannel inChannel = aFile.getChannel();
                    inChannel.read(ctx.data);
                    // Rewinding after the read lets the bytes copier start at the first byte.
                    ctx.data.rewind();
                    inChannel.close();
                    aFile.close();
                    context.dispatchStatusEventAsync("ready", "");
                }
                catch (Exception e) {
                    context.dispatchStatusEventAsync("error", "" + e);
                    Log.d(TAG, "AssetLoadFunction " + e);
                }
            }
        }
        return null;
    }
}
