/*
 * Caches the external storage state in two static flags so other code can read it without querying
 * Environment. The flags are refreshed on every broadcast this receiver gets, or whenever
 * updateStorageState is called directly.
 */
package com.zaldavik.photouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

/**
 * Records whether external storage is available and writeable whenever it is mounted or unmounted.
 */
public class ExternalStorageReceiver extends BroadcastReceiver
{
	/**
	 * Package-visible statics that stay false until updateStorageState first runs.
	 */
	static boolean externalStorageAvailable = false;
	static boolean externalStorageWriteable = false;
	
	public static void updateStorageState()
	{
		String state = Environment.getExternalStorageState();
		
		// A read-only mount counts as available but not writeable. Any other state clears both
		// flags.
		externalStorageAvailable = Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state );
		externalStorageWriteable = Environment.MEDIA_MOUNTED.equals( state );
	}
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The intent's action is ignored, so any broadcast delivered here rereads the state.
		updateStorageState();
	}
}
