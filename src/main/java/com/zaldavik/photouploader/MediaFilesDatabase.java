/*
 * Tracks media files in one SQLite table, MediaFile, whose rows hold a full path, MIME type,
 * upload date and time, and retry count; an empty upload date marks a file as pending. onCreate
 * builds nothing, so copyDatabaseIfMissing must copy the prebuilt MediaFilesDB from the app's
 * assets before any query runs. Each query method is synchronized, opens the database through
 * SQLiteOpenHelper into the shared database field and closes it before returning. Most path
 * lookups compare upper-cased paths and so ignore letter case.
 */
package com.zaldavik.photouploader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaFilesDatabase extends SQLiteOpenHelper {

    private static MediaFilesDatabase instance;

    /**
     * The directory of the database file with a trailing slash, so databasePath + databaseName is
     * the full path that is checked and overwritten by the copy.
     */
    private final String databasePath;
    private static final String databaseName = "MediaFilesDB";

    public static MediaFilesDatabase getInstance() {
        if (instance == null) {
            instance = new MediaFilesDatabase(
                    PhotoUploaderApp.getInstance().getAppContext());
        }
        return instance;
    }

    private Context context;

    private MediaFilesDatabase(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;
        // the folder SQLiteOpenHelper opens its file in
        databasePath = context.getDatabasePath(databaseName).getParent() + "/";
    }

    private SQLiteDatabase database;

    /**
     * isFile is false when the file is missing or is a directory.
     */
    private boolean databaseExists() {
        File dbFile = new File(databasePath + databaseName);
        return dbFile.isFile();
    }

    /**
     * Overwrites the file at the database path with the asset's bytes, 1024 at a time; read
     * returns -1 at the end of the stream, which ends the loop.
     */
    private void copyDatabaseFromAssets() throws IOException {
        // Open my local database as input stream
        InputStream myInput = this.context.getAssets().open(databaseName);
        // Path to the just created empty db

        String outFileName = databasePath + databaseName;
        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Left empty because the table comes from the copied asset; a database created only by the
     * helper has no MediaFile table.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    /**
     * Matches the path exactly, letter case included, unlike the upper() lookups; returns the
     * number of rows changed, or 0 when the path is absent.
     */
    public synchronized int updateRetries(String fileFullPath, int retries) {
        database = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("retries", retries);

        int result = database.update("MediaFile", values, "fileFullPath = ?",
                new String[]{fileFullPath});
        database.close();
        return result;
    }

    /**
     * SQLite REPLACE deletes any row that conflicts on a unique constraint and then inserts this
     * one; returns the new row id, or -1 on error.
     */
    public synchronized long saveFile(UploadItem item, String uploadDate,
                                      String uploadTime) {
        database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fileFullPath", item.getPath());
        values.put("fileMimeType", item.getMimeType());
        values.put("fileUploadDate", uploadDate);
        values.put("fileUploadTime", uploadTime);
        values.put("retries", item.getRetries());
        long rowId = database.replace("MediaFile", null, values);
        database.close();
        return rowId;
    }

    /**
     * Returns 0 when the path is already stored, ignoring case, and otherwise insert's row id,
     * which is -1 on error. isFileStored opens and closes the database itself first; the method
     * lock is re-entrant, so the whole check-then-insert runs under one lock.
     */
    public synchronized long addFileIfAbsent(String fileFullPath,
                                             String fileMimeType) {
        long rowId = 0;
        if (!isFileStored(fileFullPath)) {
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("fileFullPath", fileFullPath);
            values.put("fileMimeType", fileMimeType);
            values.put("fileUploadDate", "");
            values.put("fileUploadTime", "");
            values.put("retries", 0);
            rowId = database.insert("MediaFile", null, values);
            database.close();
        }
        return rowId;
    }

    /**
     * Inserts every path-to-MIME pair as pending, with empty date and time and zero retries,
     * inside one transaction. If any step throws, the finally block ends the transaction without
     * it being marked successful, so none of the rows are kept; the inserter and the database are
     * closed on both paths.
     */
    public synchronized void insertFiles(HashMap<String, String> items) {
        database = getWritableDatabase();

        DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(database, "MediaFile");

        int pathColumn = inserter.getColumnIndex("fileFullPath");
        int mimeTypeColumn = inserter.getColumnIndex("fileMimeType");
        int uploadDateColumn = inserter.getColumnIndex("fileUploadDate");
        int uploadTimeColumn = inserter.getColumnIndex("fileUploadTime");
        int retriesColumn = inserter.getColumnIndex("retries");

        try {
            database.beginTransaction();

            Set<Map.Entry<String, String>> entries = items.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                inserter.prepareForInsert();

                inserter.bind(pathColumn, entry.getKey());
                inserter.bind(mimeTypeColumn, entry.getValue());
                inserter.bind(uploadDateColumn, "");
                inserter.bind(uploadTimeColumn, "");
                inserter.bind(retriesColumn, 0);
                inserter.execute();
            }

            database.setTransactionSuccessful();
        } finally {
            inserter.close();
            database.endTransaction();
            database.close();
        }
    }

    /**
     * True when at least one row matches ignoring case, e.g. /sdcard/DCIM/a.jpg matches a stored
     * /SDCARD/dcim/A.JPG.
     */
    public synchronized boolean isFileStored(String fileFullPath) {
        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile",
                new String[]{"fileFullPath"},
                "upper(fileFullPath) = upper(?)", new String[]{fileFullPath},
                null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Deletes every pending row, leaving only uploaded ones.
     */
    public synchronized void removeUnuploaded() {
        database = getWritableDatabase();
        database.delete("MediaFile", "fileUploadDate = ''", null);
        database.close();
    }

    public synchronized boolean isUploaded(String fileFullPath) {
        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile",
                new String[]{"fileFullPath"},
                "upper(fileFullPath) = upper(?) and fileUploadDate != ''",
                new String[]{fileFullPath}, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Each row with an empty upload date becomes an UploadItem with its stored retries. On an
     * empty result moveToFirst fails, isAfterLast is already true, and an empty list is returned.
     */
    public synchronized List<UploadItem> getPendingFiles() {
        List<UploadItem> result = new ArrayList<>();

        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile", null, "fileUploadDate = ''",
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fileFullPath = cursor.getString(cursor
                    .getColumnIndex("fileFullPath"));
            String fileMimeType = cursor.getString(cursor
                    .getColumnIndex("fileMimeType"));
            String fileUploadDate = cursor.getString(cursor
                    .getColumnIndex("fileUploadDate"));
            String fileUploadTime = cursor.getString(cursor
                    .getColumnIndex("fileUploadTime"));
            int retries = cursor.getInt(cursor.getColumnIndex("retries"));
            UploadItem item = new UploadItem(fileFullPath, fileMimeType, fileUploadDate,
                    fileUploadTime, retries);
            result.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }

    public synchronized void removeFile(String fileFullPath) {
        database = getWritableDatabase();
        database.delete("MediaFile", "upper(fileFullPath) = upper(?)",
                new String[]{fileFullPath});
        database.close();
    }

    /**
     * Closes the handle last stored in the database field before the helper's own close.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Same row mapping as getPendingFiles, applied to rows with a non-empty upload date.
     */
    public synchronized List<UploadItem> getUploadedFiles() {
        List<UploadItem> result = new ArrayList<>();

        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile", null,
                "fileUploadDate != ''", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fileFullPath = cursor.getString(cursor
                    .getColumnIndex("fileFullPath"));
            String fileMimeType = cursor.getString(cursor
                    .getColumnIndex("fileMimeType"));
            String fileUploadDate = cursor.getString(cursor
                    .getColumnIndex("fileUploadDate"));
            String fileUploadTime = cursor.getString(cursor
                    .getColumnIndex("fileUploadTime"));
            int retries = cursor.getInt(cursor.getColumnIndex("retries"));
            UploadItem item = new UploadItem(fileFullPath, fileMimeType, fileUploadDate,
                    fileUploadTime, retries);
            result.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Counts the rows through the cursor's size rather than a SQL COUNT.
     */
    public synchronized long countPending() {
        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile",
                new String[]{"fileFullPath"}, "fileUploadDate = ''", null,
                null, null, null);
        long result = cursor.getCount();
        cursor.close();
        database.close();
        return result;
    }

    /**
     * Every stored path, pending or uploaded.
     */
    public synchronized List<String> getAllFilePaths() {
        List<String> result = new ArrayList<>();
        database = getReadableDatabase();
        Cursor cursor = database.query("MediaFile",
                new String[]{"fileFullPath"}, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String fileFullPath = cursor.getString(cursor
                    .getColumnIndex("fileFullPath"));
            result.add(fileFullPath);
            cursor.moveToNext();
        }
        cursor.close();
        database.close();
        return result;
    }

    /**
     * When the file is missing, opening and closing the helper once makes SQLiteOpenHelper create
     * an empty database file at that path, which the asset copy then overwrites. It calls through
     * the static instance, which is this object once getInstance has built it. A failure to open
     * is only printed, while a failed copy throws an Error.
     */
    public void copyDatabaseIfMissing() {
        if (!databaseExists()) {
            try {
                instance.getReadableDatabase();
                instance.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Copy preloaded db
                copyDatabaseFromAssets();

            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }
}
