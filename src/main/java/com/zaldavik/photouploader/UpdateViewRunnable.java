package com.zaldavik.photouploader;

/**
 * Refreshes the activity's statistics and about texts each time it runs.
 */
class UpdateViewRunnable implements Runnable{
	
	private final PhotoUploaderActivity activity;
	
	UpdateViewRunnable(PhotoUploaderActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.updateStatsTexts();
		activity.updateAboutText();
	}
	
}
