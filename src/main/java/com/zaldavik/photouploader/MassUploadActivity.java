/*
 * Lets the user choose pictures, videos or both and a target folder, then queues them for a
 * background upload. Counts and sizes start at zero and are filled by a ScanFilesTask and a
 * QuotaTask that share the MassUploadStats object. updateSpaceData compares the checked total
 * against the free space. The upload button copies the checked file maps into the pending files,
 * starts a MassUploadThread only when that map is non-empty, and then always finishes the
 * activity.
 */
package com.zaldavik.photouploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MassUploadActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	static final List<Uri> MEDIA_URIS = Arrays.asList( IMAGE_URI, VIDEO_URI );

	Context context;

	TextView numPicturesText;
	TextView sizePicturesText;
	TextView numVideosText;
	TextView sizeVideosText;
	private TextView totalSizeText;
	private TextView freeSpaceText;
	private CheckBox picturesCheckBox;
	private CheckBox videosCheckBox;
	
	Button uploadButton;
	
	private Spinner folderSpinner;
	
	List<String> folderNames;
	List<String> folderIds;

	/**
	 * Does a linear case-insensitive search and returns false for an empty list; it calls
	 * equalsIgnoreCase on el, so el must not be null.
	 */
	final boolean containsIgnoreCase( String el, List<String> list )
	{
		boolean contains = false;
		
		for ( String item : list )
		{
			if ( el.equalsIgnoreCase( item ) )
			{
				contains = true;
				break;
			}
		}
		
		return contains;
	}

	MassUploadStats uploadStats;
	
	public void updateSpaceData()
	{
		// only update when the free space is known
		if ( uploadStats.freeBytes > 0 )
		{
			// Recomputed from zero each time, so unchecking a box drops that group's size from the
			// total.
			uploadStats.totalBytes = 0;
	
			if ( picturesCheckBox.isChecked() )
			{
				uploadStats.totalBytes += uploadStats.pictureSize;
			}
	
			if ( videosCheckBox.isChecked() )
			{
				uploadStats.totalBytes += uploadStats.videoSize;
			}
	
			if ( uploadStats.freeBytes > 0 )
			{
				// The colour comes from the ratio of checked bytes to free bytes: at least 1 is
				// red, at least 0.9 is yellow, and anything lower is green. With 1000 free bytes,
				// 1000 checked is red, 950 is yellow (0.95) and 500 is green.
				if ( uploadStats.totalBytes / uploadStats.freeBytes >= 1 )
				{
					freeSpaceText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.red, 0, 0, 0 );
				}
				else if ( (double) uploadStats.totalBytes / uploadStats.freeBytes >= 0.9 )
				{
					freeSpaceText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.yellow, 0, 0, 0 );
				}
				else
				{
					freeSpaceText.setCompoundDrawablesWithIntrinsicBounds( R.drawable.green, 0, 0, 0 );
				}
	
				freeSpaceText.setCompoundDrawablePadding( 5 );
			}
	
			totalSizeText.setText( getString( R.string.mass_total_size, Formatter.formatFileSize( context, uploadStats.totalBytes ) ) );
			freeSpaceText.setText( getString( R.string.mass_free_space, Formatter.formatFileSize( context, uploadStats.freeBytes ) ) );
		}
	}

	public void cancel( View view )
	{
		finish();
	}
	
	public void doSpaceDataOnClick( View view )
	{
		updateSpaceData();
	}
	
	public void menuManageFolders( View view )
	{
		startActivity( new Intent( getApplicationContext(), ManageFoldersActivity.class ) );
		StatisticsPrefs.getInstance().incrementManageFoldersTimes();
	}
	
	public void menuSettings( View view )
	{
		startActivity( new Intent( this, EditPreferences.class ) );
		StatisticsPrefs.getInstance().incrementSettingsTimes();
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.mass_upload );
		context = getApplicationContext();
		
		// Registered here and removed in onDestroy, so a rescan can start while the activity is in
		// the background too.
		AppPreferences.getInstance().getPreferences().registerOnSharedPreferenceChangeListener( this );
		
		folderSpinner = (Spinner) findViewById( R.id.spinnerFolderName );
		
		numPicturesText = (TextView) findViewById( R.id.textNumPictures );
		sizePicturesText = (TextView) findViewById( R.id.textSizePictures );
		
		numVideosText = (TextView) findViewById( R.id.textNumVideos );
		sizeVideosText = (TextView) findViewById( R.id.textSizeVideos );
		
		totalSizeText = (TextView) findViewById( R.id.textTotalSize );
		freeSpaceText = (TextView) findViewById( R.id.textFreeSpace );
		
		uploadButton = (Button) findViewById( R.id.buttonUpload );
		
		picturesCheckBox = (CheckBox) findViewById( R.id.checkBoxPictures );
		videosCheckBox = (CheckBox) findViewById( R.id.checkBoxVideos );
		
		uploadButton.setEnabled( false );
     
		numPicturesText.setText( getString( R.string.mass_num_files, 0 ) );
		sizePicturesText.setText( getString( R.string.mass_size_files, 0 ) );
     
		numVideosText.setText( getString( R.string.mass_num_files, 0 ) );
		sizeVideosText.setText( getString( R.string.mass_size_files, 0 ) );

		folderNames = UserPrefs.getInstance().getFolderNames();
		folderIds = UserPrefs.getInstance().getFolderIds();

		// With no cached folders the spinner shows a single R.string.na entry whose id is null,
		// which keeps the names and ids the same length.
		if ( folderNames == null )
		{
			folderNames = new ArrayList<String>();
			folderNames.add( getString( R.string.na ) );

			folderIds = new ArrayList<String>();
			folderIds.add( null );
		}

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>( this, R.layout.folder_spinner_layout, folderNames );
		spinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		folderSpinner.setAdapter( spinnerAdapter );

		if ( folderNames != null )
		{
			// Selects the spinner row whose id matches the saved upload folder id; because the
			// lists are parallel, the id's index is also the row index.
			int selectedIndex = folderIds.indexOf( UserPrefs.getInstance().getUploadFolderId() );
			folderSpinner.setSelection( selectedIndex );
		}

		folderSpinner.setOnItemSelectedListener( new FolderSelectListener( this ) );
		
		// Each checkbox starts checked when the matching observe preference is on.
		if ( AppPreferences.getInstance().isObservePictures() )
		{
			picturesCheckBox.setChecked( true );
		}
		
		if ( AppPreferences.getInstance().isObserveVideos() )
		{
			videosCheckBox.setChecked( true );
		}
		
		// Created before the two tasks are started, so it is already in place when they run.
		uploadStats = new MassUploadStats( this );
		
		ScanFilesTask scanFilesTask = new ScanFilesTask( this );
		scanFilesTask.execute();
		
		QuotaTask quotaTask = new QuotaTask( this );
		quotaTask.execute();
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppPreferences.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener( this );
	}
	
	@SuppressWarnings( "deprecation" )
	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// Only a change to the only-camera-pictures setting starts a new ScanFilesTask; other keys
		// are ignored.
		if ( key.equals( AppPreferences.getInstance().getOnlyCameraPicsKey() ) )
		{
			ScanFilesTask scanFilesTask = new ScanFilesTask( this );
			scanFilesTask.execute();
		}
	}
	
	public void upload( View view )
	{
		// add the checked pictures and/or videos to the pending files
		if ( picturesCheckBox.isChecked() )
		{
			// Checked groups are merged into pendingFiles; with neither box checked, pendingFiles
			// is left as it was.
			uploadStats.pendingFiles.putAll( uploadStats.pictureFiles );
		}
		
		if ( videosCheckBox.isChecked() )
		{
			uploadStats.pendingFiles.putAll( uploadStats.videoFiles );
		}
		
		// only start the uploader thread if we have files to upload
		if ( uploadStats.pendingFiles.size() > 0 )
		{
			MassUploadThread uploadThread = new MassUploadThread( this );
			uploadThread.start();
		}
		
		// Finishes in every case, so with nothing pending the screen closes without starting an
		// upload.
		finish();
	}
}
