/*
 * Fetches Drive quota for the stored account on a background thread. Then, on the main thread, it
 * saves the quota to user preferences and updates the mass-upload screen's free space. A failed
 * fetch leaves the stored quota untouched but still clears the refresh flag.
 */
package com.zaldavik.photouploader;

import android.os.AsyncTask;

public class QuotaTask extends AsyncTask<Void, Void, QuotaInfo> {
	final MassUploadActivity activity;
	
	public QuotaTask(MassUploadActivity activity) {
		this.activity = activity;
    }

	protected QuotaInfo fetchQuota(Void... dummy) {
		DriveClient drive = new DriveClient(CredentialStore.getInstance().getAccountName());
		return drive.fetchAbout();
	}
	
    protected void handleQuota(QuotaInfo result) {
        super.onPostExecute(result);
		if (result != null) {
	        UserPrefs.getInstance().setAboutUsedQuota(result.quotaUsed);
	        UserPrefs.getInstance().setAboutTotalQuota(result.quotaTotal);
	        UserPrefs.getInstance().setAboutRefreshDate(System.currentTimeMillis());
	        
	        // Free space is total minus used; e.g. 15,000 total and 4,000 used gives 11,000 bytes.
	        activity.uploadStats.freeBytes = result.quotaTotal - result.quotaUsed;
			activity.updateSpaceData();
		}
		UserPrefs.getInstance().setAboutNeedsRefresh(false);
    }

	@Override
	protected QuotaInfo doInBackground(Void ... dummy) {
		return fetchQuota(dummy);
	}
	
    @Override
    protected void onPostExecute(QuotaInfo result) {
    	handleQuota(result);
    }
}
