/*
 * Reacts to a media-store change by looking up the newest external image and recording its path
 * and MIME type in the media files database. When that insert yields a positive row id, it
 * schedules a scan and tries to start the uploader.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.provider.MediaStore;

public class MediaStoreObserver extends LatestMediaObserver{
	
	private static final String TAG = MediaStoreObserver.class.getSimpleName();
	
	private Context context;
	/**
	 * Overwritten on every change notification; it holds null when the last query found nothing.
	 */
	private UploadItem lastImage; // last known media image
	
	public MediaStoreObserver(Context context){
		super(null);
		this.context = context;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		// check current last image
		lastImage = queryLatest(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		if(lastImage != null){
			String path = lastImage.getPath();
			String mimeType = lastImage.getMimeType();
			
			// insert row in DB
			long rowId = MediaFilesDatabase.getInstance().addFileIfAbsent(path, mimeType);
			
			// Only a positive row id triggers the scan and upload attempt. Zero or a negative id
			// leaves both untouched.
			if(rowId > 0){
				PhotoUploaderApp.getInstance().scheduleScan();
				PhotoUploaderApp.getInstance().tryStartUploader();
			}
		}
	}
	
}
