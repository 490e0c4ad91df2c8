/*
 * Exercises automatic upload end to end. @Before registers a media provider, signs in on Wi-Fi,
 * and creates a Drive folder named Camera as the upload folder. It then opens the main screen and
 * starts MediaObserverService from its recorded start, so that new media rows get queued.
 * runUploader runs the recorded MediaUploaderIntentService start and settles. The tests check
 * uploads into the folder and the stats left behind, the skip rules that drop a row with result
 * 300, retry counting, sign-out when the token is refused or forbidden, and a row kept pending on
 * 404.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.RandomAccessFile;

import standin.MediaStoreProvider;

public class AutoUploadTest extends AppHarness {
	private String folderId;
	private PhotoUploaderActivity screen;
	private MediaFilesDatabase db;

	@Before
	public void watching() {
		// Serves the media authority, so MediaStore URIs resolve to this provider during the test.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		signIn();
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		folderId = new DriveClient(ACCOUNT).createFolder("Camera").id;
		UserPrefs.getInstance().setUploadFolderId(folderId);
		screen = Robolectric.buildActivity(PhotoUploaderActivity.class).setup().get();
		// Listed as running before refreshServiceRunning, so the app reads the observer as
		// started.
		listObserverRunning(true);
		app.refreshServiceRunning();
		// Built from the Intent the app recorded, so the service starts with the same extras. The
		// start flags are 0 and the start id is 1.
		Robolectric.buildService(MediaObserverService.class, nextStart(MediaObserverService.class)).create()
				.startCommand(0, 1);
		settle();
		db = MediaFilesDatabase.getInstance();
	}

	private void runUploader() {
		// Consumes the uploader start the app recorded, then settles everything the run queued or
		// posted.
		Robolectric.buildIntentService(MediaUploaderIntentService.class, nextStart(MediaUploaderIntentService.class))
				.create().handleIntent();
		settle();
	}

	private Notification notification() {
		// Reads the app's notification posted under id 1234, or null if none is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
	}

	@Test
	public void newPhotoAndVideoAreQueuedAndUploadedIntoTheFolder() throws Exception {
		File photo = mediaFile("DCIM/Camera/IMG_1.jpg", "photo bytes");
		File video = mediaFile("DCIM/Camera/VID_1.mp4", "video");
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, "image/jpeg");
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4");
		// Each store insert notified the observer, which queued one row per file.
		assertEquals(2, db.countPending());

		runUploader();
		assertEquals(0, db.countPending());
		// Index 0 is the Camera folder from @Before, so the photo is at index 1 and the video at
		// index 2.
		JsonObject stored = drive.files().get(1);
		assertEquals("IMG_1.jpg", stored.get("title").getAsString());
		assertEquals("image/jpeg", stored.get("mimeType").getAsString());
		assertEquals(folderId, stored.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString());
		assertArrayEquals("photo bytes".getBytes(), drive.content(stored.get("id").getAsString()));
		assertEquals("video/mp4", drive.files().get(2).get("mimeType").getAsString());

		assertEquals("VID_1.mp4", AppPreferences.getInstance().getLastFileName());
		// 5 bytes is the length of "video", the last file uploaded.
		assertEquals(Formatter.formatFileSize(app, 5), AppPreferences.getInstance().getLastFileSize());
		assertTrue(AppPreferences.getInstance().getLastFileDateTime().startsWith(AppUtils.currentDate()));
		assertEquals(2, AppPreferences.getInstance().getTotalFilesUploaded());
		// 16 = 11 bytes of "photo bytes" + 5 bytes of "video". The used quota grows by the same
		// amount.
		assertEquals(16, AppPreferences.getInstance().getTotalSizeUploaded());
		assertEquals(16, UserPrefs.getInstance().getAboutUsedQuota());
		assertEquals(screen.getString(R.string.num_images_uploaded, 2, 1),
				((TextView) screen.findViewById(R.id.textNumFilesUploaded)).getText().toString());
		assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString()
				.equals(app.getString(R.string.notification_description_normal)));
	}

	@Test
	public void skipRulesRemoveTheRowWithoutUploading() throws Exception {
		// Each row below is removed, not uploaded: an empty file, a blank MIME type, a path with
		// no file, a row at 10 retries, and a file over 10 GiB.
		File empty = mediaFile("DCIM/empty.jpg", "");
		File unknownType = mediaFile("DCIM/file.zzz", "data");
		File huge = mediaFile("DCIM/huge.mp4", "");
		try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
			// setLength makes a sparse file of 10 × 1024³ + 1 = 10,737,418,241 bytes, one byte
			// over 10 GiB, without writing its data.
			sparse.setLength(10L * 1024 * 1024 * 1024 + 1);
		}
		UploadItem[] skipped = { new UploadItem(empty.getPath(), "image/jpeg", "", null, 0),
				new UploadItem(unknownType.getPath(), " ", "", null, 0),
				new UploadItem(new File(empty.getParent(), "gone.jpg").getPath(), "image/jpeg", "", null, 0),
				new UploadItem(mediaFile("DCIM/tried.jpg", "x").getPath(), "image/jpeg", "", null, 10),
				new UploadItem(huge.getPath(), "video/mp4", "", null, 0) };
		for (UploadItem item : skipped) {
			db.addFileIfAbsent(item.getPath(), item.getMimeType());
			// 300 is the skip result, and the row must be gone from the database afterwards.
			assertEquals(300, UploadManager.getInstance().uploadItem(item));
			assertFalse(item.getPath(), db.isFileStored(item.getPath()));
		}

		// With only-camera-pics on, a file under Pictures is skipped as well.
		AppPreferences.getInstance().getPreferences().edit().putBoolean("upload_only_camera_pics", true).commit();
		UploadItem outsideCamera = new UploadItem(mediaFile("Pictures/shot.jpg", "x").getPath(), "image/jpeg", "", null, 0);
		db.addFileIfAbsent(outsideCamera.getPath(), "image/jpeg");
		assertEquals(300, UploadManager.getInstance().uploadItem(outsideCamera));
		assertFalse(db.isFileStored(outsideCamera.getPath()));
		// Only the folder from @Before exists on Drive, so none of the skipped files reached it.
		assertEquals(1, drive.files().size());
	}

	@Test
	public void unreadableFileCountsARetryAndRestartsTheUploader() {
		// No file is written, so the path exists only as a database row.
		String missing = new File(app.getExternalFilesDir(null), "DCIM/missing.jpg").getPath();
		db.addFileIfAbsent(missing, "image/jpeg");
		// Records an uploader start for runUploader to consume.
		app.tryStartUploader();
		runUploader();
		// The failed read counts one retry and leaves the row pending.
		assertEquals(1, db.getPendingFiles().get(0).getRetries());
		// After the failure the uploader recorded another start of itself.
		assertNotNull(nextStart(MediaUploaderIntentService.class));
	}

	@Test
	public void refusedTokenSignsOutAndPostsTheAuthNotification() throws Exception {
		// The server refuses the token before the photo arrives, so the upload fails and the row
		// stays pending after sign-out.
		revokeAccess();
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile("DCIM/IMG_2.jpg", "x"), "image/jpeg");
		runUploader();
		assertNull(CredentialStore.getInstance().getAccountName());
		assertFalse(app.isAuthorized());
		assertEquals(1, db.countPending());
		assertEquals(app.getString(R.string.notification_description_auth),
				notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void forbiddenTokenSignsOutAndPostsTheAuthNotification() throws Exception {
		withdrawRights();
		File photo = mediaFile("DCIM/IMG_4.jpg", "x");
		db.addFileIfAbsent(photo.getPath(), "image/jpeg");
		// The server's 403 is returned as is, and it signs the user out just as a refused token
		// does.
		assertEquals(403, UploadManager.getInstance().uploadItem(db.getPendingFiles().get(0)));
		assertNull(CredentialStore.getInstance().getAccountName());
		assertFalse(app.isAuthorized());
		assertEquals(app.getString(R.string.notification_description_auth),
				notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void missingFolderLeavesTheRowPending() throws Exception {
		UserPrefs.getInstance().setUploadFolderId("gone");
		File photo = mediaFile("DCIM/IMG_3.jpg", "x");
		db.addFileIfAbsent(photo.getPath(), "image/jpeg");
		// The server does not know this folder id, so the upload gives 404. The row stays pending
		// and the user stays signed in.
		assertEquals(404, UploadManager.getInstance().uploadItem(db.getPendingFiles().get(0)));
		assertEquals(1, db.countPending());
		assertTrue(app.isAuthorized());
	}
}
