/*
 * Loads one image from the shared media cursor, scales it to fit a requested box, rotates it
 * upright and stores the encoded result on the loader context. onPreExecute reads the file path
 * and orientation from the cursor on the calling thread, doInBackground decodes and converts off
 * that thread, and onPostExecute hands the bytes to the context and sends "complete". The caller
 * sets format, index, width and height before execute.
 */
package com.telnelix.functions.media;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.telnelix.FiledropMediaALAssetsLibraryContext;
import com.telnelix.FiledropMediaImageLoaderContext;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = ImageLoadTask.class.getName();

    /**
     * Either the RAW or JPG constant of the loader context; any other value leaves the result
     * bytes null.
     */
    public String format;
    public int index, width, height;
    public FiledropMediaImageLoaderContext ctx;

    /**
     * The converted image, written in doInBackground and handed to the context in onPostExecute.
     */
    private ByteBuffer bytes;
    private String path;
    private int orientation;
    private Bitmap bmp;

    @Override
    protected void onPreExecute() {
        Cursor myCursor = FiledropMediaALAssetsLibraryContext.cursor;
        Log.d(TAG, "onPreExecute format:" + format + ", width:" + width + ", height:" + height);
        if (myCursor == null) {
            ctx.dispatchStatusEventAsync("error", "cursor is null");
            // Nothing to load: doInBackground and onPostExecute are not run.
            cancel(false);
        }
        else {
            myCursor.moveToPosition(index);
            int columnIndex = myCursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = myCursor.getString(columnIndex);
            columnIndex = myCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            // Orientation is in degrees, for example 0, 90 or 270; it drives both the fit box and
            // the rotation below.
            orientation = myCursor.getInt(columnIndex);
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        bmp = BitmapFactory.decodeFile(path);

        float maxWidth = width;
        float maxHeight = height;
        // For 90 or 270 degrees the box is swapped before scaling, because the image is rotated
        // afterwards.
        if (orientation % 180 != 0) {
            maxWidth = height;
            maxHeight = width;
        }

        // Fits the image inside the box and keeps its aspect ratio: a 4000x3000 photo at 90
        // degrees into 800x600 gives min(600/4000, 800/3000) = 0.15, so 600x450, which the
        // rotation turns into 450x600.
        float scale = Math.min(maxWidth / bmp.getWidth(), maxHeight / bmp.getHeight());

        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postRotate(orientation);

        // Scale and rotation are applied in one pass; from here on, the width and height are the
        // final ones.
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
        // Four bytes per pixel, the exact size of RAW output and the starting capacity for JPEG.
        int maxSize = bmp.getWidth() * 4 * bmp.getHeight();
        if (format.equals(FiledropMediaImageLoaderContext.RAW)) {
            bytes = ByteBuffer.allocate(maxSize);
            // Little-endian order writes each ARGB int from getPixels low byte first, as blue,
            // green, red, alpha.
            bytes.order(ByteOrder.LITTLE_ENDIAN);
            bytes.rewind();
            IntBuffer bytesAsInts = bytes.asIntBuffer();

            int[] pixelsBuffer = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixelsBuffer, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            bytesAsInts.put(pixelsBuffer, 0, bmp.getWidth() * bmp.getHeight());
            bytes.rewind();
        }
        else if (format.equals(FiledropMediaImageLoaderContext.JPG)) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream(maxSize);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            // The wrapped buffer's capacity equals the JPEG byte count, which the pop step uses as
            // the array length.
            bytes = ByteBuffer.wrap(stream.toByteArray(), 0, stream.size());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ctx.bytes = bytes;
        if (format.equals(FiledropMediaImageLoaderContext.RAW)) {
            // RAW results send "width:height", for example "450:600", so the caller can create
            // bitmap data of matching size before popping.
            ctx.dispatchStatusEventAsync("complete", String.format("%d:%d", bmp.getWidth(), bmp.getHeight()));
        }
        else {
            ctx.dispatchStatusEventAsync("complete", "");
        }
    }
}
