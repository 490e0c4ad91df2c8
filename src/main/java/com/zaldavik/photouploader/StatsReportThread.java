/*
 * Each run creates its own StatsReporter and calls sendStats, so the work blocks this thread and
 * not the one that started it.
 */
package com.zaldavik.photouploader;

/**
 * Sends the stats report on a separate thread instead of the caller's.
 */
class StatsReportThread extends Thread {
	final MediaObserverService service;
	
	StatsReportThread(MediaObserverService service)
    {
      this.service = service;
    }
      
	@Override
    public void run() {
		StatsReporter reporter = new StatsReporter();
		reporter.sendStats();
    }
}
