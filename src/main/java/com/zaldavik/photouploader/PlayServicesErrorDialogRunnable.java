/*
 * Wraps showing the Google Play services error dialog in a Runnable so it can be posted and run
 * later. The request code is passed through to the dialog.
 */
package com.zaldavik.photouploader;

import com.google.android.gms.common.GooglePlayServicesUtil;

class PlayServicesErrorDialogRunnable implements Runnable{
	
	private final SwitchUserActivity activity;
	private final int errorCode;
	private final int requestCode;
	
	PlayServicesErrorDialogRunnable(SwitchUserActivity activity, int errorCode, int requestCode){
		this.activity = activity;
		this.errorCode = errorCode;
		this.requestCode = requestCode;
	}
	
	@Override
	public void run() {
		GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode).show();
	}
	
}
