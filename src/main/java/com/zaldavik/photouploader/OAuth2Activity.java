/*
 * Picks a Google account, gets an auth token for it, and makes sure an upload folder exists before
 * moving on. With an ACCOUNTNAME extra it goes straight to a TokenFetchTask. Otherwise it lists
 * the device's Google accounts plus a create-account entry and leaves the choice to
 * AccountClickListener. checkFolderSelected and finishAndContinue close the flow, and
 * PhotoUploaderActivity is opened only when the shouldStartMain extra is true.
 */
package com.zaldavik.photouploader;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class OAuth2Activity extends Activity
{
	private final String logTag = getClass().getSimpleName();
	Activity activity;
	ProgressDialog progressDialog;
	String accountName;

	private void populateAccountList()
	{
		if ( accountName == null )
		{
			Account[] accounts = AccountHelper.getInstance( getApplicationContext() ).getGoogleAccounts();
			ArrayList<String> accountNames = new ArrayList<String>();
			
			for ( Account account : accounts )
			{
				accountNames.add( account.name );
			}
			
			// The create-account entry always comes last, after every device account, so it is
			// present even when there are no accounts.
			accountNames.add( getString( R.string.create_new_account ) );
			
			ListView accountListView = (ListView) findViewById( R.id.accountListView );
			accountListView.setAdapter( new ArrayAdapter<String>( this, R.layout.oauth2_account_list_item, accountNames ) );
			accountListView.setOnItemClickListener( new AccountClickListener( this ) );
		}
		else
		{
			fetchAuthToken();
		}
	}

	final void fetchAuthToken()
	{
		// A blank name starts no task.
		if ( ! AppUtils.isBlank( accountName ) )
		{
			TokenFetchTask getTokenTask = new TokenFetchTask( this );
			getTokenTask.execute( accountName );
		}
	}

	final void checkFolderSelected()
	{
		// if we do not have a saved upload folder then ask to create one
		if ( ! UserPrefs.getInstance().hasUploadFolder() )
		{
			// Both buttons go to listeners that receive this activity; the dialog is cancelable,
			// and cancelling it calls neither listener.
			new AlertDialog.Builder( this ).setCancelable( true ).setMessage( R.string.do_you_want_to_create_folder )
					.setPositiveButton( R.string.positive_button, new CreateFolderClickListener( this ) )
					.setNegativeButton( R.string.negative_button, new SkipFolderClickListener( this ) ).show();
		}
		else
		{
			finishAndContinue();
		}
	}

	final void finishAndContinue()
	{
		if ( getIntent().getBooleanExtra( "shouldStartMain", false ) )
		{
			Intent intent = new Intent( this, PhotoUploaderActivity.class );
			startActivity( intent );
		}
		
		finish();
	}

	final void dismissProgress()
	{
		// Any exception from dismiss is caught and dropped, so the caller never sees it.
		if ( progressDialog.isShowing() )
		{
			try
			{
				progressDialog.dismiss();
			}
			catch ( Exception e )
			{
				
			}
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Request 1 retries the token fetch when the user approved; any other result shows an
		// auth-required toast and stays on this screen.
		if ( requestCode == 1 )
		{
			if ( resultCode == RESULT_OK )
			{
				fetchAuthToken();
			}
			else
			{
				Toast.makeText( getApplicationContext(), R.string.error_auth_required, Toast.LENGTH_LONG ).show();
			}
		}
		
		// Request 200 continues whatever its result code, so skipping or failing folder creation
		// still leaves this screen.
		if ( requestCode == 200 )
		{
			finishAndContinue();
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		activity = this;
		setContentView( R.layout.oauth2_account_list_view );
		
		// The first-run instructions dialog appears on top while the account list is built
		// underneath.
		if ( AppPreferences.getInstance().isFirstTimeRunning() )
		{
			new AlertDialog.Builder( this ).setCancelable( true ).setMessage( getString( R.string.instructions, getString( R.string.app_name ) ) ).setPositiveButton( R.string.ok_button, null ).show();
		}
		
		accountName = getIntent().getStringExtra( "ACCOUNTNAME" );
		populateAccountList();
	}
}
