/*
 * Holds the app so a posted run calls its tryStartUploader. It keeps no other state.
 */
package com.zaldavik.photouploader;

/**
 * Wraps tryStartUploader so it can be posted to a handler or a thread.
 */
class StartUploaderRunnable implements Runnable{
	
	private final PhotoUploaderApp app;
	
	StartUploaderRunnable(PhotoUploaderApp app){
		this.app = app;
	}

	@Override
	public void run() {
		app.tryStartUploader();
	}
	
}
