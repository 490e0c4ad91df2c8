/*
 * Fetches the account's Drive folders off the UI thread for ManageFoldersActivity and rebuilds
 * that screen's parallel name and id lists. onPreExecute shows a progress dialog. doInBackground
 * lists folders through DriveClient and returns null on any failure, clearing the stored account
 * and marking the app unauthorized on 401 or 403. onPostExecute dismisses the dialog, then either
 * sorts and saves the folders or shows a failure message chosen by the authorized flag.
 */
package com.zaldavik.photouploader;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.List;

public class RefreshFoldersTask extends AsyncTask<Void, Void, List<File>> {
    final ManageFoldersActivity activity;

    public RefreshFoldersTask(ManageFoldersActivity activity) {
        this.activity = activity;
    }

    protected List<File> fetchFolders(Void... params) {
        List<File> result;
        DriveClient client = new DriveClient(CredentialStore.getInstance().getAccountName());
        DriveResult driveResult = client.listFolders();

        if (!driveResult.success) {
            if (driveResult.code == 403 || driveResult.code == 401){
                CredentialStore.getInstance().clearAccount();
                PhotoUploaderApp.getInstance().setAuthorized(false);
            }

            result = null;
        } else {
            result = driveResult.getFiles();
        }

        return result;
    }

    protected void onFoldersFetched(List<File> fileList) {
        super.onPostExecute(fileList);
        if (activity.progressDialog.isShowing()) {
            try {
                // If dismiss throws, the exception is swallowed and the field keeps the old
                // dialog.
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            } catch (Exception e) {
            }
        }

        // Both lists are cleared and refilled in one pass, so index i in each refers to the same
        // folder, as the item click listener requires.
        if (fileList != null) {
            activity.folderNames.clear();
            activity.folderIds.clear();


            // Sorted by title, ignoring case, before copying, so the rows appear in alphabetical
            // order.
            Collections.sort(fileList, new FolderTitleComparator(this));

            for (File file : fileList) {
                activity.folderNames.add(file.getTitle());
                activity.folderIds.add(file.getId());
            }


            // If the saved upload folder id is not among the listed ids, the activity's
            // clearFolder is called.
            if (!activity.folderIds.contains(UserPrefs.getInstance().getUploadFolderId())) {
                activity.clearFolder();
            }

            // Saves both lists, then the current time in milliseconds as the refresh date, before
            // the screen redraws its list.
            UserPrefs.getInstance().saveFolderLists(activity.folderNames, activity.folderIds);
            UserPrefs.getInstance().setFoldersListRefreshDate(System.currentTimeMillis());
            activity.refreshFolderList();
        } else {
            // The app is unauthorized only when the background step got 401 or 403, and the screen
            // then closes; other failures leave it open.
            if (!PhotoUploaderApp.getInstance().isAuthorized()) {
                Toast.makeText(
                        activity.context,
                        activity.getString(R.string.manage_refresh_failure_auth),
                        Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                Toast.makeText(
                        activity.context,
                        activity.getString(R.string.manage_refresh_failure),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected List<File> doInBackground(Void... params) {
        return fetchFolders(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(List<File> result) {
        onFoldersFetched(result);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity.activity);
        activity.progressDialog.setMessage(activity.getString(R.string.manage_getting_folders));
        activity.progressDialog.show();
    }

}
