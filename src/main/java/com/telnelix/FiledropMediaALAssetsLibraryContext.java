/*
 * Backs the "media_ALAssetsLibrary" context by querying the device image store into a shared
 * cursor and running a thumbnail pipeline. Clients add indexes with requestThumbAt. nextThumb
 * starts a ThumbTask for the highest pending index. pushThumb moves the finished bitmap from the
 * pending set to the ready map and fires "thumbReady", and popThumb copies it into a client
 * bitmap. These methods lock on the context object and need getFunctions to have created the set
 * and map first.
 */
package com.telnelix;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.telnelix.functions.media.ThumbFunction;
import com.telnelix.functions.media.ThumbTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class FiledropMediaALAssetsLibraryContext extends FREContext {

	public static final String TAG = FiledropMediaALAssetsLibraryContext.class.getName();
	/**
	 * Static, so it is shared by every instance. Each call to preloadAssets closes and replaces it.
	 */
	public static Cursor cursor;
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
	public static final String ANDRO_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/100ANDRO";
	/**
	 * Computed once at class load: the lower-cased camera path's String hashCode, written as
	 * decimal text, which may begin with '-'.
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

	/**
	 * Pending thumbnail requests and the thumbnails ready to be served
	 */
	private SortedSet<Integer> thumbsIndex;
	private Map<Integer, ByteBuffer> thumbsData;
	public ThumbTask task;

	@Override
	public Map<String, FREFunction> getFunctions() {
		Log.d(TAG, "getMap FiledropMediaALAssetsLibraryContext");
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("preloadAssetCollection", new ThumbFunction("preloadAssetCollection"));
		functionMap.put("getThumbAt", new ThumbFunction("getThumbAt"));
		functionMap.put("requestThumbAt", new ThumbFunction("requestThumbAt"));
		functionMap.put("popThumb", new ThumbFunction("popThumb"));
		functionMap.put("cancelThumbRequest", new ThumbFunction("cancelThumbRequest"));
		functionMap.put("authStatus", new ThumbFunction("authStatus"));

		// initialize thumb map and request index
		this.thumbsData = new HashMap<Integer, ByteBuffer>();
		this.thumbsIndex = new TreeSet<Integer>();

		return functionMap;
	}

	@Override
	public void dispose() {
		Log.d(TAG, "dispose");
	}

	/**
	 * Store a requested thumb and notify thumb-ready to the client
	 */
	public synchronized void pushThumb(final int index, final ByteBuffer bitmap) {
		// Only a still-pending index is stored. A result for a cancelled or unrequested index is
		// dropped. The event carries the index as text, so index 7 gives "7".
		if (this.thumbsIndex.contains(index)) {
			this.thumbsIndex.remove(index);
			this.thumbsData.put(index, bitmap);
			this.dispatchStatusEventAsync("thumbReady", String.format("%d", index));
		}
	}

	/**
	 * Copy a ready thumb into the client's bitmap data
	 */
	public synchronized void popThumb(final int index, final FREBitmapData bmd) throws Exception {
		// If the index is not ready or was already popped, bmd is left untouched. Removing the
		// entry means each thumb is copied once.
		if (this.thumbsData.containsKey(index)) {
			ByteBuffer src = this.thumbsData.get(index);
			this.thumbsData.remove(index);

			bmd.acquire();
			ByteBuffer buffer = bmd.getBits();
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			// Rewinding makes the copy start at src's first byte. put then copies all remaining
			// bytes and throws if bmd's buffer has less room.
			src.rewind();
			buffer.put(src);
			bmd.invalidateRect(0, 0, bmd.getWidth(), bmd.getHeight());
			bmd.release();
		}
	}

	/**
	 * Return the last request in the index, or -1 if there is none
	 */
	public synchronized int nextIndex() {
		// Returns the highest pending index: pending {2, 9, 5} gives 9, and an empty set gives -1.
		return this.thumbsIndex.isEmpty() ? -1 : this.thumbsIndex.last();
	}

	/**
	 * Fetch the last request in the index and submit to task instance
	 */
	public synchronized void nextThumb() {
		// A task starts only when none is assigned and a request is pending. The index stays in
		// the set until pushThumb or cancelThumbRequest removes it.
		if (this.task == null && this.thumbsIndex.isEmpty() == false) {
			Integer index = this.thumbsIndex.last();
			this.task = new ThumbTask();
			this.task.ctx = this;
			this.task.index = index;
			this.task.execute();
		}
	}

	/**
	 * Cancel a thumbnail request
	 */
	public synchronized void cancelThumbRequest(final int index) {
		if (this.thumbsIndex.contains(index))
			this.thumbsIndex.remove(index);
	}

	/**
	 * Add a new request if not already in the index
	 */
	public synchronized void requestThumbAt(final int index) {
		if (!this.thumbsIndex.contains(index))
			this.thumbsIndex.add(index);
	}

	/**
	 * Default bucket id
	 */
	public static String getBucketId(String bucketName) {
		return String.valueOf(bucketName.toLowerCase().hashCode());
	}

	public synchronized void preloadAssets(final int size) throws Exception {
		try {
			// ThumbTask.size is static, so the value applies to thumbnail tasks from every
			// context.
			ThumbTask.size = size;

			final String[] projection = new String[] { ImageColumns._ID, ImageColumns.ORIENTATION, ImageColumns.DATA };
			final String[] selectionArgs = new String[] { ANDRO_IMAGE_BUCKET_NAME };
			final Context ctx = getActivity();
			final ContentResolver cr = ctx.getContentResolver();

			Log.d(TAG, "ANDRO_IMAGE_BUCKET_NAME :" + ANDRO_IMAGE_BUCKET_NAME);
			Log.d(TAG, "CAMERA_IMAGE_BUCKET_NAME :" + CAMERA_IMAGE_BUCKET_NAME);
			Log.d(TAG, "CAMERA_IMAGE_BUCKET_ID " + CAMERA_IMAGE_BUCKET_ID);
			Log.d(TAG, "EXTERNAL_CONTENT_URI" + Media.EXTERNAL_CONTENT_URI);
			String sortOrder = Media.DATE_TAKEN;

			if (cursor != null)
				cursor.close();
			// The selection is null, so every external image row is returned with its id,
			// orientation and path, ordered by DATE_TAKEN ascending.
			cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);

			if (cursor == null) {
				throw new Exception("library is empty");
			}
			Log.d(TAG, "preloadAssets count:" + cursor.getCount());
			// On success the event carries the row count as text, for example "42". On any
			// failure, the catch sends "errorPreload" with the current cursor's count, or 0 if
			// there is no cursor, and then rethrows.
			this.dispatchStatusEventAsync("preloadComplete", "" + cursor.getCount());
		} catch (Exception e) {
			this.dispatchStatusEventAsync("errorPreload", "" + (cursor != null ? cursor.getCount() : 0));
			throw e;
		}
	}

}
