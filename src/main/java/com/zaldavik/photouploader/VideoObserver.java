/*
 * Reacts to media store change notifications by reading the newest video through queryLatest and
 * recording it as pending in MediaFilesDatabase. Only when a new row is inserted does it ask the
 * app to schedule a scan and start the uploader.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.provider.MediaStore;

public class VideoObserver extends LatestMediaObserver {
    private static final String TAG = VideoObserver.class.getSimpleName();
    private Context context;
    private UploadItem currentItem;

    public VideoObserver(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        currentItem = queryLatest(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        if (currentItem != null) {
            String path = currentItem.getPath();
            String mimeType = currentItem.getMimeType();
            long result = MediaFilesDatabase.getInstance().addFileIfAbsent(path, mimeType);
            // addFileIfAbsent returns 0 when the path is already stored and -1 on an insert error,
            // and neither starts an upload.
            if (result > 0) {
                PhotoUploaderApp.getInstance().scheduleScan();
                PhotoUploaderApp.getInstance().tryStartUploader();
            }
        }
    }
}
