package com.zaldavik.photouploader;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * App-wide state: the authorized, visible and service-running flags are cached here. Every
 * accessor goes through the static instance set in onCreate.
 */
public class PhotoUploaderApp extends Application {
	
    // Application instance so we can access context/globals from static methods
    protected static PhotoUploaderApp instance = null;
    private final String className = getClass().getSimpleName();
    private boolean authorized;
    private boolean activityVisible;
    private boolean serviceRunning;
    private Handler handler = new Handler();
    /**
     * 5 minutes = 300,000 ms.
     */
    private static int scanIntervalMs = 1000 * 60 * 5;
    // no scan has been done yet
    private long lastScanTime = 0L;
    /**
     * The same Runnable instance is reused so that removeCallbacks can cancel a pending scan.
     */
    private final Runnable scanRunnable = new StartUploaderRunnable(this);
    
    public static PhotoUploaderApp getInstance() {
        return instance;
    }
    
    private boolean isObserverServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        String serviceName = MediaObserverService.class.getName(); 
        // Integer.MAX_VALUE puts no cap on the list, so the observer is found however many
        // services run.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * This adds the summed size of every uploaded row to the stored total; it does not replace the
     * total. An empty list adds 0.
     */
    public synchronized void updateUploadedBytes() {
    	long totalSize = 0;
    	MediaFilesDatabase db = MediaFilesDatabase.getInstance();
        List<UploadItem> fileList = db.getUploadedFiles();
        Iterator<UploadItem> iter = fileList.iterator();
        while(iter.hasNext()) {
        	UploadItem upload = iter.next();
        	totalSize += upload.getSize();
        }
        AppPreferences.getInstance().addUploadedSize(totalSize);

    }
    
    /**
     * Passing false also clears the stored account name.
     */
    public void setAuthorized(boolean authorized) {
    	PhotoUploaderApp.getInstance().authorized = authorized;
    	if (!authorized) {
    		CredentialStore.getInstance().clearAccount();
    	}
    }
    
    /**
     * A fresh install is marked as version 2 and as already scanned, so it skips the media scan.
     * An upgrade runs the scan once if it never ran, and version 1 prefs also get folder keys
     * moved.
     */
    public void initSetup() {
    	if (AppPreferences.getInstance().isFirstTimeRunning()) {
    		// assume database is already populated
    		AppPreferences.getInstance().setPrefsVersion(2);
    		AppPreferences.getInstance().setScannedDatabase(true);
    	}
    	else if (AppPreferences.getInstance().getPrefsVersion() != 2) {
    		if (!AppPreferences.getInstance().isDatabaseScanned()) {
    			// if we have never scanned the existing media database before
    			// or if we are upgrading from pre-version-2 prefs
    			// then lets perform our initial scan of the existing media store
    			new UpdateUploadedBytesThread(this).start();
    			// The flag is set as soon as the thread starts, not when the scan finishes.
    			AppPreferences.getInstance().setScannedDatabase(true);
    		}
    		
    		if (AppPreferences.getInstance().getPrefsVersion() == 1) {
    			// we are upgrading from version 1 to version 2 of prefs
    			// so we need to move some values from the default prefs
    			// to the account-related prefs
    			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        	// Values are read out before the keys are removed. commit() writes synchronously.
	        	SharedPreferences.Editor e = prefs.edit();
	        	UserPrefs.getInstance().setAccountName(CredentialStore.getInstance().getAccountName());
	        	UserPrefs.getInstance().setUploadFolderId(prefs.getString("upload_folder_id", null));
	        	UserPrefs.getInstance().setUploadFolderName(prefs.getString("upload_folder_name", null));
	        	e.remove("upload_folder_id");
	        	e.remove("upload_folder_name");
	        	e.commit();
	        	// set it to the new prefs version since we have moved things
	        	AppPreferences.getInstance().setPrefsVersion(2);
    		}
    	}
    }
    
    public void setActivityVisible(boolean activityVisible) {
    	PhotoUploaderApp.getInstance().activityVisible = activityVisible;
    }
    
    /**
     * Throttle: skip only when a scan already happened AND on mobile with intelligent uploads on
     * and wifi-only off AND under 5 min since that scan. Example: last scan at 1,000,000 ms, now
     * 1,200,000; 900,000 < 1,000,000, so skip. From 1,300,000 on, the check passes.
     */
    public synchronized void tryStartUploader() {
    	// with intelligent uploads on a mobile network, wait until
    	// the scan interval has passed since the last scan
    	if (lastScanTime != 0L
    			// do the following check if we are on mobile network and wifi uploads aren't forced anyway
    			&& (AppUtils.isOnMobileNetwork() && AppPreferences.getInstance().isIntelligentUploads() && !AppPreferences.getInstance().isOnlyOnWifi())
    			// and if the last scan wasn't long enough ago
    			&& SystemClock.elapsedRealtime() - scanIntervalMs < lastScanTime 
    		) {
    		// don't scan yet
    		return;
    	}
    	
    	// The pending delayed scan is cancelled whether or not the upload starts below.
    	handler.removeCallbacks(scanRunnable);
    	// All conditions must hold. countPending() > 0 keeps an empty queue from starting the
    	// uploader.
    	if (PhotoUploaderApp.getInstance().authorized && PhotoUploaderApp.getInstance().isNetworkAllowed() 
    			&& PhotoUploaderApp.getInstance().serviceRunning 
    			&& PhotoUploaderApp.getInstance().activityVisible
    		    && PhotoUploaderApp.getInstance().isBatteryOk()
    			&& MediaFilesDatabase.getInstance().countPending() > 0) {
			PhotoUploaderApp.getInstance().startService(new Intent(getApplicationContext(), MediaUploaderIntentService.class));
		}
    }
    
