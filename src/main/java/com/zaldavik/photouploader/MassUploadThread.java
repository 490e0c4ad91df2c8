/*
 * Runs off the main thread: it queues the pending files in the media database, then asks the app
 * to start its uploader so the new rows are picked up.
 */
package com.zaldavik.photouploader;

class MassUploadThread extends Thread {
	final MassUploadActivity activity;
	
	MassUploadThread(MassUploadActivity activity)
	{
		this.activity = activity;
    }
      
    public void run() {
		MediaFilesDatabase.getInstance().insertFiles(activity.uploadStats.pendingFiles);
		PhotoUploaderApp.getInstance().tryStartUploader();
    }
}
