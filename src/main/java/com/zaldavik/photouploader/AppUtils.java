/*
 * Static helpers shared across the uploader: time and date formatting in the device's local zone,
 * connectivity checks through the ConnectivityManager obtained from PhotoUploaderApp's context,
 * and file and MIME checks based on a path's extension through MimeTypeMap. No method keeps state.
 * Date formatters are created per call, and parse failures fall back to the raw input or to zero
 * instead of throwing.
 */
package com.zaldavik.photouploader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * format3339(false) gives a full date and time rather than a date-only string; the zone switch
     * makes the printed offset the device's current zone.
     */
    public static String formatRfc3339(long timeInMiliseconds) {
        Time time = new Time();
        time.set(timeInMiliseconds);
        time.switchTimezone(Time.getCurrentTimezone()); // Set time zone to user defined time zone
        return time.format3339(false);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                PhotoUploaderApp.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The stored MIME type wins; only when it is blank is one derived from the path's extension. A
     * type containing stitching-preview in any letter case gives true, and a path with an unknown
     * extension gives false.
     */
    public static boolean isStitchingPreview(UploadItem item) {
        String mimeType = item.getMimeType();
        if (AppUtils.isBlank(mimeType)) {
            mimeType = AppUtils.getMimeTypeOfPath(item.getPath());
        }

        // The path may have no known extension, leaving no mime type
        if (mimeType != null && mimeType.toLowerCase().contains("stitching-preview")) {
            return true;
        }

        return false;
    }

    /**
     * Whitespace-only text counts as blank, since "  " trims to length 0.
     */
    public static boolean isBlank(String text) {
        if (text == null || text.trim().length() < 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Turns 24-hour text into a lowercase 12-hour form, e.g. "14:05:09" becomes "02:05:09pm" in an
     * English locale; text that does not parse is returned unchanged.
     */
    public static String formatTimeLowercase(String rawTime) {
        SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("hh:mm:ssa");
        String prettyTime = rawTime;

        Date date = null;
        try {
            date = input.parse(rawTime);
        } catch (ParseException e) {
        }

        if (date != null) {
            prettyTime = output.format(date).toLowerCase();
        }

        return prettyTime;
    }

    /**
     * False when no network is active, when it is not connected, or when it is roaming.
     */
    public static boolean isConnectedNotRoaming() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                PhotoUploaderApp.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        // Apparently it's possible for activeNetworkInfo to be null
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                && !activeNetworkInfo.isRoaming()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whole days between a yyyy-MM-dd date, taken as local midnight, and now, truncated toward
     * zero: 36 hours gives 129600000 / 86400000 = 1. Unparseable input gives 0, as does a date
     * less than a day old; future dates give zero or a negative count.
     */
    public static int daysSince(String rawDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        Date dateToCheck;
        int numberOfDays = 0;

        try {
            dateToCheck = format.parse(rawDate);
            long diff = today.getTime() - dateToCheck.getTime();
            numberOfDays = (int) (diff / (1000 * 60 * 60 * 24));
        } catch (ParseException e) {
        }

        return numberOfDays;
    }

    /**
     * Both mobile and WiMAX connections count as mobile; false when no network is active.
     */
    public static boolean isOnMobileNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                PhotoUploaderApp.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();

        // Apparently it's possible for activeNetworkInfo to be null
        if (activeNetworkInfo != null
                && activeNetworkInfo.isConnected()
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE || activeNetworkInfo
                .getType() == ConnectivityManager.TYPE_WIMAX)) {
            return true;
        } else {
            return false;
        }
    }

    public static String currentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    /**
     * True only if the file exists and this process may read it; File.canRead is false for a
     * missing file.
     */
    public static boolean canReadFile(String path) {
        File file = new File(path);

        if (file.canRead()) {
            return true;
        } else {
            return false;
        }
    }

    public static String currentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     * File.length returns 0 for a missing file, so missing and empty files both give false.
     */
    public static boolean isFileNonEmpty(String path) {
        File file = new File(path);
        return file.length() > 0;
    }

    /**
     * MimeTypeMap parses the argument as a URL to find the extension; an extension with no known
     * type gives null.
     */
    public static String getMimeTypeOfUrl(String url) {

        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    public static String getFileExtension(String url) {

        return MimeTypeMap.getFileExtensionFromUrl(url);
    }

    /**
     * Case-insensitive substring match anywhere in the path, so both a path under /sdcard/DCIM/
     * and a folder named mycamera match.
     */
    public static boolean isCameraFolder(String filePath) {
        return filePath.toUpperCase().indexOf("CAMERA") != -1
                || filePath.toUpperCase().indexOf("DCIM") != -1;
    }

    /**
     * Same lookup as getMimeTypeOfUrl, applied to a file path; no known type gives null.
     */
    public static String getMimeTypeOfPath(String path) {

        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
