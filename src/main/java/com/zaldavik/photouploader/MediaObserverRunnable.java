package com.zaldavik.photouploader;

/**
 * Runs the service's syncIfDue check when it is posted.
 */
class MediaObserverRunnable implements Runnable {
    final MediaObserverService service;
  
	MediaObserverRunnable(MediaObserverService service) {
          this.service = service;
    }
    
    public void run() {
		service.syncIfDue();
    }
}
