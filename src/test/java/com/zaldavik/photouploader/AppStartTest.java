/*
 * Checks what app startup leaves behind and how the first screens route a user who is not signed
 * in. It then exercises the media-file database and the upgrade from preferences version 1. Most
 * tests rely on the harness's fresh app, whose onCreate has already run. The upgrade test instead
 * seeds version-1 preferences and a stored account, then calls onCreate again.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class AppStartTest extends AppHarness {

	@Test
	public void startCopiesDatabaseAndSendsUnauthorizedUserToSignIn() {
		// All four checks hold before the test does anything, so they come from the startup
		// Robolectric already ran.
		assertTrue(app.getDatabasePath("MediaFilesDB").isFile());
		assertEquals(2, AppPreferences.getInstance().getPrefsVersion());
		assertTrue(AppPreferences.getInstance().isDatabaseScanned());
		assertFalse(AppUtils.isBlank(StatisticsPrefs.getInstance().getInstallationId()));
		assertFalse(app.isAuthorized());
		addDeviceAccount(ACCOUNT);

		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = shadowOf(launch).getNextStartedActivity();
		assertEquals(OAuth2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("shouldStartMain", false));
		assertTrue(launch.isFinishing());

		OAuth2Activity signIn = Robolectric.buildActivity(OAuth2Activity.class, next).setup().get();
		ListView accounts = signIn.findViewById(R.id.accountListView);
		// Two rows: the one device account, then the create-new-account entry.
		assertEquals(2, accounts.getAdapter().getCount());
		assertEquals(ACCOUNT, accounts.getAdapter().getItem(0));
		assertEquals(signIn.getString(R.string.create_new_account), accounts.getAdapter().getItem(1));
	}

	@Test
	public void copiedDatabaseTurnsPendingRowIntoUploadedOne() throws Exception {
		File photo = mediaFile("IMG_1.jpg", "123");
		MediaFilesDatabase db = MediaFilesDatabase.getInstance();

		// A new path gives a positive result. The same path in upper case gives 0, so the
		// duplicate check ignores case.
		assertTrue(db.addFileIfAbsent(photo.getPath(), "image/jpeg") > 0);
		assertEquals(0, db.addFileIfAbsent(photo.getPath().toUpperCase(), "image/jpeg"));
		assertEquals(1, db.countPending());

		UploadItem item = db.getPendingFiles().get(0);
		// saveFile turns the pending row into an uploaded one without adding a row, so the path
		// count stays at 1.
		db.saveFile(item, "2026-12-15", "10:00:00");
		assertEquals(0, db.countPending());
		assertTrue(db.isUploaded(photo.getPath()));
		assertEquals(1, db.getAllFilePaths().size());
	}

	@Test
	public void upgradeFromVersionOneMovesTheFolderAndAddsUploadedBytes() throws Exception {
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
		// Preference keys as version 1 stored them, in the default shared preferences.
		defaults.edit().putBoolean("first_time_running", false).putInt("prefs_version", 1)
				.putBoolean("scanned_database", false).putString("upload_folder_id", "f1")
				.putString("upload_folder_name", "Old").commit();
		CredentialStore.getInstance().saveAccountName(ACCOUNT);
		File photo = mediaFile("DCIM/a.jpg", "12345");
		// Saved as uploaded, so the upgrade can add its 5-byte size to the uploaded total.
		MediaFilesDatabase.getInstance().saveFile(new UploadItem(photo.getPath(), "image/jpeg", "", null, 0),
				"2026-12-01", "10:00:00");
		String installationId = StatisticsPrefs.getInstance().getInstallationId();

		app.onCreate();
		// The total is filled in on another thread. The loop polls every 20 ms for at most 250
		// rounds, about 5 seconds, until the total is nonzero.
		for (int i = 0; i < 250 && AppPreferences.getInstance().getTotalSizeUploaded() == 0; i++) {
			Thread.sleep(20);
		}
		// 5 is the length of "12345", the only uploaded file.
		assertEquals(5, AppPreferences.getInstance().getTotalSizeUploaded());
		assertEquals(2, AppPreferences.getInstance().getPrefsVersion());
		assertTrue(AppPreferences.getInstance().isDatabaseScanned());
		assertEquals("f1", UserPrefs.getInstance().getUploadFolderId());
		assertEquals("Old", UserPrefs.getInstance().getUploadFolderName());
		// The folder keys moved out of the default preferences and into UserPrefs.
		assertFalse(defaults.contains("upload_folder_id"));
		assertEquals(installationId, StatisticsPrefs.getInstance().getInstallationId());
		// With an account name stored before onCreate, the app comes out of the upgrade
		// authorized.
		assertTrue(app.isAuthorized());
	}
}
