/*
 * Holds the app so that starting this thread runs its updateUploadedBytes in the background.
 */
package com.zaldavik.photouploader;

/**
 * Runs updateUploadedBytes on its own thread, off the caller's thread.
 */
class UpdateUploadedBytesThread extends Thread{
	
	private final PhotoUploaderApp app;
	
	UpdateUploadedBytesThread(PhotoUploaderApp app){
		this.app = app;
	}
	
	@Override
	public void run() {
		app.updateUploadedBytes();
	}
	
}
