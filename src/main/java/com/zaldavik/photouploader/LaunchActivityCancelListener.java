/*
 * Closes the LaunchActivity when the dialog this listener is attached to is cancelled, e.g. with
 * the back button.
 */
package com.zaldavik.photouploader;

import android.content.DialogInterface;

class LaunchActivityCancelListener implements DialogInterface.OnCancelListener {
	final LaunchActivity activity;

	LaunchActivityCancelListener(LaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
