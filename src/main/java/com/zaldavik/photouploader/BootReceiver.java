package com.zaldavik.photouploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the observer service after a broadcast, but only if the user had started it before, the
 * app is authorized and the service is not already running.
 */
public class BootReceiver extends BroadcastReceiver
{
	private final String logTag = getClass().getSimpleName();
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// we only want to start it up automatically if the user had it running in the past
		if ( AppPreferences.getInstance().wasServiceStartedByUser() &&
		       PhotoUploaderApp.getInstance().isAuthorized() &&
		     ! PhotoUploaderApp.getInstance().isServiceRunning() &&
		       PhotoUploaderApp.getInstance().isAuthorized() )
		{
			Intent serviceIntent = new Intent( context, MediaObserverService.class );
			// startService returns null when no matching service exists, so the running state and
			// the user flag are only recorded on success.
			if ( context.startService( serviceIntent ) != null )
			{
				PhotoUploaderApp.getInstance().refreshServiceRunning();
				AppPreferences.getInstance().setServiceStartedByUser( true );
			}
		}
	}
}
