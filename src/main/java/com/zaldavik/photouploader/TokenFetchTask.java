package com.zaldavik.photouploader;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

/**
 * Confirms the account's Drive access by fetching its quota; the result is the quota, or null.
 */
public class TokenFetchTask extends AsyncTask<String, Void, QuotaInfo> {

	final OAuth2Activity activity;
	
	public TokenFetchTask(OAuth2Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * A successful getAbout call confirms the token works. A recoverable auth error opens consent
	 * with request code 1 and returns null.
	 */
	protected QuotaInfo fetchToken(String... params) {
		// fetch the auth token
		QuotaInfo quotaInfo = null;
		DriveClient driveClient = new DriveClient(this.activity.accountName);
		try {
			quotaInfo = driveClient.getAbout();
		} 
		catch (UserRecoverableAuthIOException e) {
			e.printStackTrace();
			activity.startActivityForResult(e.getIntent(), 1);
		} 
		catch (IOException e) {
			// if the token failed for some other reason eg. no network
			e.printStackTrace();
		}
		
		return quotaInfo;
	}

	/**
	 * A null result only dismisses the dialog; no error is shown here.
	 */
	protected void onTokenFetched(QuotaInfo quotaInfo) {
		activity.dismissProgress();
		
		if (quotaInfo != null) {
			// store the account first, so the quota below goes to its own prefs
			CredentialStore.getInstance().saveAccountName(activity.accountName);
			
			// save the quota info
			UserPrefs.getInstance().setAboutUsedQuota(quotaInfo.quotaUsed);
			UserPrefs.getInstance().setAboutTotalQuota(quotaInfo.quotaTotal);
			UserPrefs.getInstance().setAboutRefreshDate(System.currentTimeMillis());
			
			// save the account name in the user's settings separately
			UserPrefs.getInstance().setAccountName(activity.accountName);
			
			// set our authorized flag
			PhotoUploaderApp.getInstance().setAuthorized(true);
			
			Toast.makeText(activity.getApplicationContext(), activity.getString(
							R.string.oauth_success), Toast.LENGTH_LONG).show();
				
			// when we finished and want to leave
			// make sure the activity knows about it
			activity.setResult(101);
			// The result code 101 is set before the folder check.
			activity.checkFolderSelected();
			
		}
	}
	
	@Override
	protected QuotaInfo doInBackground(String... params) {
		return fetchToken(params);
	}

	@Override
	protected void onPostExecute(QuotaInfo result) {
		onTokenFetched(result);
	}

	@Override
	protected void onPreExecute() {
		// show the progress dialog because it will take a few seconds
		activity.progressDialog = new ProgressDialog(activity.activity);
		activity.progressDialog.setMessage(activity.getString(R.string.progress_authenticating));
		activity.progressDialog.show();
	}	
}
