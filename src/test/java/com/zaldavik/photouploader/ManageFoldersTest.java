/*
 * Robolectric tests that pin down the folder-management screen against the Drive server held in
 * the harness field drive. Each test starts signed in on a Wi-Fi connection, with three folders
 * created directly on Drive. Opening the screen, and the menu refresh, fetch the folder list, sort
 * it by title regardless of case, and save it to UserPrefs. Tapping a row, the unset and create
 * menu items, and the CreateFolder result all change the stored upload folder and the
 * current-folder label. Failed fetches either only show a toast or sign the user out, depending on
 * whether the token was refused.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageFoldersTest extends AppHarness {
	/**
	 * Id Drive gave to "beta", kept so the row tap can be checked against the stored upload-folder
	 * id.
	 */
	private String betaId;

	@Before
	public void foldersOnDrive() {
		// Creation order beta, Alpha, gamma differs from the expected display order, so the
		// assertions show that the list is sorted rather than kept in creation order.
		signIn();
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		DriveClient client = new DriveClient(ACCOUNT);
		betaId = client.createFolder("beta").id;
		client.createFolder("Alpha");
		client.createFolder("gamma");
	}

	private ManageFoldersActivity open() {
		ManageFoldersActivity screen = Robolectric.buildActivity(ManageFoldersActivity.class).setup().get();
		// Drains the folder fetch that the screen starts on opening, so the assertions see the
		// filled list.
		settle();
		return screen;
	}

	private List<String> shown(ManageFoldersActivity screen) {
		ListView list = screen.findViewById(R.id.listViewFolders);
		List<String> names = new ArrayList<>();
		// Reads the names through the adapter rather than the visible child views, so rows that
		// are not laid out still count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	private String currentFolder(ManageFoldersActivity screen) {
		return ((TextView) screen.findViewById(R.id.textManageUploadFolderName)).getText().toString();
	}

	@Test
	public void listsDriveFoldersByTitleAndPicksUnsetsCreatesAndRefreshes() {
		ManageFoldersActivity screen = open();
		// Sorting ignores case, so "Alpha" comes before "beta" even though uppercase letters sort
		// first in plain string order.
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"), shown(screen));
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"), UserPrefs.getInstance().getFolderNames());

		ListView list = screen.findViewById(R.id.listViewFolders);
		// Position 1 is "beta" in the sorted list, so the stored folder id must become betaId.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(betaId, UserPrefs.getInstance().getUploadFolderId());
		assertEquals(screen.getString(R.string.manage_current_folder, "beta"), currentFolder(screen));

		shadowOf(screen).clickMenuItem(R.id.item_manage_unset_folder);
		assertFalse(UserPrefs.getInstance().hasUploadFolder());
		assertEquals(screen.getString(R.string.manage_current_folder, screen.getString(R.string.na)), currentFolder(screen));

		shadowOf(screen).clickMenuItem(R.id.item_manage_create_folder);
		Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CreateFolder.class.getName(), create.getComponent().getClassName());
		// A 201 result with folderName and folderID extras appends "delta" at the end without
		// re-sorting and makes it the current folder.
		shadowOf(screen).receiveResult(create, 201, new Intent().putExtra("folderName", "delta").putExtra("folderID", "id9"));
		assertEquals(Arrays.asList("Alpha", "beta", "gamma", "delta"), shown(screen));
		assertEquals(screen.getString(R.string.manage_current_folder, "delta"), currentFolder(screen));

		new DriveClient(ACCOUNT).createFolder("Epsilon");
		screen.menuQueryGoogleForFolders(null);
		settle();
		// The refresh replaces the list with what Drive holds: "Epsilon" sorts between "beta" and
		// "gamma", and "delta" is gone because id9 was never created on Drive.
		assertEquals(Arrays.asList("Alpha", "beta", "Epsilon", "gamma"), shown(screen));
		// Two refreshes are counted: the fetch on opening and the menu refresh.
		assertEquals(2, StatisticsPrefs.getInstance().getRefreshFoldersTimes());
	}

	@Test
	public void savedListIsShownForAWeekThenFetchedAgainAndGoneFolderIsCleared() {
		UserPrefs.getInstance().saveFolderLists(Arrays.asList("old"), Arrays.asList("old-id"));
		// A list saved one day ago is shown as saved, with no fetch.
		UserPrefs.getInstance().setFoldersListRefreshDate(System.currentTimeMillis() - 86400000L);
		UserPrefs.getInstance().setUploadFolderId("old-id");
		UserPrefs.getInstance().setUploadFolderName("old");
		assertEquals(Arrays.asList("old"), shown(open()));

		// At eight days old the saved list is fetched again, and the stored folder "old-id" is
		// cleared because Drive has no folder with that id.
		UserPrefs.getInstance().setFoldersListRefreshDate(System.currentTimeMillis() - 8 * 86400000L);
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"), shown(open()));
		assertFalse(UserPrefs.getInstance().hasUploadFolder());
	}

	@Test
	public void refusedTokenSignsOutAndOtherFailureOnlyToasts() throws Exception {
		// With the server stopped, the fetch fails in a way that is not an authorization refusal,
		// so the screen only toasts and stays open.
		drive.stop();
		ManageFoldersActivity screen = open();
		assertEquals(screen.getString(R.string.manage_refresh_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		drive = new standin.DriveServer(QUOTA_TOTAL);
		// Points the drive.root.url property at the newly started server's root.
		System.setProperty("drive.root.url", drive.rootUrl());
		// A revoked token makes the fetch end in the auth toast, a sign-out and the screen
		// finishing.
		revokeAccess();
		screen = open();
		assertEquals(screen.getString(R.string.manage_refresh_failure_auth), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isAuthorized());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forbiddenTokenSignsOut() throws Exception {
		// Withdrawn rights lead to the same sign-out path as a revoked token.
		withdrawRights();
		ManageFoldersActivity screen = open();
		assertEquals(screen.getString(R.string.manage_refresh_failure_auth), ShadowToast.getTextOfLatestToast());
		assertFalse(app.isAuthorized());
		assertTrue(screen.isFinishing());
	}
}
