/*
 * Opens the Donate screen on click and counts the click under the same donate-statusbar statistic
 * that DonateStatusBarClickListener increments.
 */
package com.zaldavik.photouploader;

import android.content.Intent;
import android.view.View;

class DonateClickListener implements View.OnClickListener{
	
	private final PhotoUploaderActivity activity;
	
	DonateClickListener(PhotoUploaderActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity.getApplicationContext(), Donate.class));
		StatisticsPrefs.getInstance().incrementDonateStatusbarTimes();
	}
	
}
