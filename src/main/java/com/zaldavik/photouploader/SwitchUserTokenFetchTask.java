/*
 * Switches the signed-in account through the AsyncTask steps. onPreExecute shows a progress
 * dialog, doInBackground blocks in fetchToken to get a Drive-scope OAuth token for the account
 * passed to execute, and onPostExecute hands the result to handleToken. A null token means failure
 * and only dismisses progress. A real token is stored together with the activity's accountName in
 * CredentialStore and UserPrefs, the app is marked authorized, and result code 101 is set on the
 * activity.
 */
package com.zaldavik.photouploader;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

/**
 * Fetches a Drive access token for an account and, on success, saves it as the current account.
 */
public class SwitchUserTokenFetchTask extends AsyncTask<String, Void, String>{
	
	/**
	 * The task keeps no state of its own beyond this reference. It reads and writes only the
	 * activity's fields and methods.
	 */
	private final SwitchUserActivity activity;
	
	public SwitchUserTokenFetchTask(SwitchUserActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Returns null on every caught failure, so the caller cannot tell which failure occurred. An
	 * empty array throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	protected String fetchToken(String... accountArray){
		String accessToken = null;
		try {
			// This call blocks and runs from doInBackground. Only the first array element is used.
			accessToken = GoogleAuthUtil.getToken(activity.context, accountArray[0], "oauth2:https://www.googleapis.com/auth/drive");
			
		} catch (GooglePlayServicesAvailabilityException e) {
			// Progress is dismissed before the availability error is handed to the activity with
			// code 2.
			activity.dismissProgress();
			e.printStackTrace();
			int errorCode = e.getConnectionStatusCode();
			activity.showPlayServicesErrorDialog(errorCode, 2);
			
		} catch (UserRecoverableAuthException e) {
			activity.dismissProgress();
			e.printStackTrace();
			// The consent screen's result returns to the activity with request code 1.
			activity.startActivityForResult(e.getIntent(), 1);
			
		} catch (IOException e) {
			// I/O and other auth errors leave the token null, so handleToken only dismisses the
			// progress dialog.
			e.printStackTrace();
			
		} catch (GoogleAuthException e) {
			e.printStackTrace();
		}
		return accessToken;
	}
	
    @Override
    protected void onPreExecute() {
		// The dialog is created before the fetch and dismissed in handleToken, or earlier on a
		// recoverable error.
		activity.progressDialog = new ProgressDialog(activity.activity);
		activity.progressDialog.setMessage(activity.getString(R.string.progress_switching_user));
		activity.progressDialog.show();
    }

    /**
     * Progress is dismissed first on every path, so the dialog closes even when the token is null.
     */
    protected void handleToken(String accessToken){
		activity.dismissProgress();
		if(accessToken != null){
			// sign in complete
			CredentialStore.getInstance().saveAccessToken(accessToken);
			// activity.accountName is saved, not the account passed to the task, so the two must
			// match for the token and the name to belong together.
			CredentialStore.getInstance().saveAccountName(activity.accountName);
			UserPrefs.getInstance().setAccountName(activity.accountName);
			// The app is marked authorized only after both stores hold the new account name.
			PhotoUploaderApp.getInstance().setAuthorized(true);
			
			Toast.makeText(activity.context, activity.getString(R.string.oauth_success), Toast.LENGTH_LONG).show();

			// report the account switch to the calling activity
			activity.setResult(101);
		}
    }

	/**
	 * Runs off the UI thread, which is why the blocking getToken call is reached from here.
	 */
	@Override
	protected String doInBackground(String... accountArray) {
		return fetchToken(accountArray);
	}

	/**
	 * Runs on the UI thread with whatever fetchToken returned, including null.
	 */
	@Override
	protected void onPostExecute(String accessToken) {
		handleToken(accessToken);
	}

}
