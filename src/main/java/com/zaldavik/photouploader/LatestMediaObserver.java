/*
 * Looks up the newest media entry for a given URI and decides whether it should be uploaded. The
 * entry is rejected when camera-only mode is on and it lies outside a camera folder, when it is
 * larger than 10 GiB, or when it was added before the app's install date.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LatestMediaObserver extends ContentObserver {
	private static final String tag = LatestMediaObserver.class.getSimpleName();
	Long minTimestamp;
	
	public LatestMediaObserver(Context context) {
		super(null);
		
	    // The install date is parsed as yyyy-MM-dd in the device time zone and turned into
	    // seconds, matching DATE_ADDED, which MediaStore stores in seconds. If parsing fails,
	    // minTimestamp stays null and the age check is skipped.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    try {
	      Date startDate = dateFormat.parse(AppPreferences.getInstance().getInstallDate());
		  this.minTimestamp = startDate.getTime() / 1000;
	    } catch (ParseException e) {
	      e.printStackTrace();
	    }
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	}
	
	public UploadItem queryLatest(Context context, Uri uri) {
		UploadItem item = null;
		
		// A null cursor or an empty result gives null.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cursor != null) {			
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
				long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
				
				item = new UploadItem(path, mimeType, null, null, 0);
				item.setSize(size); 
				
				// 10*1024*1024*1024L is 10,737,418,240 bytes; the L keeps the product in long
				// arithmetic, since it exceeds int range.
				if ((AppPreferences.getInstance().isOnlyCameraPics() && !AppUtils.isCameraFolder(path))
					|| (size > 0 && size > 10*1024*1024*1024L)
					|| (minTimestamp != null && timestamp < minTimestamp)) {
					item = null;
				}
				
				// Only the newest entry is considered
				break;
			}
			cursor.close();
		}
		
		return item;
	}
}
