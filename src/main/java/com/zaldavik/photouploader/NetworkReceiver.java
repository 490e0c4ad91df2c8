package com.zaldavik.photouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver
{
	private final String logTag = getClass().getSimpleName();
	
	/**
	 * The intent is ignored; any broadcast just asks the app to start the uploader if its
	 * conditions allow.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// if it is appropriate to run and we have a network, then run
		PhotoUploaderApp.getInstance().tryStartUploader();
	}
}
