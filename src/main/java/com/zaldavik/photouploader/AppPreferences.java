/*
 * Keeps user settings and upload counters in the default SharedPreferences through one lazily
 * created instance built from the application context. Each getter reads one key with a fixed
 * default, and each setter writes one key and commits synchronously before returning. The methods
 * ending in Key return the raw key strings, so callers can compare preference-change keys with the
 * same literals read here. All instance methods are synchronized on the one instance, so
 * read-modify-write steps such as the counters do not interleave between threads.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private static AppPreferences instance;

    private SharedPreferences prefs;
    /**
     * One editor is created once and reused for every write; each setter puts its value and then
     * calls commit, which writes to disk before returning.
     */
    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * PhotoUploaderApp's instance must already exist, because the preferences are opened from its
     * application context.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(PhotoUploaderApp.getInstance()
                    .getAppContext());
        }
        return instance;
    }

    /**
     * Stored and returned as text with "0" as the default, so callers parse the number themselves.
     */
    public synchronized String getUploadBatteryLevel(){
        return prefs.getString("upload_battery_level", "0");
    }

    public synchronized String getBatchUpload() {
        return prefs.getString("upload_batch_upload", "0");
    }

    public synchronized String getBatchUploadKey() {
        return "upload_batch_upload";
    }

    public synchronized boolean isIntelligentUploads() {
        return prefs.getBoolean("upload_intelligent_uploads", false);
    }

    public synchronized boolean isOnlyWhileCharging() {
        return prefs.getBoolean("upload_only_while_charging", false);
    }

    public synchronized String getOnlyWhileChargingKey() {
        return "upload_only_while_charging";
    }

    public synchronized boolean isDarkIconEnabled() {
        return prefs.getBoolean("use_dark_icon", false);
    }

    public synchronized String getDarkIconKey() {
        return "use_dark_icon";
    }

    public synchronized boolean isBlankIconEnabled() {
        return prefs.getBoolean("use_blank_icon", false);
    }

    public synchronized String getBlankIconKey() {
        return "use_blank_icon";
    }

    public synchronized void setPrefsVersion(int newVersion) {
        editor.putInt("prefs_version", newVersion);
        editor.commit();
    }

    /**
     * Read, add and write all happen under the instance lock, so concurrent calls both count: a
     * stored 1000 plus a size of 500 commits 1500.
     */
    public synchronized void addUploadedSize(long size) {
        long totalSize = prefs.getLong("total_size_uploaded", 0);
        totalSize += size;
        editor.putLong("total_size_uploaded", totalSize);
        editor.commit();
    }

    /**
     * The flag must not be null, since putBoolean takes a primitive and unboxing a null Boolean
     * throws NullPointerException.
     */
    public synchronized void setFirstTimeRunning(Boolean flag) {
        editor.putBoolean("first_time_running", flag);
        editor.commit();
    }


    public synchronized void setInstallDate(String installDate) {
        editor.putString("install_date", installDate);
        editor.commit();
    }

    public synchronized void setScannedDatabase(boolean scannedDatabase) {
        editor.putBoolean("scanned_database", scannedDatabase);
        editor.commit();
    }

    /**
     * Reads prefs through the static instance rather than this; both are the same object once
     * getInstance has run.
     */
    public synchronized SharedPreferences getPreferences() {
        return instance.prefs;
    }

    public synchronized void setServiceStartedByUser(Boolean started) {
        editor.putBoolean("was_service_started_by_user", started);
        editor.commit();
    }

    public synchronized void setLastFileName(String lastFileName) {
        editor.putString("last_file_uploaded_name", lastFileName);
        editor.commit();
    }

    public synchronized void setLastFileSize(String lastFileSize) {
        editor.putString("last_file_uploaded_size", lastFileSize);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reads as a first run until setFirstTimeRunning(false)
     * is committed.
     */
    public synchronized boolean isFirstTimeRunning() {
        return prefs.getBoolean("first_time_running", true);
    }

    public synchronized Boolean wasServiceStartedByUser() {
        return prefs.getBoolean("was_service_started_by_user", false);
    }

    public synchronized void setLastFileDateTime(String dateTime) {
        editor.putString("last_file_uploaded_datetime", dateTime);
        editor.commit();
    }

    public synchronized int getTotalFilesUploaded() {
        return prefs.getInt("total_files_uploaded", 0);
    }

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    public synchronized void incrementFilesUploaded() {
        int value = prefs.getInt("total_files_uploaded", 0) + 1;
        editor.putInt("total_files_uploaded", value);
        editor.commit();
    }

    public synchronized long getTotalSizeUploaded() {
        return prefs.getLong("total_size_uploaded", 0);
    }

    public synchronized String getTotalFilesKey() {
        return "total_files_uploaded";
    }

    /**
     * Returns null when no install date was ever set, unlike the last-file getters below, which
     * default to an empty string.
     */
    public synchronized String getInstallDate() {
        return prefs.getString("install_date", null);
    }

    public synchronized String getLastFileName() {
        return prefs.getString("last_file_uploaded_name", "");
    }

    public synchronized String getLastFileSize() {
        return prefs.getString("last_file_uploaded_size", "");
    }

    public synchronized String getLastFileDateTime() {
        return prefs.getString("last_file_uploaded_datetime", "");
	}

    /**
     * Returns 1 when setPrefsVersion has never been called.
     */
    public synchronized int getPrefsVersion() {
        return prefs.getInt("prefs_version", 1);
    }

    public synchronized boolean isDatabaseScanned() {
        return prefs.getBoolean("scanned_database", false);
    }

    /**
     * Pictures and videos are both observed by default.
     */
    public synchronized boolean isObservePictures() {
        return prefs.getBoolean("observe_pictures", true);
    }

    public synchronized String getObservePicturesKey() {
        return "observe_pictures";
    }

    public synchronized boolean isObserveVideos() {
        return prefs.getBoolean("observe_videos", true);
    }

    public synchronized String getObserveVideosKey() {
        return "observe_videos";
    }

    public synchronized boolean isOnlyCameraPics() {
        return prefs.getBoolean("upload_only_camera_pics", false);
    }

    public synchronized String getOnlyCameraPicsKey() {
        return "upload_only_camera_pics";
    }

    /**
     * Defaults to true, so uploads are limited to wifi until the user turns this off.
     */
    public synchronized boolean isOnlyOnWifi() {
        return prefs.getBoolean("upload_only_on_wifi", true);
    }

    public synchronized String getOnlyOnWifiKey() {
        return "upload_only_on_wifi";
    }

    /**
     * Returns null when no specific network has been chosen.
     */
    public synchronized String getSpecificWifi() {
        return prefs.getString("upload_only_on_specific_wifi", null);
    }

    public synchronized String getSpecificWifiKey() {
        return "upload_only_on_specific_wifi";
    }

    public synchronized boolean isUploadWhileRoaming() {
        return prefs.getBoolean("upload_while_roaming", false);
    }

    public synchronized String getUploadWhileRoamingKey() {
        return "upload_while_roaming";
    }
}
