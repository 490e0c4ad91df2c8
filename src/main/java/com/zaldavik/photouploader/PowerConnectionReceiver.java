package com.zaldavik.photouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plugging in or unplugging re-checks the upload conditions, including the only-while-charging
 * rule.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
    private final String className = getClass().getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// power state changed, check whether uploads may start now
		PhotoUploaderApp.getInstance().tryStartUploader();
	}
}
