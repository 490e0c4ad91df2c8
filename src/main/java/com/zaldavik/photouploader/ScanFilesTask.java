/*
 * Counts, in the background, the images and videos still eligible for upload, and shows the totals
 * on the mass-upload screen. For each media URI it walks every row and keeps files not found among
 * the database paths, readable, at most 10 GiB, and inside a camera folder when camera-only mode
 * is on. Kept files are recorded in the shared upload stats. The screen refreshes every fifth kept
 * file and once more at the end, when the upload button is enabled.
 */
package com.zaldavik.photouploader;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.format.Formatter;

import java.io.File;
import java.util.List;

class ScanFilesTask extends AsyncTask<Void, Void, Void> {
	final MassUploadActivity activity;
	
	ScanFilesTask(MassUploadActivity activity)
	{
		this.activity = activity;
	}
	
	protected Void scanFiles(Void... dummy) {
		long count = 0;
		long size = 0;
		
		// Read once, so a preference change during the scan has no effect until the next scan.
		boolean onlyCameraPics = AppPreferences.getInstance().isOnlyCameraPics();
		// A file whose path containsIgnoreCase finds in this list is skipped.
		List<String> allFilePaths = MediaFilesDatabase.getInstance().getAllFilePaths();
		
		for (Uri mediaContentUri : MassUploadActivity.MEDIA_URIS)
		{
			Cursor cursor = activity.context.getContentResolver().query(mediaContentUri,
					new String[] { MediaStore.MediaColumns.DATA,
								   MediaStore.MediaColumns.MIME_TYPE,
								   MediaStore.MediaColumns.SIZE }, 
					null,
					null,
					null);
			// A null cursor ends the whole scan, so no later URI is read either.
			if (cursor==null)
				break;

			// On an empty cursor this leaves it after the last row, so the loop body never runs.
			cursor.moveToFirst();
			
			// Reset per URI, so picture and video totals stay separate; the stats are overwritten
			// with the running totals after each kept file.
			count = 0;
			size = 0;
			
			while(!cursor.isAfterLast())
			{
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
				long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
				
				boolean readable = new File(path).canRead();

				if (!activity.containsIgnoreCase(path, allFilePaths) && readable && fileSize <= 10*1024*1024*1024L && (!onlyCameraPics || (onlyCameraPics && AppUtils.isCameraFolder(path))))
				{					
					count++;
					size += fileSize;
					
					if (mediaContentUri.equals(MassUploadActivity.IMAGE_URI)) {
						activity.uploadStats.pictureCount = count;
						activity.uploadStats.pictureSize = size;
						activity.uploadStats.pictureFiles.put(path, mimeType);
					} else if (mediaContentUri.equals(MassUploadActivity.VIDEO_URI)) {
						activity.uploadStats.videoCount = count;
						activity.uploadStats.videoSize = size;
						activity.uploadStats.videoFiles.put(path, mimeType);
					}
					
					// Every fifth kept file per URI, e.g. at 5, 10 and 15, triggers a screen
					// refresh, which limits updates on large libraries.
					if (count % 5 == 0)
						publishProgress();
				}
				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		return null;
	}
	
    protected void showResult(Void result) {
        super.onPostExecute(result);

        activity.updateSpaceData();
		
		activity.uploadButton.setEnabled(true);
	
		activity.numPicturesText.setText(activity.getString(R.string.mass_num_files, activity.uploadStats.pictureCount));
		activity.sizePicturesText.setText(activity.getString(R.string.mass_size_files,
				Formatter.formatFileSize(activity.context, activity.uploadStats.pictureSize)));

		activity.numVideosText.setText(activity.getString(R.string.mass_num_files, activity.uploadStats.videoCount));
		activity.sizeVideosText.setText(activity.getString(R.string.mass_size_files,
				Formatter.formatFileSize(activity.context, activity.uploadStats.videoSize)));
    }
    
    protected void showProgress(Void... params) {
        super.onProgressUpdate(params);
        
		activity.numPicturesText.setText(activity.getString(R.string.mass_num_files, activity.uploadStats.pictureCount));
		activity.sizePicturesText.setText(activity.getString(R.string.mass_size_files,
				Formatter.formatFileSize(activity.context, activity.uploadStats.pictureSize)));

		activity.numVideosText.setText(activity.getString(R.string.mass_num_files, activity.uploadStats.videoCount));
		activity.sizeVideosText.setText(activity.getString(R.string.mass_size_files,
				Formatter.formatFileSize(activity.context, activity.uploadStats.videoSize)));
    }
    
	@Override
	protected Void doInBackground(Void ... dummy) {
		return scanFiles(dummy);
	}
	
    @Override
    protected void onPostExecute(Void result) {
    	showResult(result);
    }
    
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate(Void... params) {
    	showProgress(params);
    }
}
