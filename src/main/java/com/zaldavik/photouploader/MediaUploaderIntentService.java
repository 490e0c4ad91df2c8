package com.zaldavik.photouploader;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.List;

public class MediaUploaderIntentService extends IntentService
{
	private static final String logTag = MediaUploaderIntentService.class.getSimpleName();
	private boolean uploading = false;
	private boolean handlingIntent = false;
	
	private List<UploadItem> pendingUploads;
	
	public MediaUploaderIntentService( )
	{
		super( logTag );
	}
	
	/**
	 * Clears both flags; the ongoing notification is restored only when Play services report
	 * SUCCESS and the app is still authorized, so that it does not replace the auth notification.
	 */
	private void resetState()
	{
		uploading = false;
		handlingIntent = false;
		
		// only notify on going if google play services available
		if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable( MediaUploaderIntentService.this ) == ConnectionResult.SUCCESS
		     && PhotoUploaderApp.getInstance().isAuthorized() )
		{
			NotificationHelper.getInstance().notifyOngoing();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		resetState();
	}
	
	@Override
	protected void onHandleIntent( Intent intent )
	{
		boolean restart = false;
		int index = 0;
		
		// fetch the pending uploads since we will need this in our intent handler
		pendingUploads = MediaFilesDatabase.getInstance().getPendingFiles();
		
		handlingIntent = true;
		
		for ( UploadItem uploadItem : pendingUploads )
		{
			// double check play services are installed before attempting the upload
			if ( GooglePlayServicesUtil.isGooglePlayServicesAvailable( MediaUploaderIntentService.this ) == ConnectionResult.SUCCESS )
			{
				// Conditions are checked again before each item, so the loop stops as soon as any
				// of them fails, including when the activity is not visible.
				if ( ! handlingIntent ||
				     ! PhotoUploaderApp.getInstance().isNetworkAllowed() ||
				     ! PhotoUploaderApp.getInstance().isAuthorized() ||
				     ! PhotoUploaderApp.getInstance().isServiceRunning() ||
				     ! PhotoUploaderApp.getInstance().isActivityVisible() ||
				     ! PhotoUploaderApp.getInstance().isBatteryOk() )
				{
					break;
				}
				
				// wait until a panorama that is still being stitched stops growing
				if ( AppUtils.isStitchingPreview( uploadItem ) )
				{
					long prevSize = uploadItem.getSize();
					int loopie = 0;
					
					// wait until the size has not changed for 30 seconds
					while ( loopie < 30 )
					{
						SystemClock.sleep( 1 * 1000 );
						loopie++;
						
						long size = uploadItem.refreshSize();
						
						// size has changed - that's good, we might just succeed
						// reset the loop counter so we can wait another thirty seconds
						if ( size != prevSize )
						{
							loopie = 0;
							prevSize = size;
						}
						else
						{
							prevSize = size;
						}
					}
					
					// update the mime type
					uploadItem.detectMimeType();
				}
				
				// check if we can read the file and it is not empty
				if ( AppUtils.canReadFile( uploadItem.getPath() ) && AppUtils.isFileNonEmpty( uploadItem.getPath() ) )
				{
					// set the uploading? state so we can set a proper notification message
					if ( ! uploading )
					{
						NotificationHelper.getInstance().notifyUploading();
					}
					
					uploading = true;
					
					// refresh the size just before the upload
					uploadItem.refreshSize();
					
					int uploadResult = UploadManager.getInstance().uploadItem( uploadItem );
					
					// Results 102 and 300 go straight to the next item. 401 resets state and stops
					// the loop. 204 and 205 pause for 3 seconds first.
					if ( uploadResult != 102 && uploadResult != 300 )
					{
						if ( uploadResult == 401 )
						{
							resetState();
							break;
						}
						else if ( uploadResult == 204 || uploadResult == 205 )
						{
							SystemClock.sleep( 3 * 1000 );
						}
					}
				}
				else
				{
					// count a retry, after 10 tries the item will be removed from the db
					MediaFilesDatabase.getInstance().updateRetries( uploadItem.getPath(), uploadItem.getRetries() + 1 );
					
					if ( uploadItem.getRetries() >= 10 )
					{
						MediaFilesDatabase.getInstance().removeFile( uploadItem.getPath() );
					}
					else if ( uploadItem.getRetries() == 5 )
					{
						restart = false;
					}
					else
					{
						// Pauses 500 ms only when this is the sole item, or the last one with no
						// restart requested yet, before asking for a restart.
						if ( pendingUploads.size() == 1 || ( index == pendingUploads.size() - 1 && ! restart ) )
						{
							SystemClock.sleep( 500 );
						}
						
						restart = true;
					}
				}
			}
			else
			{
				// we have pending uploads, but cannot do anything now
				// post the error/intent notification and bail
				try
				{
					// Asks for a token only to surface an auth problem: a recoverable error posts
					// its intent as a notification, and other errors are only printed.
					GoogleAuthUtil.getToken( MediaUploaderIntentService.this, CredentialStore.getInstance().getAccountName(), "https://www.googleapis.com/auth/drive" );
				}
				catch ( UserRecoverableAuthException userAuthEx )
				{
					NotificationHelper.getInstance().notifyWithIntent( userAuthEx.getIntent() );
				}
				catch ( GoogleAuthException fatalAuthEx )
				{
					fatalAuthEx.printStackTrace();
				}
				catch ( IOException transientEx )
				{
					// network or server error
					transientEx.printStackTrace();
				}
				
				// stop uploading for now
				break;
			}
			
			index++;
		}
		
		// reset any stuff that might be state
		resetState();
		
		// restart so we can be a little more responsive in uploading files we could not read
		if ( restart )
		{
			startService( new Intent( getApplicationContext(), MediaUploaderIntentService.class ) );
		}
	}
}
