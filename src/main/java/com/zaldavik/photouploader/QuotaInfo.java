/*
 * Holds Drive storage quota in bytes, copied from a Drive About reply, and formats the used and
 * total sizes with the platform's localized size formatter.
 */
package com.zaldavik.photouploader;

import android.text.format.Formatter;

import com.google.api.services.drive.model.About;

public class QuotaInfo {
	public long quotaTotal;
	public long quotaUsed;
	
	/**
	 * Leaves both values at 0.
	 */
	public QuotaInfo() {}
	
	public QuotaInfo(About about) {
		this.quotaTotal = about.getQuotaBytesTotal();
		this.quotaUsed = about.getQuotaBytesUsed();
	}
	
	public String formatUsed() {
		return Formatter.formatFileSize(PhotoUploaderApp.getInstance().getAppContext(), this.quotaUsed);
	}
	
	public String formatTotal() {
		return Formatter.formatFileSize(PhotoUploaderApp.getInstance().getAppContext(), this.quotaTotal);
	}
}
