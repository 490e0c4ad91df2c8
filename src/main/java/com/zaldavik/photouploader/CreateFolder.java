/*
 * Reads a folder name from the create_folder layout and, when it is not blank after trimming,
 * hands it to a CreateFolderTask built with this activity. Cancelling finishes with result code
 * 202. ManageFoldersActivity acts only on result 201 for its request 200, so a cancel leaves its
 * list unchanged. On resume the screen checks for a network and then for authorization.
 */
package com.zaldavik.photouploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class CreateFolder extends Activity
{
	private final String logTag = getClass().getSimpleName();
	
	Activity activity;
	Context context;
	public ProgressDialog progressDialog;
	
	public void cancelOnClick( View view )
	{
		setResult( 202 );
		finish();
	}
	
	public void createOnClick( View view )
	{
		EditText editText = (EditText) findViewById( R.id.editFolderName );
		// Trimming first means a name made only of spaces counts as blank, so it gets the toast
		// instead of a task.
		String folderName = editText.getText().toString().trim();
		
		if ( ! AppUtils.isBlank( folderName ) )
		{
			// launch the task
			CreateFolderTask createFolderTask = new CreateFolderTask( this, folderName );
			
			createFolderTask.execute();
		}
		else
		{
			Toast.makeText( this, getString( R.string.enter_valid_name ), Toast.LENGTH_SHORT ).show();
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.create_folder );
		
		context = getApplicationContext();
		activity = this;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		if ( ! AppUtils.isNetworkAvailable() )
		{
			Toast.makeText( this, getString( R.string.no_network ), Toast.LENGTH_SHORT ).show();
		}
		else if ( ! PhotoUploaderApp.getInstance().isAuthorized() )
		{
			startActivity( new Intent( context, OAuth2Activity.class ) );
		}
	}
}
