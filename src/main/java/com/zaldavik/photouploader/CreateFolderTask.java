/*
 * Creates a remote folder off the UI thread for the CreateFolder screen. onPreExecute shows a
 * progress dialog, doInBackground calls DriveClient.createFolder with the stored account name, and
 * onPostExecute dismisses the dialog. On success it saves the new folder as the upload target and
 * closes the screen with result code 201; otherwise it reports failure. A 401 or 403 response
 * clears the stored account and marks the app unauthorized during the background step, and
 * onPostExecute reads that flag to pick the message.
 */
package com.zaldavik.photouploader;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

public class CreateFolderTask extends AsyncTask<String, Void, String> {
    private String folderName;
    final CreateFolder activity;

    public CreateFolderTask(CreateFolder activity, String folderName) {
        this.activity = activity;
        this.folderName = folderName;
    }

    /**
     * Returns result.id without checking success; onFolderCreated treats a null or blank id as
     * failure.
     */
    protected String createFolderRemote(String... params) {
        DriveClient client = new DriveClient(CredentialStore.getInstance().getAccountName());
        DriveResult result = client.createFolder(folderName);

        if (!result.success) {
            if (result.code == 403 || result.code == 401){
                CredentialStore.getInstance().clearAccount();
                PhotoUploaderApp.getInstance().setAuthorized(false);
            }
        }

        return result.id;
    }

    protected void onFolderCreated(String newFolderId) {
        super.onPostExecute(newFolderId);
        if (activity.progressDialog.isShowing()) {
            try {
                // If dismiss throws, the exception is swallowed and the field keeps the old
                // dialog, because the null assignment is skipped.
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            } catch (Exception e) {
            }
        }

        if (!AppUtils.isBlank(newFolderId)) {
            // Save to prefs
            UserPrefs.getInstance().setUploadFolderId(newFolderId);
            UserPrefs.getInstance().setUploadFolderName(folderName);

            Toast.makeText(activity.context,
                    activity.getString(R.string.folder_succes), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("folderName", folderName);
            intent.putExtra("folderID", newFolderId);
            // The folder name, id and code 201 go back to the activity that started CreateFolder
            // for a result.
            activity.setResult(201, intent);
            activity.finish();
        } else {
            // The app is unauthorized only when the background step saw 401 or 403, and the screen
            // then closes; other failures leave it open.
            if (!PhotoUploaderApp.getInstance().isAuthorized()) {
                Toast.makeText(activity.context,
                        activity.getString(R.string.folder_failure_auth), Toast.LENGTH_LONG)
                        .show();
                activity.finish();
            } else {
                Toast.makeText(activity.context, activity.getString(R.string.folder_failure),
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected String doInBackground(String... params) {
        return createFolderRemote(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPostExecute(String result) {
        onFolderCreated(result);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity.activity);
        activity.progressDialog.setMessage(activity.getString(R.string.progress_creating_folder, folderName));
        activity.progressDialog.show();
    }
}