    public void scheduleScan() {
    	// elapsedRealtime is monotonic, so changing the wall clock does not shift the throttle
    	// window.
    	PhotoUploaderApp.getInstance().lastScanTime = SystemClock.elapsedRealtime();
    	handler.removeCallbacks(scanRunnable);
    	// only re-schedule scan if intelligent uploads are enabled
    	if (AppPreferences.getInstance().isIntelligentUploads())
    		handler.postDelayed(scanRunnable, scanIntervalMs + 1000);
    }
    
    public Context getAppContext() {
    	return PhotoUploaderApp.getInstance().getApplicationContext();
    }
    
    public boolean isAuthorized() {
    	return PhotoUploaderApp.getInstance().authorized;
    }
    
    public boolean isServiceRunning() {
    	return PhotoUploaderApp.getInstance().serviceRunning;
    }
    
    public void refreshServiceRunning() {
    	PhotoUploaderApp.getInstance().serviceRunning = 
    			PhotoUploaderApp.getInstance().isObserverServiceRunning();
    }
    
    public boolean isActivityVisible() {
    	return PhotoUploaderApp.getInstance().activityVisible;
    }
    
    /**
     * With no active network this is false. Wi-Fi is allowed unless a specific SSID is set and
     * differs. Mobile/WiMAX is allowed only when wifi-only is off and roaming is allowed or
     * absent. Any other network type is false.
     */
    public boolean isNetworkAllowed() {
    	boolean result = false;
    	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    	if (activeNetInfo != null) {
    		boolean isConnected = activeNetInfo.isConnected();
    		boolean isWifi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    		boolean isMobile = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    		boolean isWimax = activeNetInfo.getType() == ConnectivityManager.TYPE_WIMAX;
    		boolean isRoaming = activeNetInfo.isRoaming();
    		
    		if (isConnected) {
    			if (isWifi) {
	    			// additional check if they specified a specific SSID
	    			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    			if (!AppUtils.isBlank(AppPreferences.getInstance().getSpecificWifi())) {
	    				// user specified an SSID
	    				if (AppPreferences.getInstance().getSpecificWifi().trim()
	    						.equalsIgnoreCase(wifiInfo.getSSID().replaceAll("(^\")|(\"$)", ""))) {
	    					result = true;
	    				}
	    			}
	    			else {
	    				result = true;
	    			}
	    		}
	    		else if ((isMobile || isWimax)
	    				// user has not chosen wifi-only uploads
	    				&& !AppPreferences.getInstance().isOnlyOnWifi()) {
	    			
	    			// user has elected to allow roaming uploads
	    			if (AppPreferences.getInstance().isUploadWhileRoaming()) {
	    				result = true;
	    			}
	    			// network is not roaming
	    			else if (!isRoaming) {
	    				result = true;
	    			}
	    			// network is roaming, but roaming is disallowed
	    			else {
	    				result = false;
	    			}
	    		}
    		}
    	}
    	return result;
    }
    
    public boolean isBatteryOk() {
        // The battery preference is stored as a string. A non-integer value throws
        // NumberFormatException.
        int minLevel = Integer.valueOf(AppPreferences.getInstance().getUploadBatteryLevel());
        boolean onlyCharging = AppPreferences.getInstance().isOnlyWhileCharging();
    	boolean batteryOk = false;
    	
    	if (minLevel == 0 && !onlyCharging) {
    		// No battery level set, return true
    		batteryOk = true;
    	}
    	else {
    		// Check battery status
	    	Intent iBatteryStatus = registerReceiver(null,
	    			new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    	int status = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
	    	int batLevel = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	    	int batMax = iBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
	    	
	    	boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING 
	    			|| status == BatteryManager.BATTERY_STATUS_FULL;
	    	
	    	// Example: level 45 on scale 100 is 45%, so with a minimum of 50 the level is not ok.
	    	// Level 120 on scale 200 is 60%, so it is ok.
	    	boolean levelOk = !((float) batLevel / batMax * 100f < minLevel);
	    	
	    	if (!onlyCharging || isCharging) {
	    		// A minimum of 0 or less skips the level check, so only-charging then needs just a
	    		// charging or full status.
	    		if (minLevel <= 0 || levelOk) {
	    			batteryOk = true;
	    		}
	    	}
    	}
    	
    	return batteryOk;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The instance must be set first, because every call below reaches the app through
        // getInstance().
        instance = this;
        // The database is copied before initSetup, which may start a scan of the media store.
        MediaFilesDatabase.getInstance().copyDatabaseIfMissing();
        initSetup();
        // The installation id is generated once and kept across launches.
        if (AppUtils.isBlank(StatisticsPrefs.getInstance().getInstallationId())) {
        	StatisticsPrefs.getInstance().setInstallationId(UUID.randomUUID().toString());
        }
        // The authorized flag is rebuilt from the stored account on every process start.
        authorized = CredentialStore.getInstance().hasAccount();
        serviceRunning = PhotoUploaderApp.getInstance().isObserverServiceRunning();
		ExternalStorageReceiver.updateStorageState();
    }
}
