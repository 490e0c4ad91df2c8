/*
 * Describes one file to upload: path, name, MIME type, size, upload date and time, and retry
 * count. The full constructor reads the name, extension, size and modified time from the file on
 * disk at that moment.
 */
package com.zaldavik.photouploader;

import java.io.File;

public class UploadItem {
	private String name;
	private String path;
	private String extension;
	private String mimeType;
	private String uploadDate;
	private String uploadTime;
	
	private long size;
	private long modifiedTime;
	
	private int retries;

	public UploadItem() {
		
	}
	
	public UploadItem(String path, String mimeType, String uploadDate, String uploadTime, int retries) {
		File file = new File(path);
		
		this.path = path;
		this.name = file.getName();
		this.extension = AppUtils.getFileExtension(this.path);
		this.mimeType = mimeType;
		this.uploadDate = uploadDate;
		this.uploadTime = uploadTime;
		// For a missing file, File.length and lastModified return 0, so the item then has size 0.
		this.size = file.length();
		this.modifiedTime = file.lastModified();
		this.retries = retries;
	}
	
	public void detectMimeType() {
		this.mimeType = AppUtils.getMimeTypeOfPath(this.path);
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public long refreshSize()
	{
		this.size = new File(this.path).length();
		return this.size;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public String getUploadDate() {
		return this.uploadDate;
	}
	
	public long getSize() {
		return this.size;
	}
	
	public int getRetries() {
		return this.retries;
	}
	
	/**
	 * Reads the disk again on each call instead of using modifiedTime, and formats the value as
	 * RFC 3339 for Drive metadata.
	 */
	public String getModifiedDate() {
		return AppUtils.formatRfc3339(new File(this.path).lastModified());
	}
}
