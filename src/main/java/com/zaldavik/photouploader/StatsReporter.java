/*
 * Gathers device details, app settings, usage counters and stored exception entries into one JSON
 * object and posts it as a single form field over HTTP. sendStats does all of the work: it reads
 * AppPreferences, UserPrefs and StatisticsPrefs at call time, builds the JSON, then sends it in
 * one blocking request. getDensityBucket uses the context captured at construction to label the
 * screen density.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {

	/**
	 * Read when the reporter is constructed. PhotoUploaderApp must already have run onCreate,
	 * because getInstance returns null before that and this line would then throw.
	 */
	private Context context = PhotoUploaderApp.getInstance().getAppContext();
	
	/**
	 * Only exact matches to the listed density constants get a bucket name. A screen reporting 400
	 * dpi matches no case and is reported as unknown.
	 */
	private String getDensityBucket() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		String bucket = "";
		
        switch(metrics.densityDpi){
        case DisplayMetrics.DENSITY_LOW:
        	bucket = "ldpi";
        	break;
        case DisplayMetrics.DENSITY_MEDIUM:
        	bucket = "mdpi";
        	break;
        case DisplayMetrics.DENSITY_HIGH:
        	bucket = "hdpi";
        	break;
        case DisplayMetrics.DENSITY_XHIGH:
        	bucket = "xhdpi";
        	break;
        case DisplayMetrics.DENSITY_TV:
        	bucket = "tv";
        	break;
        case DisplayMetrics.DENSITY_XXHIGH:
        	bucket = "xxhdpi";
        	break;
        default:
        	bucket = "unknown";
        }
		
		return bucket;
	}
	
	public void sendStats() { 
		JSONObject json = new JSONObject();
		// One try block wraps every put, so a JSONException stops the remaining puts. The object
		// built so far is still posted below.
		try {
			// system info
			json.put("sys_unique_id", StatisticsPrefs.getInstance().getInstallationId());
			json.put("sys_handset_model", Build.MODEL);
			json.put("sys_handset_manufacturer", Build.MANUFACTURER);
			json.put("sys_handset_screen_density", getDensityBucket());
			json.put("sys_android_version", Build.VERSION.SDK_INT);
			// getDisplayCountry and getDisplayLanguage return localized, human-readable names, not
			// ISO codes.
			json.put("sys_country", context.getResources().getConfiguration().locale.getDisplayCountry());
			json.put("sys_language", 
			        context.getResources().getConfiguration().locale.getDisplayLanguage());

			// app config info
			try {
				// If the package lookup fails, the exception is swallowed and app_version is
				// simply absent from the payload.
				json.put("app_version", context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}
			json.put("app_install_date", AppPreferences.getInstance().getInstallDate());
			json.put("app_uploaded_num_files", AppPreferences.getInstance().getTotalFilesUploaded());
			json.put("app_uploaded_size_files", AppPreferences.getInstance().getTotalSizeUploaded());
			json.put("app_drive_space_used", UserPrefs.getInstance().getAboutUsedQuota());
			json.put("app_drive_space_total", UserPrefs.getInstance().getAboutTotalQuota());
			
			// activity info
			json.put("stat_times_switch_user", StatisticsPrefs.getInstance().getSwitchedUserTimes());
			json.put("stat_times_reauth", StatisticsPrefs.getInstance().getReauthTimes());
			
			json.put("stat_times_manage_folders", StatisticsPrefs.getInstance().getManageFoldersTimes());
			json.put("stat_times_new_folder", StatisticsPrefs.getInstance().getNewFolderTimes());
			json.put("stat_times_unset_folder", StatisticsPrefs.getInstance().getUnsetFolderTimes());
			json.put("stat_times_refresh_folders", StatisticsPrefs.getInstance().getRefreshFoldersTimes());
			 
			json.put("stat_times_donate_menu", StatisticsPrefs.getInstance().getDonateMenuTimes());
			json.put("stat_times_donate_statusbar", StatisticsPrefs.getInstance().getDonateStatusbarTimes());
			json.put("stat_times_donate_usd", StatisticsPrefs.getInstance().getDonateUsdTimes());
			json.put("stat_times_donate_cad", StatisticsPrefs.getInstance().getDonateCadTimes());
			json.put("stat_times_donate_google_play", StatisticsPrefs.getInstance().getDonateGooglePlayTimes());
			
			json.put("stat_times_settings", StatisticsPrefs.getInstance().getSettingsTimes());
			json.put("stat_times_mass_upload", StatisticsPrefs.getInstance().getMassUploadTimes());
			json.put("stat_times_cancel_queue", StatisticsPrefs.getInstance().getCancelQueueTimes());
			json.put("stat_times_drive_space_statusbar", StatisticsPrefs.getInstance().getDriveSpaceStatusbarTimes());
			json.put("stat_times_run", StatisticsPrefs.getInstance().getRunTimes());
			
			// settings/prefs info
			json.put("pref_observe_pictures", AppPreferences.getInstance().isObservePictures());
			json.put("pref_observe_videos", AppPreferences.getInstance().isObserveVideos());
			json.put("pref_upload_only_camera_pics", AppPreferences.getInstance().isOnlyCameraPics());
			json.put("pref_upload_only_wifi", AppPreferences.getInstance().isOnlyOnWifi());
			json.put("pref_upload_only_specific_wifi", AppPreferences.getInstance().getSpecificWifi());
			json.put("pref_upload_roaming", AppPreferences.getInstance().isUploadWhileRoaming());
			json.put("pref_upload_battery_level", AppPreferences.getInstance().getUploadBatteryLevel());
			json.put("pref_upload_batch_upload", AppPreferences.getInstance().getBatchUpload());
			json.put("pref_upload_intelligent_uploads", AppPreferences.getInstance().isIntelligentUploads());
			json.put("pref_upload_only_while_charging", AppPreferences.getInstance().isOnlyWhileCharging());
			json.put("pref_dark_icon", AppPreferences.getInstance().isDarkIconEnabled());
			json.put("pref_blank_icon", AppPreferences.getInstance().isBlankIconEnabled());

			// exception info
			for(Map.Entry<String, ?> entry : StatisticsPrefs.getInstance().getAllStats().entrySet()){
			    if (entry.getKey().contains("exception")) {
			    	json.put(entry.getKey(), entry.getValue());
			    }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This does blocking network I/O, so callers need a background thread. The response is
		// ignored and failures are only printed. Shutting the client down closes its connection.
		HttpClient httpClient = new DefaultHttpClient(); 
		// The endpoint can be overridden with the stats.url system property. The literal is used
		// only when that property is unset.
		HttpPost httpPost = new HttpPost(System.getProperty("stats.url", "http://www.stats.example/app/savestats.php"));
		try { 
		    List nameValuePairs = new ArrayList(1);
		    // The whole JSON travels as the one form field jsonDataPayload, form-encoded as UTF-8.
		    nameValuePairs.add(new BasicNameValuePair("jsonDataPayload", json.toString()));
		    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		    httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs after a successful request and after either caught exception. A new client is
			// created on every call, so each call releases its own connection manager.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
