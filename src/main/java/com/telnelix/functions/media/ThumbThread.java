/*
 * Runs thumbnails in a worker loop that never stops on its own: it polls the context for a pending
 * position, waiting 10 ms whenever none is pending. For each position it reads the image id and
 * orientation from the shared cursor, loads the micro thumbnail, scales and turns it, packs its
 * pixels into a little-endian buffer and hands that to pushThumb. ctx and size must be set before
 * start. Any exception ends the loop and the thread.
 */
package com.telnelix.functions.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;

import com.telnelix.FiledropMediaALAssetsLibraryContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ThumbThread extends Thread
{
	public static final String TAG = ThumbThread.class.getName();
	
	public FiledropMediaALAssetsLibraryContext ctx;
	/**
	 * Target side length; x and y are scaled apart, so 96x64 with size 64 gives scalex 0.667 and
	 * scaley 1.0.
	 */
	public int size;
	
	/**
	 * Polls the context for pending indexes and pushes scaled, rotated thumbnails back.
	 */
	@Override
	public void run()
	{
		try 
		{
			while(true)
			{
				int position = ctx.nextIndex();
				// A value of -1 means nothing is pending.
				if ( position == -1 )
				{
					sleep(10);
					continue;
				}
				
				int indexColumn=0, orientColumn=0, orientation=0;
				long origId=0;
				
				// Holding the cursor's lock keeps the move and both reads on one row against other
				// code that locks the same cursor.
				synchronized ( FiledropMediaALAssetsLibraryContext.cursor )
				{
					Cursor cursor = FiledropMediaALAssetsLibraryContext.cursor;
							
					cursor.moveToPosition(position);
					indexColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
					origId = cursor.getLong(indexColumn);
						
					orientColumn = cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION );
					orientation = cursor.getInt(orientColumn);
					Log.d(TAG, "process origId: " + origId + " position:" + position );
				}
				
				
				Bitmap bmp;
				
				synchronized ( ctx )
				{
					Log.d(TAG, "1");
					ContentResolver cr = ctx.getActivity().getContentResolver();
					Log.d(TAG, "2");
					bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options() );
				}
				// No thumbnail for this image: drop its request and go on with the next.
				if (bmp == null)
				{
					// The failed position is dropped so it does not stay pending.
					ctx.cancelThumbRequest( position );
					continue;
				}
				
				Log.d(TAG, "3");
				float scalex = (float) size/bmp.getWidth();
				float scaley = (float) size/bmp.getHeight();
				
				Log.d(TAG, "4");
				Matrix matrix = new Matrix();
				// Scaling to a square first means a 90-degree turn still yields size x size.
				matrix.postScale(scalex, scaley);
				matrix.postRotate(orientation);
			
				Log.d(TAG, "5");
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
				
				Log.d(TAG, "6");
				
				Log.d(TAG, "7");
				ByteBuffer bytes = ByteBuffer.allocate(bmp.getWidth()
						* bmp.getHeight() * 4);
				
				bytes.order(ByteOrder.LITTLE_ENDIAN);
				Log.d(TAG, "8");
				IntBuffer intBuffer = bytes.asIntBuffer();
				
				int[] dat = new int[bmp.getWidth()*bmp.getHeight()];
				bmp.getPixels(dat, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight() );
				intBuffer.put( dat, 0, bmp.getWidth()*bmp.getHeight() );
				
				Log.d(TAG, "9");
				
				// Writes went through the int view, so the byte buffer's own position is still 0
				// when it is handed on.
				ctx.pushThumb( position, bytes );
			}
		} catch (Exception e) {
			// The catch sits outside the loop, so after an exception no further positions are
			// handled.
			Log.e( TAG, "Exception: "+ Log.getStackTraceString(e) );
		}
	}
	
}
