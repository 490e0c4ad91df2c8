/*
 * Uploads one queued file to Drive after a series of checks, then records the outcome. Each check
 * that rejects the file returns 300, and most of them also remove the file from the media database
 * so it is not tried again. An accepted file goes to the configured upload folder. On success the
 * upload is saved and the last-file and quota preferences are updated; on failure the Drive code
 * decides whether to sign out, leave the file for later, or touch the folder.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.text.format.Formatter;

public class UploadManager {
	private static final String tag = UploadManager.class.getSimpleName();

	private static UploadManager instance = null;
	
	private Context context;

	private UploadManager(Context context) {
		this.context = context;
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager(PhotoUploaderApp.getInstance().getAppContext());
		}
		return instance;
	}

	/**
	 * Synchronized, so on this singleton only one upload runs at a time.
	 */
	public synchronized int uploadItem(UploadItem item) {
		String fileName = item.getName();
		String filePath = item.getPath();
		String mimeType = item.getMimeType();
		String uploadDate = item.getUploadDate();
		long fileSize = item.getSize();
		int retries = item.getRetries();

		// 300 means the item was skipped without any Drive call.
		int responseCode = 300;
		
		// Only items with an empty upload date, not yet uploaded, get past this check.
		if (!uploadDate.equals(""))
			return responseCode;
		
		if (AppPreferences.getInstance().isOnlyCameraPics() && !AppUtils.isCameraFolder(filePath)) {
			MediaFilesDatabase.getInstance().removeFile(filePath);
			return responseCode;
		}
		
		if (AppUtils.isBlank(mimeType)) {
			item.setMimeType(AppUtils.getMimeTypeOfUrl(filePath)); // Fall back to a MIME type guessed from the path
			if (AppUtils.isBlank(item.getMimeType())) {
				MediaFilesDatabase.getInstance().removeFile(filePath);
				return responseCode;
			}
		}

		if (!AppUtils.canReadFile(filePath)) {
			MediaFilesDatabase.getInstance().removeFile(filePath);
			return responseCode;
		}
		
		if (!AppUtils.isFileNonEmpty(filePath)) {
			MediaFilesDatabase.getInstance().removeFile(filePath);
			return responseCode;
		}
		
		// With 10 or more recorded retries, the file is dropped from the queue.
		if (retries >= 10) {
			MediaFilesDatabase.getInstance().removeFile(filePath);
			return responseCode;
		}
		
		// An already uploaded file returns without removal, keeping its record.
		if (MediaFilesDatabase.getInstance().isUploaded(filePath)) {
			return responseCode;
		}
		
		if (fileSize > 10*1024*1024*1024L) {
			MediaFilesDatabase.getInstance().removeFile(filePath);
			return responseCode;
		}

		String driveAccountName = CredentialStore.getInstance().getAccountName();

		// Get upload folder
		String uploadFolderId = UserPrefs.getInstance().getUploadFolderId();

		DriveClient drive = new DriveClient(driveAccountName);
		DriveResult driveResult = drive.uploadFile(item, uploadFolderId);

		// 401 and 403 clear the account and ask the user to sign in again. 206 is left for a later
		// attempt. 400 and 404 touch the upload folder.
		if (!driveResult.success) {
			switch (driveResult.code) {
				case 401:
				case 403:
					CredentialStore.getInstance().clearAccount();
					PhotoUploaderApp.getInstance().setAuthorized(false);
					NotificationHelper.getInstance().notifyAuth();
				break;
				case 206:
				break;
				case 404:
				case 400:
					drive.touchFile(UserPrefs.getInstance().getUploadFolderId());
				break;
			}
		}
		else {
			MediaFilesDatabase.getInstance().saveFile(item, AppUtils.currentDate(), AppUtils.currentTime());
			
			AppPreferences.getInstance().setLastFileName(fileName);
			AppPreferences.getInstance().setLastFileSize(Formatter.formatFileSize(context, fileSize));
			AppPreferences.getInstance().setLastFileDateTime(AppUtils.currentDate() + " " + 
					AppUtils.formatTimeLowercase(AppUtils.currentTime()));
			AppPreferences.getInstance().incrementFilesUploaded();
			AppPreferences.getInstance().addUploadedSize(fileSize);

			UserPrefs.getInstance().addAboutUsedQuota(fileSize);
		}
		
		// On success this is 102; otherwise it is the failure code, e.g. 401 after the account has
		// been cleared.
		responseCode = driveResult.code;
		
		return responseCode;
	}
}
