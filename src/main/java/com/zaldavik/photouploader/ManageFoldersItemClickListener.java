/*
 * Handles a tap in ManageFoldersActivity's folder list by saving the tapped folder's id and name
 * as the upload target and showing the new name. The row position indexes both folderIds and
 * folderNames, so the two lists must hold matching entries in row order.
 */
package com.zaldavik.photouploader;

import android.view.View;
import android.widget.AdapterView;

class ManageFoldersItemClickListener implements AdapterView.OnItemClickListener {
	final ManageFoldersActivity activity;

	ManageFoldersItemClickListener(ManageFoldersActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {

		UserPrefs.getInstance().setUploadFolderId(activity.folderIds.get(position));
		UserPrefs.getInstance().setUploadFolderName(activity.folderNames.get(position));

		activity.currentFolderText.setText(activity.getString(R.string.manage_current_folder,
				UserPrefs.getInstance().getUploadFolderName()));
	}

}
