package com.zaldavik.photouploader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * Main screen. Preference changes refresh the stats, re-check the upload conditions, or restart
 * the observer service, depending on which key changed.
 */
public class PhotoUploaderActivity extends Activity 
		implements SharedPreferences.OnSharedPreferenceChangeListener {
    
	private final String className = getClass().getSimpleName();
	private ImageView serviceSwitch = null;
	private TextView numFilesText = null;
	private TextView uploadFolderText = null;
	private TextView accountNameText = null;
	private TextView lastFileNameText = null;
	private TextView lastFileSizeText = null;
	private TextView lastFileDateText = null;
	TextView aboutText = null;
	
	final void updateStatsTexts() {
		// show number of uploaded files - counted from installation date
		int numDays = AppUtils.daysSince(AppPreferences.getInstance().getInstallDate())+1;
		// The +1 makes the install day count as day 1, so a same-day install shows 1 rather than
		// 0.
		numFilesText.setText(
				getString(R.string.num_images_uploaded, 
						AppPreferences.getInstance().getTotalFilesUploaded(), numDays));
		
		// show the last file uploaded
		lastFileNameText.setText(
				getString(R.string.last_file_name, AppPreferences.getInstance().getLastFileName()));
		lastFileSizeText.setText(
				getString(R.string.last_file_size, AppPreferences.getInstance().getLastFileSize()));
		lastFileDateText.setText(
				getString(R.string.last_file_date, AppPreferences.getInstance().getLastFileDateTime()));
		uploadFolderText.setText(
				getString(R.string.upload_folder_name, UserPrefs.getInstance().getUploadFolderName()));
		accountNameText.setText(
				getString(R.string.account_name, CredentialStore.getInstance().getAccountName()));
	}
    
    final void updateAboutText() {
    	// randomize what content to show at the bottom
		Random r = new Random();
		// The value is in 1..10. Values 7..10 (40%) show quota, 4..6 (30%) show days in use, and
		// 1..3 (30%) show the file count.
		int aboutType = r.nextInt(10) + 1;
		
		if (aboutType > 6) {
			// drive storage space used/total
			aboutText.setText(Formatter.formatFileSize(this, UserPrefs.getInstance().getAboutUsedQuota())
					+ " / " + Formatter.formatFileSize(this, UserPrefs.getInstance().getAboutTotalQuota()));
			// Each branch sets its own click listener, replacing the one left by the previous
			// call.
			aboutText.setOnClickListener(new QuotaRefreshClickListener(this));
			// refresh if fields not filled or date is over 24 hours old
			long lastQuotaRefresh = System.currentTimeMillis() - UserPrefs.getInstance().getAboutRefreshDate();
			// 24 h is 86,400,000 ms, which fits in an int. A much larger day count computed in int
			// arithmetic would overflow before being widened to long.
			long delta = 1000 * 60 * 60 * 24;
			if (UserPrefs.getInstance().getAboutNeedsRefresh() || lastQuotaRefresh > delta) {
				// No fetch is made unless the user's network rules allow it, so stale quota values
				// stay on screen until then.
				if (PhotoUploaderApp.getInstance().isNetworkAllowed()) {
					new QuotaFetchTask(this).execute();
				}
			}
		}
		else if (aboutType > 3) {
			// number of days installed / donate statusbar message
			aboutText.setText(getString(R.string.num_days_in_use_donate, 
					AppUtils.daysSince(AppPreferences.getInstance().getInstallDate())+1));
			aboutText.setOnClickListener(new DonateStatusBarClickListener(this));
		}
		else {
			// total images uploaded / donate link message
			aboutText.setText(getString(R.string.num_files_uploaded_donate, 
					AppPreferences.getInstance().getTotalFilesUploaded()));
			aboutText.setOnClickListener(new DonateClickListener(this));
		}    	
    }
	
	/**
	 * This runs only on the first launch. It ends by clearing the first-run flag, so it never
	 * repeats.
	 */
	private void syncServiceState() {
		// store the first install date to show how many days since install
		if (AppUtils.isBlank(AppPreferences.getInstance().getInstallDate())) {
			AppPreferences.getInstance().setInstallDate(AppUtils.currentDate());
		}
		
		// If we're already authorized with Google Drive
		// AND the observer service wasn't running then
		// let's assume that the user wants to observe by default, and start it
		if ((PhotoUploaderApp.getInstance().isAuthorized()) 
				&& (!PhotoUploaderApp.getInstance().isServiceRunning())) {
			// start the observer service
			startUploadService();
			
			// set the user preference to be observed
			AppPreferences.getInstance().setServiceStartedByUser(true);
			
			// update the image
			updateSwitchImage();
			// This must come after startUploadService, because tryStartUploader uploads only when
			// the cached service-running flag is true.
			PhotoUploaderApp.getInstance().tryStartUploader();
		}
		
		// mark that we have already run once
		AppPreferences.getInstance().setFirstTimeRunning(false);
	}
	
	/**
	 * This reads the cached flag, not the live service list, so callers refresh the flag before
	 * calling.
	 */
	private void updateSwitchImage() {
		if (PhotoUploaderApp.getInstance().isServiceRunning()) {
			serviceSwitch.setImageResource(R.drawable.switch_on);
		}
		else {
			serviceSwitch.setImageResource(R.drawable.switch_off);
		}
	}
	
	/**
	 * When not authorized, the OAuth2 screen opens instead and no service is started. Nothing
	 * happens if the service is already running.
	 */
	public void startUploadService() {
		if (!PhotoUploaderApp.getInstance().isServiceRunning()) {
			if (!PhotoUploaderApp.getInstance().isAuthorized()) {
				startActivity(new Intent(this, OAuth2Activity.class));
			}
			else {
				// only do this if authorized
				if(startService(new Intent(this, MediaObserverService.class)) != null) {
					// startService returned a component, so the cached flag is re-read from the
					// running-services list.
					PhotoUploaderApp.getInstance().refreshServiceRunning();
					// save the user's preference for intentional execution of the service
					AppPreferences.getInstance().setServiceStartedByUser(true);
				}
				else {
					// service couldn't be started
					Toast.makeText(this, getString(R.string.service_start_fail_message), 
							Toast.LENGTH_SHORT).show();
				}
			}

			// The switch image is redrawn on both the started and the failed path.
			updateSwitchImage();
		}
	}
	
	/**
	 * stopService returns false when no matching service was running. The switch image is redrawn
	 * even when nothing was stopped.
	 */
	public void stopUploadService() {
		if (PhotoUploaderApp.getInstance().isServiceRunning()) {
			if (stopService(new Intent(this, MediaObserverService.class))) {
				PhotoUploaderApp.getInstance().refreshServiceRunning();
				// save the user's preference for intentional stoppage of the service
				AppPreferences.getInstance().setServiceStartedByUser(false);
			}
			else {
				// service couldn't be stopped
				Toast.makeText(this, getString(R.string.service_stop_fail_message), 
						Toast.LENGTH_SHORT).show();
			}
		}
		updateSwitchImage();
	}	
	
	public void menuManageFolders(View v) {
		startActivity(new Intent(getApplicationContext(), ManageFoldersActivity.class));
		StatisticsPrefs.getInstance().incrementManageFoldersTimes();
	}

	public void menuSettings(View v) {
		startActivity(new Intent(this, EditPreferences.class));
		StatisticsPrefs.getInstance().incrementSettingsTimes();
	}

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        
        // The views must be found before onResume, because updateStatsTexts and updateSwitchImage
        // use them without null checks.
        serviceSwitch = (ImageView)findViewById(R.id.imageServiceSwitch);
        numFilesText = (TextView)findViewById(R.id.textNumFilesUploaded);
        uploadFolderText = (TextView)findViewById(R.id.textUploadFolderName);
        accountNameText = (TextView)findViewById(R.id.textAccountName);
        lastFileNameText = (TextView)findViewById(R.id.textLastFileName);
        lastFileSizeText = (TextView)findViewById(R.id.textLastFileSize);
        lastFileDateText = (TextView)findViewById(R.id.textLastFileDate);
        aboutText = (TextView)findViewById(R.id.textAbout);
        
        // listen for preference changes
        AppPreferences.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);

        // the first time this runs we will perform a sync of the service state
        if (AppPreferences.getInstance().isFirstTimeRunning()) {
        	// On a first launch this may already start the service, and the running check below
        	// then prevents a second start.
        	syncServiceState();
        }
        // This restarts the service after a process restart if the user had left it switched on.
        if (AppPreferences.getInstance().wasServiceStartedByUser() 
        		&& !PhotoUploaderApp.getInstance().isServiceRunning()) {
        	// start the upload service if the user had started it earlier
        	startUploadService();
        }
        
        // A total quota of -1 means the quota was never fetched. The fetch needs a connection that
        // isn't roaming.
        StatisticsPrefs.getInstance().incrementRunTimes();
        
        // refresh user quota info if empty and we have good cnx
		if (UserPrefs.getInstance().getAboutTotalQuota() == -1 
				&& AppUtils.isConnectedNotRoaming()) {
			new QuotaFetchTask(this).execute();
		}
		
		// tryStartUploader also requires the activity-visible flag: the screen counts as visible
		// from here until onPause.
		PhotoUploaderApp.getInstance().setActivityVisible(true);
		PhotoUploaderApp.getInstance().tryStartUploader();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true to consume the event. Unknown ids fall through to super.
		switch (item.getItemId()) {
		// when the donate menu item is selected, launch the activity window
		case R.id.item_donate:
			startActivity(new Intent(getApplicationContext(), Donate.class));
			StatisticsPrefs.getInstance().incrementDonateMenuTimes();
			return true;
		// when the switch account is selected, launch the oauth activity window
		case R.id.item_switch_account:
			Intent i = new Intent(getApplicationContext(), 
					OAuth2Activity.class);
			startActivity(i);
			StatisticsPrefs.getInstance().incrementSwitchedUserTimes();
			return true;
		case R.id.item_authorize:
			startActivity(new Intent(getApplicationContext(), OAuth2Activity.class));
			StatisticsPrefs.getInstance().incrementReauthTimes();
			return true;
		case R.id.item_mass_upload:
			startActivity(new Intent(getApplicationContext(), MassUploadActivity.class));
			StatisticsPrefs.getInstance().incrementMassUploadTimes();
			return true;
		case R.id.item_cancel_queue:
			// The order matters: the observer stops first so no new items arrive, then the
			// uploader stops, then the pending rows are removed. startUploadService then starts
			// the observer even if it wasn't running before.
			stopUploadService();
			
			stopService(new Intent(this, MediaUploaderIntentService.class));
			MediaFilesDatabase.getInstance().removeUnuploaded();
			
			// When not authorized, this opens the OAuth2 screen instead of restarting.
			startUploadService();
			StatisticsPrefs.getInstance().incrementCancelQueueTimes();
			return true;
		case R.id.item_prefs:
			// load the settings activity
			startActivity(new Intent(this, EditPreferences.class));
			StatisticsPrefs.getInstance().incrementSettingsTimes();
			return true;
		case R.id.item_manage_folders:
			startActivity(new Intent(getApplicationContext(), ManageFoldersActivity.class));
			StatisticsPrefs.getInstance().incrementManageFoldersTimes();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {
    	super.onPause();
    	PhotoUploaderApp.getInstance().setActivityVisible(false);
    }
    
	@Override
    protected void onDestroy() {
    	// Stops listening for the preference changes that onCreate registered for.
    	AppPreferences.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    	super.onDestroy();
    }
    
	@Override
	protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the about text is re-randomized each time.
        updateStatsTexts();
        updateSwitchImage();
		updateAboutText();
	}

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
		// We are listening for changes on the preference fields
		// so that we can refresh content when values have changed
		// and process those changes if needed
	 	if (key.equals(AppPreferences.getInstance().getTotalFilesKey())) {
	 		// runOnUiThread runs the update at once when already on the UI thread, and posts it
	 		// otherwise.
	 		runOnUiThread(new UpdateViewRunnable(this));
	 	}
	 	if (key.equals(AppPreferences.getInstance().getOnlyOnWifiKey())
	 			|| key.equals(AppPreferences.getInstance().getSpecificWifiKey())
	 			|| key.equals(AppPreferences.getInstance().getUploadWhileRoamingKey())
	 	) {
	 		// network settings changed, check whether uploads may start now
	 		PhotoUploaderApp.getInstance().tryStartUploader();
	 	}
	 	
	 	if (key.equals(AppPreferences.getInstance().getDarkIconKey())
	 			|| key.equals(AppPreferences.getInstance().getBlankIconKey())
	 	) {
	 		NotificationHelper.getInstance().notifyStatus();
	 	}
	 	// Stopping and starting makes the service re-read the observe setting. The user's started
	 	// flag goes false, then ends true.
	 	if (key.equals(AppPreferences.getInstance().getObservePicturesKey())
	 			&& PhotoUploaderApp.getInstance().isServiceRunning()) {
	 		// restart the service so it can re-initialize the observer
	 		stopUploadService();
	 		startUploadService();
	 	}
	 	if (key.equals(AppPreferences.getInstance().getObserveVideosKey())
	 			&& PhotoUploaderApp.getInstance().isServiceRunning()) {
	 		// restart the service so it can re-initialize the observer
	 		stopUploadService();
	 		startUploadService();
	 	}
	 	if (key.equals(AppPreferences.getInstance().getBatchUploadKey())) {
	 		// re-check pending uploads with the new batch setting
	 		PhotoUploaderApp.getInstance().tryStartUploader();
	 	}
	 	if (key.equals(AppPreferences.getInstance().getOnlyWhileChargingKey())) {
	 		PhotoUploaderApp.getInstance().tryStartUploader();
	 	}
    }

	@Override
    protected void onStart() {
    	super.onStart();
    	PhotoUploaderApp.getInstance().setActivityVisible(true);
    	PhotoUploaderApp.getInstance().tryStartUploader();
    }    

	/**
	 * The click flips the service based on the cached running flag.
	 */
	public void toggleService(View v) {
		if (!PhotoUploaderApp.getInstance().isServiceRunning()) {
			// start it
			startUploadService();
		}
		else {
			// stop it
			stopUploadService();
		}
	}

}
