/*
 * Reacts to spinner selections by copying the chosen folder's name and id from the activity's
 * parallel lists into UserPrefs. It skips the write when the id is missing or already stored.
 */
package com.zaldavik.photouploader;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the upload folder in UserPrefs in step with the spinner, so the next upload goes to the
 * folder picked here.
 */
class FolderSelectListener implements AdapterView.OnItemSelectedListener {
	/**
	 * The activity is held, not its lists, so folderIds and folderNames are read as they are at
	 * each selection.
	 */
	final MassUploadActivity activity;
	
	FolderSelectListener(MassUploadActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes folderIds and folderNames as parallel lists. A null id at that
		// position leaves the stored folder unchanged.
		if (activity.folderIds != null && activity.folderIds.size() > 0 && activity.folderIds.get(position) != null) {
			// The prefs are written only when the choice differs from the stored folder id. The
			// name is stored before the id.
			if (!activity.folderIds.get(position).equals(UserPrefs.getInstance().getUploadFolderId())) {
				UserPrefs.getInstance().setUploadFolderName(activity.folderNames.get(position));
				UserPrefs.getInstance().setUploadFolderId(activity.folderIds.get(position));
			}
		}
	}

	/**
	 * Clearing the selection leaves the stored folder as it is.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
