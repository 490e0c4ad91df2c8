/*
 * Holds the service so that a posted run calls back into its syncIfDue. It does no checking of its
 * own.
 */
package com.zaldavik.photouploader;

/**
 * Runs the service's syncIfDue check when it is posted.
 */
class PeriodicSyncRunnable implements Runnable {
    final MediaObserverService service;
  
	PeriodicSyncRunnable(MediaObserverService service) {
          this.service = service;
    }
    
    public void run() {
		service.syncIfDue();
    }
}
