/*
 * Acts as a startup gate that checks Google Play services before sending the user on. With SUCCESS
 * it opens OAuth2Activity when the app is not authorized, or PhotoUploaderActivity otherwise, and
 * then finishes. For a user-recoverable code it shows the Play services error dialog under request
 * code 0. When that dialog returns, onActivityResult checks availability again and continues only
 * on success.
 */
package com.zaldavik.photouploader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LaunchActivity extends Activity
{
	/**
	 * Passed to each error dialog, so cancelling the dialog is handled by
	 * LaunchActivityCancelListener.
	 */
	private DialogInterface.OnCancelListener cancelListener = new LaunchActivityCancelListener( this );

	private boolean isPlayServicesAvailable()
	{
		boolean isAvailable = false;
		
		// Returns false for any code other than SUCCESS; a recoverable code also shows the dialog
		// again, so the user can retry from there.
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		
		if ( GooglePlayServicesUtil.isUserRecoverableError( errorCode ) )
		{
			showErrorDialog( errorCode );
		}
		else if ( errorCode == ConnectionResult.SUCCESS )
		{
			isAvailable = true;
		}
		
		return isAvailable;
	}

	void startNextActivity()
	{
		if ( !PhotoUploaderApp.getInstance().isAuthorized() )
		{
			Intent intent = new Intent( this, OAuth2Activity.class );
			// The flag tells OAuth2Activity to open PhotoUploaderActivity once its flow is done;
			// without it that activity just finishes.
			intent.putExtra( "shouldStartMain", true );
			startActivity( intent );
		}
		else
		{
			startActivity( new Intent( this, PhotoUploaderActivity.class ) );
		}
		
		// Finishing takes this screen off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	void showErrorDialog( int errorCode )
	{
		GooglePlayServicesUtil.getErrorDialog( errorCode, LaunchActivity.this, /* startActivityForResult code */0, cancelListener).show();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		
		switch ( requestCode )
		{
			case 0:
				if ( isPlayServicesAvailable() )
				{
					startNextActivity();
				}
			
				break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
		
		// Any code not listed neither continues nor shows a dialog, leaving this activity open.
		switch ( errorCode )
		{
			case ConnectionResult.SUCCESS:
		    	startNextActivity();
		    	
				break;
			
		    case ConnectionResult.SERVICE_MISSING:
		    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		    case ConnectionResult.SERVICE_DISABLED:
		    case ConnectionResult.SERVICE_INVALID:
		    	showErrorDialog( errorCode );
		    	
		        break;
		}
	}
}
