/*
 * On click, starts a quota fetch only when connected and not roaming, but counts the click in the
 * drive-space statistic either way.
 */
package com.zaldavik.photouploader;

import android.view.View;

class QuotaRefreshClickListener implements View.OnClickListener{
	
	private final PhotoUploaderActivity activity;
	
	QuotaRefreshClickListener(PhotoUploaderActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		if(AppUtils.isConnectedNotRoaming()){
			QuotaFetchTask quotaTask = new QuotaFetchTask(activity);
			quotaTask.execute();
		}
		StatisticsPrefs.getInstance().incrementDriveSpaceStatusbarTimes();
	}
	
}
