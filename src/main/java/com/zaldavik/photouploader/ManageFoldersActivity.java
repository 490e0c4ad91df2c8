/*
 * Lists upload folders fetched from Google and lets the user create, refresh or unset the upload
 * folder. Folder names and ids are kept in two parallel lists, and refreshFolderList rebuilds the
 * adapter from the names. On create the lists come from UserPrefs, or from a RefreshFoldersTask
 * when the cached copy is stale or missing. onPause writes the lists back and stamps the current
 * time as the refresh date. Each user action also bumps a counter in StatisticsPrefs.
 */
package com.zaldavik.photouploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ManageFoldersActivity extends Activity
{
	private final String logTag = getClass().getSimpleName();
	
	Activity activity;
	Context context;
	ProgressDialog progressDialog;
	
	/**
	 * Parallel to folderIds: the entry at index i in each list describes the same folder, so every
	 * add must go to both.
	 */
	List<String> folderNames;
	List<String> folderIds;
	
	TextView currentFolderText = null;
	private ListView folderListView = null;
	ArrayAdapter<String> folderAdapter;

	final void refreshFolderList()
	{
		// Clearing first means repeated calls show the list once instead of appending duplicates.
		folderAdapter.clear();
		
		for ( String folderName : folderNames )
		{
			folderAdapter.add( folderName );
		}
		
		folderAdapter.notifyDataSetChanged();
	}

	public void clearFolder()
	{
		StatisticsPrefs.getInstance().incrementUnsetFolderTimes();
		UserPrefs.getInstance().clearUploadFolder();
		
		// Shows whatever name UserPrefs reports after the clear, not a fixed label.
		currentFolderText.setText( getString( R.string.manage_current_folder, UserPrefs.getInstance().getUploadFolderName() ) );
	}

	public void createFolder()
	{
		StatisticsPrefs.getInstance().incrementNewFolderTimes();
		// Request code 200 is matched in onActivityResult, which reads data only when CreateFolder
		// returns result 201.
		startActivityForResult( new Intent( getApplicationContext(), CreateFolder.class ), 200 );
	}
	
	public void queryGoogleForFolders()
	{
		StatisticsPrefs.getInstance().incrementRefreshFoldersTimes();
		
		RefreshFoldersTask refreshFoldersTask = new RefreshFoldersTask( this );
		refreshFoldersTask.execute();
	}
	
	public void menuCreateFolder( View view )
	{
		createFolder();
	}
	
	public void menuQueryGoogleForFolders( View view )
	{
		queryGoogleForFolders();
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Result 202 from a cancelled CreateFolder, or any other code, leaves the lists untouched.
		if ( requestCode == 200 && resultCode == 201 )
		{
			folderNames.add( data.getStringExtra( "folderName" ) );
			folderIds.add( data.getStringExtra( "folderID" ) );
			
			currentFolderText.setText( getString( R.string.manage_current_folder, data.getStringExtra( "folderName" ) ) );
			refreshFolderList();
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.manage_folders );
		
		activity = this;
		context = PhotoUploaderApp.getInstance().getAppContext();
		
		currentFolderText = (TextView) findViewById( R.id.textManageUploadFolderName );

		folderListView = (ListView) findViewById( R.id.listViewFolders );
		folderAdapter = new ArrayAdapter<String>( this, R.layout.manage_folders_list_item );
		folderListView.setAdapter( folderAdapter );
		folderListView.setOnItemClickListener( new ManageFoldersItemClickListener( this ) );
		
		currentFolderText.setText( getString( R.string.manage_current_folder, UserPrefs.getInstance().getUploadFolderName() ) );
		
		// These empty lists stay in place when a query is started below or skipped for lack of a
		// network.
		folderNames = new ArrayList<String>();
		folderIds = new ArrayList<String>();
		
		// refresh the folder list once it is older than a week
		if ( UserPrefs.getInstance().getFoldersListRefreshDate() >= 0 && System.currentTimeMillis() - UserPrefs.getInstance().getFoldersListRefreshDate() > DateUtils.WEEK_IN_MILLIS )
		{
			UserPrefs.getInstance().clearFolderLists();
			queryGoogleForFolders();
		}
		else if ( UserPrefs.getInstance().getFolderNames() == null || UserPrefs.getInstance().getFolderIds() == null )
		{
			// only if we have a network at the time
			if ( PhotoUploaderApp.getInstance().isNetworkAllowed() )
			{
				queryGoogleForFolders();
			}
		}
		else
		{
			// The cached lists replace the empty ones, and the adapter is filled from them.
			folderNames = UserPrefs.getInstance().getFolderNames();
			folderIds = UserPrefs.getInstance().getFolderIds();
			refreshFolderList();
		}
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.menu_manage_folder, menu );
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		boolean toReturn = true;
		
		// Handle item selection
		switch ( item.getItemId() )
		{
			case R.id.item_prefs:
			{
				
				startActivity( new Intent( this, EditPreferences.class ) );
				StatisticsPrefs.getInstance().incrementSettingsTimes();
				break;
			}
			
			case R.id.item_manage_unset_folder:
			{
				clearFolder();
				break;
			}
			
			case R.id.item_manage_create_folder:
			{
				createFolder();
				break;
			}
			
			case R.id.item_manage_query_google:
			{
				queryGoogleForFolders();
				break;
			}
			
			default:
			{
				// Unhandled items go to the superclass and its result is returned; handled items
				// return true.
				toReturn = super.onOptionsItemSelected( item );
				break;
			}
		}
		
		return toReturn;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves whatever the lists hold at pause time and resets the refresh date, even when no
		// query ran during this visit.
		UserPrefs.getInstance().saveFolderLists( folderNames, folderIds );
		UserPrefs.getInstance().setFoldersListRefreshDate( System.currentTimeMillis() );
	}
}
