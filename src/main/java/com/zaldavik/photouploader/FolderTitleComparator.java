/*
 * Orders Drive File entries by title, ignoring case, so "apple" sorts before "Banana".
 */
package com.zaldavik.photouploader;

import com.google.api.services.drive.model.File;

import java.util.Comparator;

class FolderTitleComparator implements Comparator<File> {
	final RefreshFoldersTask task;

	FolderTitleComparator(RefreshFoldersTask task) {
		this.task = task;
	}

	public int compareTitles(File folder1, File folder2) {
		String title1 = folder1.getTitle();
		String title2 = folder2.getTitle();
		// A null title on the first folder throws NullPointerException.
		return title1.compareToIgnoreCase(title2);
	}

	@Override
	public int compare(File folder1, File folder2) {
		return compareTitles(folder1, folder2);
	}

}
