/*
 * Holds the outcome of a Drive call: status code, message, success flag, and a new file id or
 * folder list. Codes of 200 and above are failures, and some of them bump a stored counter.
 */
package com.zaldavik.photouploader;

import com.google.api.services.drive.model.File;

import java.util.ArrayList;

public class DriveResult {
	public String id;
	public int code;
	public String message;
	public boolean success;
	private ArrayList<File> files;
	
	public DriveResult(int code, String message) {
		applyStatus(code, message);
	}
	
	private void applyStatus(int code, String message) {
		this.code = code;
		this.message = message;
		this.success = true;
		
		// Any message containing 401 is rewritten to code 401 with fixed text, but success below
		// follows the code passed in. For example, (205, "...401...") ends as code 401, failed,
		// and counted.
		if (this.message != null && this.message.indexOf("401") > -1) {
			this.code = 401;
			this.message = "Invalid Credentials";
		}
				
		// Codes from 200 upwards are failures
		if (code >= 200) {
			this.success = false;
			
			if ((this.code > 200 && this.code < 207) || this.code == 400 || this.code == 401 || this.code == 404 || this.code == 500)
				StatisticsPrefs.getInstance().incrementExceptionCount(this.code);
		}
	}
	
	public ArrayList<File> getFiles() {
		return this.files;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}
}
