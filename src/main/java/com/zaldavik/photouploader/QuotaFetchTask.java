/*
 * Fetches Drive quota for the stored account on a background thread and shows it as used / total
 * on the activity's about text. The text fades while the request runs. doInBackground and
 * onPostExecute just delegate to fetchQuota and showQuota. On success the figures and the fetch
 * time are saved in UserPrefs.
 */
package com.zaldavik.photouploader;

import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class QuotaFetchTask extends AsyncTask<Void, Void, QuotaInfo>{
	
	private final PhotoUploaderActivity activity;
	
	public QuotaFetchTask(PhotoUploaderActivity activity){
		this.activity = activity;
	}
	
	protected QuotaInfo fetchQuota(Void... nothing){
		DriveClient driveClient = new DriveClient(CredentialStore.getInstance().getAccountName());
		QuotaInfo quotaInfo = driveClient.fetchAbout();
		return quotaInfo;
	}
	
    @Override
    protected void onPreExecute() {
		// Fades from fully opaque to transparent over one second; showQuota clears it whether or
		// not the fetch succeeded.
		Animation aboutAnim = new AlphaAnimation(1, 0);
		aboutAnim.setDuration(1000);
		activity.aboutText.startAnimation(aboutAnim);
    }
    
    protected void showQuota(QuotaInfo quotaInfo){
		// Calls the base onPostExecute explicitly because showQuota itself is reached from the
		// overridden onPostExecute.
		super.onPostExecute(quotaInfo);
		activity.aboutText.clearAnimation();
		
		if(quotaInfo != null){
			UserPrefs.getInstance().setAboutUsedQuota(quotaInfo.quotaUsed);
			UserPrefs.getInstance().setAboutTotalQuota(quotaInfo.quotaTotal);
			UserPrefs.getInstance().setAboutRefreshDate(System.currentTimeMillis());
			activity.aboutText.setText(quotaInfo.formatUsed() + " / " + quotaInfo.formatTotal());
		}

		// Cleared even when quotaInfo is null, so a failed fetch also stops the about text from
		// being marked for refresh.
		UserPrefs.getInstance().setAboutNeedsRefresh(false);
    }

	@Override
	protected QuotaInfo doInBackground(Void... nothing) {
		return fetchQuota(nothing);
	}

	@Override
	protected void onPostExecute(QuotaInfo quotaInfo) {
		showQuota(quotaInfo);
	}

}
