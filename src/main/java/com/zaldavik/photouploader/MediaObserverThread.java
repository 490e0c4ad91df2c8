package com.zaldavik.photouploader;

/**
 * Sends the stats report on a separate thread instead of the caller's.
 */
class MediaObserverThread extends Thread {
	final MediaObserverService service;
	
	MediaObserverThread(MediaObserverService service)
    {
      this.service = service;
    }
      
	@Override
    public void run() {
		StatsReporter reporter = new StatsReporter();
		reporter.sendStats();
    }
}
