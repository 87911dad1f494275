/*
 * Serves several native calls through one class, picking its behaviour from the name given at
 * construction, so each instance answers one call name. The "getThumbAt" branch does its work
 * inline: it reads an image id and orientation from the shared static cursor, loads that image's
 * micro thumbnail, turns it, and writes its pixels straight into the caller's bitmap data. The
 * other thumbnail and preload branches hand their arguments to the context's queue methods, and
 * "authStatus" answers with a fixed value.
 */
package com.telnelix.functions.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.telnelix.FiledropMediaALAssetsLibraryContext;
import com.telnelix.functions.ExtendFunction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ThumbFunction extends ExtendFunction
{	
	/**
	 * Decides which branch every call runs; a name matching none of the strings below makes each
	 * call return null.
	 */
	private String funcName;
	/**
	 * Constructor
	 */
	public ThumbFunction( String name )
	{
		this.funcName = name;
	}
	/**
	 * Entry Point
	 */
	@Override
	public FREObject extendedCall( FREContext freContext, FREObject[] args ) throws Exception 
	{
		// The cast throws ClassCastException if the call comes from any other context type.
		FiledropMediaALAssetsLibraryContext context = (FiledropMediaALAssetsLibraryContext) freContext;
		Log.d(TAG, this.funcName);

		if ( this.funcName.equals("getThumbAt" ) )
		{
			int position = args[0].getAsInt();
			FREBitmapData data = (FREBitmapData) args[1];
			
			Cursor cursor = FiledropMediaALAssetsLibraryContext.cursor;
			long origId = 0;
		    
			// The cursor is shared static state, so the row must be selected before the column
			// reads below.
			cursor.moveToPosition(position);
			int indexColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
			origId = cursor.getLong(indexColumn);
			
			int orientColumn = cursor.getColumnIndex( MediaStore.Images.ImageColumns.ORIENTATION );
			int orientation = cursor.getInt(orientColumn);
			Log.d(TAG, "process origId: " + origId + " position:" + position );
			
			ContentResolver cr = context.getActivity().getContentResolver();
			Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, origId, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options() );
			
			Matrix matrix = new Matrix();

			// Turns by the stored orientation in degrees; for example 90 makes a 96x64 thumbnail
			// 64x96 in the copy below.
			matrix.postRotate(orientation);
			
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);

			ByteBuffer buffer = ByteBuffer.allocate(bmp.getWidth()
					* bmp.getHeight() * 4);
			
			//write pixels into the bitmap data
			data.acquire();
			
			// Setting little-endian order before taking the int view makes each ARGB int from
			// getPixels land low byte first.
			ByteBuffer bytes =  data.getBits();
			bytes.order(ByteOrder.LITTLE_ENDIAN);
			IntBuffer intBuffer = bytes.asIntBuffer();
			
			int[] dat = new int[bmp.getWidth()*bmp.getHeight()];
			bmp.getPixels(dat, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight() );
			// Writes width*height ints from the start of the bits; a 64x64 result needs 4096 ints,
			// and a smaller target bitmap makes put throw BufferOverflowException.
			intBuffer.put( dat, 0, bmp.getWidth()*bmp.getHeight() );
			
			// Marks the whole bitmap changed; release must follow the acquire above.
			data.invalidateRect(0, 0, data.getWidth(), data.getHeight());
			data.release();
			
			
		}
		else if ( this.funcName.equals("popThumb") )
		{
			int position = args[0].getAsInt();
			FREBitmapData data = (FREBitmapData) args[1];
			context.popThumb(position, data);
		}
		else if ( this.funcName.equals("requestThumbAt") )
		{
			int position = args[0].getAsInt();
			context.requestThumbAt( position );
			// The position is queued first, then processing of the queue is started.
			context.nextThumb();
		}
		else if ( this.funcName.equals("cancelThumbRequest") )
		{
			int position = args[0].getAsInt();
			context.cancelThumbRequest( position );
		}
		else if ( this.funcName.equals("preloadAssetCollection") )
		{
			int size = args[0].getAsInt();
			context.preloadAssets(size);
		}
		else if ( this.funcName.equals("authStatus"))
		{
			return FREObject.newObject(3);
		}
		
		// Every branch but "authStatus" ends here.
		return null;
	}
}
