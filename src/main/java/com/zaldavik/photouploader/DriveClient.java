/*
 * Wraps Google Drive calls for one account: listing folders, uploading a file, creating a folder,
 * reading storage quota and touching a file. Every call first runs initDrive, which rebuilds the
 * shared static credential and Drive service for this instance's account, so the static service
 * always reflects the last instance to call it. The three calls that return a DriveResult use code
 * 101, 102 or 103 for success, 205 for a general I/O failure, 206 when Google Play services are
 * unavailable, or the HTTP status from a Drive JSON error.
 */
package com.zaldavik.photouploader;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class DriveClient {
	/**
	 * Shared by all instances; every Drive service built in initDrive reuses this transport and
	 * JSON factory.
	 */
	private static final GsonFactory jsonFactory = new GsonFactory();
	private static final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	
    /**
     * Static and replaced on each initDrive call, so these hold the service of the last initDrive
     * call, whichever instance made it.
     */
    private static GoogleAccountCredential credential = null;
	private static Drive drive = null;

	private String accountName;
	/**
	 * Taken from the application singleton at construction, so the credential is built on the
	 * application context rather than on an activity.
	 */
	private Context context = PhotoUploaderApp.getInstance().getApplicationContext();
    
    public DriveClient(String accountName) {
    	this.accountName = accountName;
    }
    
	private DriveResult initDrive() {
		credential = GoogleAccountCredential.usingOAuth2(this.context, Arrays.asList("https://www.googleapis.com/auth/drive"));
		credential.setSelectedAccountName(this.accountName);
		// The root URL can be overridden with the drive.root.url system property; without it the
		// library's default Drive endpoint is used.
		drive = new Drive.Builder(httpTransport, jsonFactory, credential)
				.setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
		
	    // Code 100 is below 200, so DriveResult marks it successful and callers carry on. Building
	    // the service makes no network call.
	    DriveResult driveResult = new DriveResult(100, null);
	    
	    return driveResult;
	}
	
	public DriveResult listFolders() {
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return driveResult;

	    ArrayList<File> results = new ArrayList<File>();
	    try
	    {
			// The query limits results to folders that are not in the trash.
			Drive.Files.List request = drive.files().list().setQ("mimeType = 'application/vnd.google-apps.folder' and trashed = false");
			
	    	// Pages until Drive returns no next-page token. Each response's token is copied into
	    	// the request, so the next execute fetches the following page.
	    	do {
	    		try {
					FileList apiResults = request.execute();
					results.addAll(apiResults.getItems());
					request.setPageToken(apiResults.getNextPageToken());
	    		} catch (IOException e) {
	    			request.setPageToken(null);
	    			
	    			// Left to the outer catch, which reports it as 206.
	    			if (e instanceof GooglePlayServicesAvailabilityIOException)
	    				throw e;
	    			// A Drive error reply carries its HTTP status, e.g. 404, which becomes the
	    			// result code; any other I/O error maps to 205.
	    			if (e instanceof GoogleJsonResponseException) {
	    				GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
	    				driveResult = new DriveResult(ex.getDetails().getCode(), ex.getDetails().getMessage());
	    			}
	    			else {
	    				driveResult = new DriveResult(205, e.getMessage());
	    			}
	    			
	    			return driveResult;
	    		}
	    	} 
	    	while (request.getPageToken() != null && request.getPageToken().length() > 0);
			
	    	// Code 103 with every collected folder; the list is empty if the account has no
	    	// folders.
	    	driveResult = new DriveResult(103, null);
	    	driveResult.setFiles(results);
	    } catch (GooglePlayServicesAvailabilityIOException avail) {
	        avail.printStackTrace();
	        driveResult = new DriveResult(206, avail.getMessage());
	    } catch (IOException e) {
	    	// Reached when building the list request throws before the paging loop; the error
	    	// mapping matches the inner catch.
	    	if (e instanceof GoogleJsonResponseException) {
	    		GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
	    		driveResult = new DriveResult(ex.getDetails().getCode(), ex.getDetails().getMessage());
	    	}
	    	else {
	    		driveResult = new DriveResult(205, e.getMessage());
	    	}
	    }
	    
	    return driveResult;
	}
	
	public DriveResult uploadFile(UploadItem item, String folderId) {
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return driveResult;
		
		// The Drive title is the file name, and the modified date is the file's current
		// last-modified time on disk, in RFC 3339 form.
		File body = new File();
		body.setTitle(item.getName());
		body.setMimeType(item.getMimeType());
		DateTime date = DateTime.parseRfc3339(item.getModifiedDate());
		body.setModifiedDate(date);

		// Without a folder id no parent is set, so Drive places the file in the root.
		if (!AppUtils.isBlank(folderId))
			body.setParents(Arrays.asList(new ParentReference().setId(folderId)));

		java.io.File path = new java.io.File(item.getPath());
		FileContent mediaContent = new FileContent(item.getMimeType(), path);
		
		try {
			// 4*1024*1024 = 4,194,304 bytes. The media uploader sends the file in pieces of this
			// size, which the library requires to be a multiple of 256 KiB; here that is 16 of
			// them.
			int chunkSize = 4*1024*1024;
			
			// Set before the call, so a successful execute yields code 102 carrying the new file's
			// id.
			driveResult = new DriveResult(102, null);
			Drive.Files.Insert uploader = drive.files().insert(body, mediaContent);
			uploader.getMediaHttpUploader().setChunkSize(chunkSize);
			File result = uploader.execute();
			
			driveResult.setId(result.getId());
		} catch (GooglePlayServicesAvailabilityIOException avail) {
			avail.printStackTrace();
			driveResult = new DriveResult(206, avail.getMessage());
		} catch (IOException e) {
	    	if (e instanceof GoogleJsonResponseException) {
	    		GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
	    		driveResult = new DriveResult(ex.getDetails().getCode(), ex.getDetails().getMessage());
	    	}
	    	else {
	    		driveResult = new DriveResult(205, e.getMessage());
	    	}
		}
		
		return driveResult;
	}
	
    public DriveResult createFolder(String title) {
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return driveResult;
			
		// No parent is set, so the folder is created at the top level of the account's Drive;
		// success gives code 101 with the new folder id.
		File body = new File();
		body.setTitle(title);
		body.setMimeType("application/vnd.google-apps.folder");
		
		try {
			driveResult = new DriveResult(101, null);
			Drive.Files.Insert uploader = drive.files().insert(body);
			File result = uploader.execute();

			driveResult.setId(result.getId());
		} catch (GooglePlayServicesAvailabilityIOException avail) {
			avail.printStackTrace();
			driveResult = new DriveResult(206, avail.getMessage());
		} catch (IOException e) {
	    	if (e instanceof GoogleJsonResponseException) {
	    		GoogleJsonResponseException ex = (GoogleJsonResponseException) e;
	    		driveResult = new DriveResult(ex.getDetails().getCode(), ex.getDetails().getMessage());
	    	}
	    	else {
	    		driveResult = new DriveResult(205, e.getMessage());
	    	}
		}
		
		return driveResult;
    }
    
    /**
     * Returns null when the request fails, dropping the I/O error; QuotaTask skips its updates on
     * null.
     */
    public QuotaInfo fetchAbout() {
    	QuotaInfo quotaInfo = null;
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return quotaInfo;

		try {
			About about = drive.about().get().execute();
			quotaInfo = new QuotaInfo(about);
		} catch (IOException e) {
		}
		
		return quotaInfo;
    }
    
    /**
     * Updates the file's modified time on Drive; returns false only when that request throws.
     */
    public boolean touchFile(String id) {
		boolean success = true;
		
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return success;

		try {
			drive.files().touch(id).execute();
		} catch (IOException e) {
			success = false;
		}
		return success;
    }
    
    /**
     * Same request as fetchAbout, but an I/O failure reaches the caller instead of becoming null.
     */
    public QuotaInfo getAbout() throws IOException {		
		QuotaInfo quotaInfo = null;
		
		DriveResult driveResult = initDrive();
		if (!driveResult.success)
			return quotaInfo;		
		
		About about = drive.about().get().execute();
		quotaInfo = new QuotaInfo(about);
		
		return quotaInfo;
	}
}
