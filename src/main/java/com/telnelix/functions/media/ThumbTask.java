package com.telnelix.functions.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.telnelix.FiledropMediaALAssetsLibraryContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * The cursor read and thumbnail load run in onPreExecute on the UI thread; only scaling,
 * rotation and pixel packing run in the background.
 */
public class ThumbTask extends AsyncTask<Void, Void, Void>
{
	public static final String TAG = ThumbTask.class.getName();
	
	private Bitmap bmp;
	
	private int indexColumn, orientColumn, orientation;
	private long origId;
	private ByteBuffer bytes;
	
	/**
	 * Static, so one value is shared by every task.
	 */
	public static int size;
	public int index;
	public FiledropMediaALAssetsLibraryContext ctx;
	
	/**
	 * Setup before executing.
	 */
	@Override
    protected void onPreExecute()
    {
		Cursor cursor = FiledropMediaALAssetsLibraryContext.cursor;
				
		cursor.moveToPosition(index);
		indexColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
		origId = cursor.getLong(indexColumn);
			
		orientColumn = cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION );
		orientation = cursor.getInt(orientColumn);
		Log.d(TAG, "process origId: " + origId + " position:" + this.index );
		
		ContentResolver cr = ctx.getActivity().getContentResolver();
		this.bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options() );
		
    }

	/**
     * Do the Task.
     */
	@Override
	protected Void doInBackground(Void... params) 
	{
		// No thumbnail for this image: nothing to turn, and onPostExecute drops the request.
		if (bmp == null)
			return null;
		float scalex = (float) size/bmp.getWidth();
		float scaley = (float) size/bmp.getHeight();
		
		Matrix matrix = new Matrix();
		// Scale to size x size first, then turn.
		matrix.postScale(scalex, scaley);
		matrix.postRotate(orientation);
	
		Bitmap b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

		// Sized from the rotated bitmap, so a 90 degree turn still gives 4 bytes per pixel.
		bytes = ByteBuffer.allocate(b.getWidth()
				* b.getHeight() * 4);
		
		// Must come before asIntBuffer, which takes the byte order in force at creation.
		bytes.order(ByteOrder.LITTLE_ENDIAN);
		IntBuffer intBuffer = bytes.asIntBuffer();
		
		int[] dat = new int[b.getWidth()*b.getHeight()];
		b.getPixels(dat, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight() );
		// Only the int view advances; bytes stays at position 0 for the reader.
		intBuffer.put( dat, 0, b.getWidth()*b.getHeight() );
		
		return null;
	}
	
	/**
     * Pass the data to push thumb.
     * Nullify task reference so there can be a new task.
     */
	@Override
	protected void onPostExecute( Void v ) 
	{
		// The thumbnail is pushed, or a failed request dropped, before the next request is started.
		if (bytes != null)
			ctx.pushThumb( index, bytes );
		else
			ctx.cancelThumbRequest( index );
		ctx.task = null;
		ctx.nextThumb();
	}

}
