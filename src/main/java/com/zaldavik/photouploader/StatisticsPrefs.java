/*
 * Keeps usage counters in a private SharedPreferences file, through one lazily created instance.
 * Each counter is a long under its own key. A getter reads it with 0 as the default. An increment
 * reads the stored value, puts that value plus one through the single shared editor, and commits.
 * Besides counters, the file stores a refresh date and an installation id, and getAllStats exposes
 * every stored entry.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class StatisticsPrefs {

	private static final String TAG = StatisticsPrefs.class.getSimpleName();

	/**
	 * Evaluated at class initialization, so PhotoUploaderApp must already return its instance
	 * before this class is first touched. The file name is the package name followed by
	 * _statistics.
	 */
	private static final String statsPrefsName = PhotoUploaderApp.getInstance().getPackageName() + "_statistics";
	private static StatisticsPrefs instance;

	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and reused by every setter, so all writes in this class go
	 * through this one editor.
	 */
	private SharedPreferences.Editor editor;

	private StatisticsPrefs(Context context, String prefsFileName){
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Synchronized on the class so two threads cannot both see null and build two instances. It is
	 * opened with the app context from PhotoUploaderApp.
	 */
	public static synchronized StatisticsPrefs getInstance(){
		if(instance == null){
			instance = new StatisticsPrefs(PhotoUploaderApp.getInstance().getAppContext(), statsPrefsName);
		}
		return instance;
	}

	/**
	 * A counter that was never incremented reads as 0.
	 */
	public synchronized long getSettingsTimes(){
		return prefs.getLong("stats_times_settings", 0);
	}

	/**
	 * Reading, putting and committing all happen under the instance lock, so two synchronized
	 * increments cannot both read the same value. For example, a stored 4 becomes 5, and a second
	 * call makes it 6.
	 */
	public synchronized void incrementSettingsTimes(){
		long times = prefs.getLong("stats_times_settings", 0);
		editor.putLong("stats_times_settings", times+1);
		editor.commit();
	}

	public synchronized long getMassUploadTimes(){
		return prefs.getLong("stats_times_mass_upload", 0);
	}

	public synchronized void incrementMassUploadTimes(){
		long times = prefs.getLong("stats_times_mass_upload", 0);
		editor.putLong("stats_times_mass_upload", times+1);
		editor.commit();
	}

	public synchronized long getCancelQueueTimes(){
		return prefs.getLong("stats_times_cancel_queue", 0);
	}

	public synchronized void incrementCancelQueueTimes(){
		long times = prefs.getLong("stats_times_cancel_queue", 0);
		editor.putLong("stats_times_cancel_queue", times+1);
		editor.commit();
	}

	/**
	 * QuotaRefreshClickListener increments this on every click, whether or not a quota fetch was
	 * started.
	 */
	public synchronized long getDriveSpaceStatusbarTimes(){
		return prefs.getLong("stats_times_drive_space_statusbar", 0);
	}

	public synchronized void incrementDriveSpaceStatusbarTimes(){
		long times = prefs.getLong("stats_times_drive_space_statusbar", 0);
		editor.putLong("stats_times_drive_space_statusbar", times+1);
		editor.commit();
	}

	public synchronized long getRunTimes(){
		return prefs.getLong("stats_times_run", 0);
	}

	public synchronized void incrementRunTimes(){
		long times = prefs.getLong("stats_times_run", 0);
		editor.putLong("stats_times_run", times+1);
		editor.commit();
	}

	/**
	 * The key is built from the type number. Type 7 counts under exception_7, so each type keeps
	 * its own counter starting from 0.
	 */
	public synchronized void incrementExceptionCount(int exceptionType){
		long times = prefs.getLong("exception_" + exceptionType, 0);
		editor.putLong("exception_" + exceptionType, times+1);
	}

	public synchronized void setRefreshDate(long timestamp){
		editor.putLong("stats_refresh_date", timestamp);
		editor.commit();
	}

	public synchronized void setInstallationId(String uniqueId){
		editor.putString("unique_installation_id", uniqueId);
		editor.commit();
	}

	/** return a map where the key is a stats preference key name, and the value corresponds to
	 * 			the value specified */
	public synchronized Map<String, ?> getAllStats(){
		// The map includes the installation id and the refresh date alongside the counters, since
		// it holds every entry of the file.
		return prefs.getAll();
	}

	/**
	 * Returns null until setInstallationId has stored an id.
	 */
	public synchronized String getInstallationId(){
		return prefs.getString("unique_installation_id", null);
	}

	/**
	 * 0 means no refresh date has been stored.
	 */
	public synchronized long getRefreshDate(){
		return prefs.getLong("stats_refresh_date", 0);
	}

	public synchronized long getSwitchedUserTimes(){
		return prefs.getLong("stats_times_switched_user", 0);
	}

	public synchronized void incrementSwitchedUserTimes(){
		long times = prefs.getLong("stats_times_switched_user", 0);
		editor.putLong("stats_times_switched_user", times+1);
		editor.commit();
	}

	public synchronized long getReauthTimes(){
		return prefs.getLong("stats_times_reauth", 0);
	}

	public synchronized void incrementReauthTimes(){
		long times = prefs.getLong("stats_times_reauth", 0);
		editor.putLong("stats_times_reauth", times+1);
		editor.commit();
	}

	/**
	 * Each getter and its increment repeat the same key literal. Renaming a key means changing
	 * both, or the getter will read a fresh counter at 0.
	 */
	public synchronized long getManageFoldersTimes(){
		return prefs.getLong("stats_times_manage_folders", 0);
	}

	public synchronized void incrementManageFoldersTimes(){
		long times = prefs.getLong("stats_times_manage_folders", 0);
		editor.putLong("stats_times_manage_folders", times+1);
		editor.commit();
	}

	public synchronized long getNewFolderTimes(){
		return prefs.getLong("stats_times_new_folder", 0);
	}

	public synchronized void incrementNewFolderTimes(){
		long times = prefs.getLong("stats_times_new_folder", 0);
		editor.putLong("stats_times_new_folder", times+1);
		editor.commit();
	}

	public synchronized long getUnsetFolderTimes(){
		return prefs.getLong("stats_times_unset_folder", 0);
	}

	public void incrementUnsetFolderTimes(){
		long times = prefs.getLong("stats_times_unset_folder", 0);
		editor.putLong("stats_times_unset_folder", times+1);
		editor.commit();
	}

	public synchronized long getRefreshFoldersTimes(){
		return prefs.getLong("stats_times_refresh_folders", 0);
	}

	public synchronized void incrementRefreshFoldersTimes(){
		long times = prefs.getLong("stats_times_refresh_folders", 0);
		editor.putLong("stats_times_refresh_folders", times+1);
		editor.commit();
	}

	public synchronized long getDonateMenuTimes(){
		return prefs.getLong("stats_times_donate_menu", 0);
	}

	public synchronized void incrementDonateMenuTimes(){
		long times = prefs.getLong("stats_times_donate_menu", 0);
		editor.putLong("stats_times_donate_menu", times+1);
		editor.commit();
	}

	public synchronized long getDonateStatusbarTimes(){
		return prefs.getLong("stats_times_donate_statusbar", 0);
	}

	/**
	 * Both DonateClickListener and DonateStatusBarClickListener call this, so the count covers
	 * clicks from either one.
	 */
	public synchronized void incrementDonateStatusbarTimes(){
		long times = prefs.getLong("stats_times_donate_statusbar", 0);
		editor.putLong("stats_times_donate_statusbar", times+1);
		editor.commit();
	}

	public synchronized long getDonateCadTimes(){
		return prefs.getLong("stats_times_donate_cad", 0);
	}

	public synchronized void incrementDonateCadTimes(){
		long times = prefs.getLong("stats_times_donate_cad", 0);
		editor.putLong("stats_times_donate_cad", times+1);
		editor.commit();
	}

	public synchronized long getDonateUsdTimes(){
		return prefs.getLong("stats_times_donate_usd", 0);
	}

	public synchronized void incrementDonateUsdTimes(){
		long times = prefs.getLong("stats_times_donate_usd", 0);
		editor.putLong("stats_times_donate_usd", times+1);
		editor.commit();
	}

	/**
	 * Same read, add-one and commit pattern as the other counters, with its own key.
	 */
	public synchronized long getDonateGooglePlayTimes(){
		return prefs.getLong("stats_times_donate_google_play", 0);
	}

	public synchronized void incrementDonateGooglePlayTimes(){
		long times = prefs.getLong("stats_times_donate_google_play", 0);
		editor.putLong("stats_times_donate_google_play", times+1);
		editor.commit();
	}

}
