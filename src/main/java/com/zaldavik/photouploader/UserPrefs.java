/*
 * Stores per-account settings in a private SharedPreferences file named from the package name,
 * _user_ and the current account name. getInstance compares the account from CredentialStore with
 * the one it last opened and reopens the file when they differ, so callers get the current
 * account's file. Stored values cover the chosen upload folder, folder name and id lists encoded
 * as JSON with Gson, and Drive quota figures with their refresh state.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class UserPrefs {
	
	private static final String TAG = UserPrefs.class.getSimpleName();
	
	private static final String prefsNamePrefix = PhotoUploaderApp.getInstance().getPackageName() + "_user_";
	private static UserPrefs instance;
	/**
	 * Static, recording which account the single instance was opened for; getInstance checks it on
	 * every call.
	 */
	private static String cachedAccountName;
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	
	private UserPrefs(Context context, String prefsFileName){
		prefs = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/** returns the preferences of the current account, reopening them when the account changed */
	public static synchronized UserPrefs getInstance(){
		// The comparison ignores case, so the same name in different case keeps the open file. A
		// null cache, as on the first call, forces a new instance.
		if(instance == null || cachedAccountName == null || ! cachedAccountName.equalsIgnoreCase(CredentialStore.getInstance().getAccountName())){
			// For account a@b, the file is the package name followed by _user_a@b.
			instance = new UserPrefs(PhotoUploaderApp.getInstance().getAppContext(), (prefsNamePrefix + CredentialStore.getInstance().getAccountName()));
			cachedAccountName = CredentialStore.getInstance().getAccountName();
		}
		return instance;
	}
	
	public synchronized void setFoldersListRefreshDate(long timestamp){
		editor.putLong("folders_list_refresh_date", timestamp);
		editor.commit();
	}
	
	public synchronized void setAccountName(String accountName){
		editor.putString("account_name", accountName);
		editor.commit();
	}
	
	/** list of folders wherein the 1st key is the folder name (best for UI), and the 2nd key is
	 * 			its corresponding google drive id. 
	 * 		note: this method removes all previous folder lists from local storage, and stores
	 * 			the specified folder lists */
	public synchronized void saveFolderLists(List<String> folderNames, List<String> folderIds){
		Gson gson = new Gson();
		// Both lists are written as JSON strings and committed together, so names and ids are
		// replaced in one step.
		editor.putString("folder_name_list", gson.toJson(folderNames));
		editor.putString("folder_id_list", gson.toJson(folderIds));
		editor.commit();
	}
	
	public synchronized void setAboutNeedsRefresh(boolean needsRefresh){
		editor.putBoolean("about_needs_refresh", needsRefresh);
		editor.commit();
	}
	
	public synchronized String getUploadFolderId(){
		return prefs.getString("upload_folder_id", null);
	}

	public synchronized void setAboutTotalQuota(long totalQuota){
		editor.putLong("about_total_quota", totalQuota);
		editor.commit();
	}
	
	public synchronized void setUploadFolderId(String uploadFolderId){
		editor.putString("upload_folder_id", uploadFolderId);
		editor.commit();
	}
	
	/**
	 * Returns the localized n/a text when no folder name is stored.
	 */
	public synchronized String getUploadFolderName(){
		return prefs.getString("upload_folder_name", 
				PhotoUploaderApp.getInstance().getAppContext().getString(R.string.na));
	}
	
	/**
	 * Adds to the stored value, starting from 0 when nothing is stored. Adding 10 to an empty
	 * entry stores 10, where getAboutUsedQuota would have read -1 before.
	 */
	public synchronized void addAboutUsedQuota(long usedQuota){
		long storedUsedQuota = prefs.getLong("about_used_quota", 0);
		editor.putLong("about_used_quota", (storedUsedQuota+usedQuota));
		editor.commit();
	}
	
	public synchronized void setUploadFolderName(String uploadFolderName){
		editor.putString("upload_folder_name", uploadFolderName);
		editor.commit();
	}
	
	public synchronized void clearUploadFolder(){
		editor.remove("upload_folder_id");
		editor.remove("upload_folder_name");
		editor.commit();
	}
	
	public synchronized void setAboutUsedQuota(long usedQuota){
		editor.putLong("about_used_quota", usedQuota);
		editor.commit();
	}
	
	public synchronized void setAboutRefreshDate(long refreshDate){
		editor.putLong("about_refresh_date", refreshDate);
		editor.commit();
	}
	
	public synchronized boolean hasUploadFolder(){
		// A stored but blank id counts as no folder, the same as a missing one.
		return ! AppUtils.isBlank(prefs.getString("upload_folder_id", null));
	}
	
	/** removes folder name and folder id list from local storage */
	public synchronized void clearFolderLists(){
		editor.remove("folder_name_list");
		editor.remove("folder_id_list");
		editor.commit();
	}
	
	/**
	 * Returns null when no list is stored, because Gson decodes a null JSON string to null.
	 */
	public synchronized List<String> getFolderNames(){
		Gson gson = new Gson();
		Type type = new FolderNameListType(this).getType();
		return gson.fromJson(prefs.getString("folder_name_list", null), type);
	}
	
	public synchronized List<String> getFolderIds(){
		Gson gson = new Gson();
		Type type = new FolderIdListType(this).getType();
		return gson.fromJson(prefs.getString("folder_id_list", null), type);
	}
	
	/**
	 * The quota and refresh getters below return -1 when the value was never stored.
	 */
	public synchronized long getFoldersListRefreshDate(){
		return prefs.getLong("folders_list_refresh_date", -1);
	}
	
	public synchronized long getAboutTotalQuota(){
		return prefs.getLong("about_total_quota", -1);
	}
	
	public synchronized long getAboutUsedQuota(){
		return prefs.getLong("about_used_quota", -1);
	}
	
	public synchronized long getAboutRefreshDate(){
		return prefs.getLong("about_refresh_date", -1);
	}
	
	public synchronized boolean getAboutNeedsRefresh(){
		// Defaults to true, so a newly opened account file asks for a quota refresh until
		// QuotaFetchTask sets this to false.
		return prefs.getBoolean("about_needs_refresh", true);
	}
	
}
