/*
 * Opens the Donate screen on click, then adds one to the persisted donate-statusbar counter in
 * StatisticsPrefs.
 */
package com.zaldavik.photouploader;

import android.content.Intent;
import android.view.View;

class DonateStatusBarClickListener implements View.OnClickListener {
	
	private final PhotoUploaderActivity activity;
	
	DonateStatusBarClickListener(PhotoUploaderActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity.getApplicationContext(), Donate.class));
		StatisticsPrefs.getInstance().incrementDonateStatusbarTimes();
	}
	
}
