/*
 * Running totals and file lists for a mass upload, filled by the file scan and the quota task and
 * read by the screen and the upload thread. Each map goes from file path to MIME type;
 * pendingFiles is what MassUploadThread inserts into the database for upload.
 */
package com.zaldavik.photouploader;

import java.util.HashMap;

class MassUploadStats {
    final MassUploadActivity activity;
    
    public long pictureCount;
    public long pictureSize;
    public long videoCount;
    public long videoSize;
    public long totalBytes;
    public long freeBytes;
    public HashMap<String, String> pictureFiles;
    public HashMap<String, String> videoFiles;
    public HashMap<String, String> pendingFiles;

    public MassUploadStats(MassUploadActivity activity) {
        this.activity = activity;
    	
    	pictureCount = 0;
        pictureSize = 0;
        videoCount = 0;
        videoSize = 0;
        totalBytes = 0;
        freeBytes = 0;
        pictureFiles = new HashMap<String, String>();
        videoFiles = new HashMap<String, String>();
        pendingFiles = new HashMap<String, String>();
    }
}
