/*
 * Robolectric tests of the mass-upload screen, run over a media provider filled with pictures and
 * videos on the device. Opening the screen scans the media, counts and sizes the new files of each
 * kind, and compares their total with the free space on Drive, which sets the label's colour and
 * whether the Upload button is enabled. The folder spinner is backed by the saved folder lists,
 * and changing it writes the upload folder to UserPrefs. Upload queues the checked kind into
 * MediaFilesDatabase. MediaUploaderIntentService then sends the files to Drive, but only once the
 * main screen is showing.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.MediaStoreProvider;

public class MassUploadTest extends AppHarness {
	/**
	 * Drive id of folder "A", which becomes the upload target after the spinner moves to position
	 * 0.
	 */
	private String folderA;
	/**
	 * Drive id of folder "B", the upload folder stored before each test, so the spinner starts at
	 * position 1.
	 */
	private String folderB;

	@Before
	public void deviceWithMedia() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		signIn();
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		folderA = new DriveClient(ACCOUNT).createFolder("A").id;
		folderB = new DriveClient(ACCOUNT).createFolder("B").id;
		UserPrefs.getInstance().saveFolderLists(Arrays.asList("A", "B"), Arrays.asList(folderA, folderB));
		UserPrefs.getInstance().setUploadFolderId(folderB);

		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile("DCIM/Camera/a.jpg", "0123456789"), "image/jpeg");
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaFile("Pictures/b.jpg", "01234567890123456789"), "image/jpeg");
		File known = mediaFile("DCIM/Camera/known.jpg", "x");
		// Recorded in the database under its upper-cased path, so the scan treats known.jpg as
		// already known and leaves it out of the new-file counts.
		MediaFilesDatabase.getInstance().addFileIfAbsent(known.getPath().toUpperCase(), "image/jpeg");
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known, "image/jpeg");
		File gone = mediaFile("DCIM/Camera/gone.jpg", "x");
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gone, "image/jpeg");
		// Listed in the provider but deleted from disk, so the scan must not count it.
		gone.delete();
		File huge = mediaFile("DCIM/Camera/huge.mp4", "");
		try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
			// A sparse file of 10 GiB plus one byte that takes almost no disk space; it is left
			// out of the video count below.
			sparse.setLength(10L * 1024 * 1024 * 1024 + 1);
		}
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, huge, "video/mp4");
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaFile("DCIM/Camera/v.mp4", "video"), "video/mp4");
	}

	private MassUploadActivity open() {
		MassUploadActivity screen = Robolectric.buildActivity(MassUploadActivity.class).setup().get();
		settle();
		return screen;
	}

	private String text(MassUploadActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int freeSpaceColour(MassUploadActivity screen) {
		// Index 0 is the left compound drawable; its resource id is the colour marker (red, yellow
		// or green) chosen for the free-space label.
		return shadowOf(((TextView) screen.findViewById(R.id.textFreeSpace)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void scansNewMediaAgainstFreeSpaceAndUploadsTheCheckedKindIntoThePickedFolder() throws Exception {
		listObserverRunning(true);
		app.refreshServiceRunning();
		app.setActivityVisible(true);
		File onDrive = mediaFile("old.jpg", "1234567");
		// Puts a 7-byte file on Drive before opening, so the free space shown is QUOTA_TOTAL - 7.
		new DriveClient(ACCOUNT).uploadFile(new UploadItem(onDrive.getPath(), "image/jpeg", "", null, 0), null);
		MassUploadActivity screen = open();
		// Pictures are a.jpg (10 bytes) and b.jpg (20 bytes): 2 files and 30 bytes. known.jpg and
		// gone.jpg are excluded.
		assertEquals(screen.getString(R.string.mass_num_files, 2), text(screen, R.id.textNumPictures));
		assertEquals(screen.getString(R.string.mass_size_files, Formatter.formatFileSize(screen, 30)), text(screen, R.id.textSizePictures));
		assertEquals(screen.getString(R.string.mass_num_files, 1), text(screen, R.id.textNumVideos));
		// Total 35 is the 30 bytes of pictures plus the 5-byte v.mp4, the only video counted.
		assertEquals(screen.getString(R.string.mass_total_size, Formatter.formatFileSize(screen, 35)), text(screen, R.id.textTotalSize));
		assertEquals(screen.getString(R.string.mass_free_space, Formatter.formatFileSize(screen, QUOTA_TOTAL - 7)), text(screen, R.id.textFreeSpace));
		assertEquals(QUOTA_TOTAL - 7, screen.uploadStats.freeBytes);
		assertEquals(R.drawable.green, freeSpaceColour(screen));
		assertTrue(screen.findViewById(R.id.buttonUpload).isEnabled());

		Spinner folders = screen.findViewById(R.id.spinnerFolderName);
		// Position 1 is "B", matching the upload folder stored in setup.
		assertEquals(1, folders.getSelectedItemPosition());
		folders.setSelection(0);
		settle();
		assertEquals(folderA, UserPrefs.getInstance().getUploadFolderId());
		assertEquals("A", UserPrefs.getInstance().getUploadFolderName());

		screen.findViewById(R.id.checkBoxVideos).performClick();
		// Clicking the checked videos box unchecks it, so the total drops back to the pictures' 30
		// bytes.
		assertEquals(screen.getString(R.string.mass_total_size, Formatter.formatFileSize(screen, 30)), text(screen, R.id.textTotalSize));
		screen.findViewById(R.id.buttonUpload).performClick();
		assertTrue(screen.isFinishing());
		// The uploader start is waited for in 20 ms polls, at most 250 of them (about 5 seconds),
		// because queueing finishes off the main thread.
		for (int i = 0; i < 250 && nextStartOfUploader() == null; i++) {
			Thread.sleep(20);
		}
		// Three pending entries: a.jpg and b.jpg from this upload, plus the known.jpg entry added
		// in setup.
		assertEquals(3, MediaFilesDatabase.getInstance().countPending());
		Robolectric.buildIntentService(MediaUploaderIntentService.class, new Intent(app, MediaUploaderIntentService.class))
				.create().handleIntent();
		// Five files: the two folders, old.jpg, a.jpg and b.jpg. The last one must sit in folder
		// A, chosen on the spinner.
		assertEquals(5, drive.files().size());
		assertEquals(folderA, drive.files().get(4).getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void filesQueuedWhileTheMainScreenIsStoppedUploadWhenItComesBack() throws Exception {
		listObserverRunning(true);
		ActivityController<PhotoUploaderActivity> main = Robolectric.buildActivity(PhotoUploaderActivity.class).setup();
		settle();
		// With the main screen stopped, the queued files must not start the uploader. Started
		// services are cleared so that only later starts are seen.
		main.pause().stop();
		shadowOf(app).clearStartedServices();
		MassUploadActivity screen = open();
		screen.findViewById(R.id.checkBoxVideos).performClick();
		screen.findViewById(R.id.buttonUpload).performClick();
		// Waits for the app's background threads, so the null check below is not passed only
		// because queueing has not yet finished.
		joinAppThreads();
		assertNull(nextStartOfUploader());

		// Bringing the main screen back is what starts the uploader for the files queued while it
		// was stopped.
		main.restart().resume();
		assertNotNull(nextStartOfUploader());
		Robolectric.buildIntentService(MediaUploaderIntentService.class, new Intent(app, MediaUploaderIntentService.class))
				.create().handleIntent();
		assertEquals(4, drive.files().size());
		Set<String> uploaded = new HashSet<>();
		// Indices 2 and 3 follow the two folders. Both land in folder B, and their contents are
		// compared as a set because the upload order is not fixed.
		for (JsonObject file : drive.files().subList(2, 4)) {
			assertEquals(folderB, file.getAsJsonArray("parents").get(0).getAsJsonObject().get("id").getAsString());
			uploaded.add(new String(drive.content(file.get("id").getAsString())));
		}
		assertEquals(new HashSet<>(Arrays.asList("0123456789", "01234567890123456789")), uploaded);
	}

	private Intent nextStartOfUploader() {
		// Runs pending main-looper tasks first, so a start posted there is recorded before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return nextStart(MediaUploaderIntentService.class);
	}

	@Test
	public void onlyPhotoFolderSettingAndSpaceColourFollowTheFreeSpaceShare() {
		UserPrefs.getInstance().clearFolderLists();
		MassUploadActivity screen = open();
		// With the folder lists cleared, the spinner shows only the N/A entry.
		assertEquals(screen.getString(R.string.na), ((Spinner) screen.findViewById(R.id.spinnerFolderName)).getSelectedItem());
		assertEquals(screen.getString(R.string.mass_num_files, 2), text(screen, R.id.textNumPictures));
		AppPreferences.getInstance().getPreferences().edit().putBoolean("upload_only_camera_pics", true).commit();
		settle();
		// Camera-only counts just the picture under DCIM/Camera, so a.jpg remains and b.jpg under
		// Pictures drops out.
		assertEquals(screen.getString(R.string.mass_num_files, 1), text(screen, R.id.textNumPictures));

		// The scan total is now 15 bytes (a.jpg 10 plus v.mp4 5). Free space equal to it shows
		// red, one byte more yellow, two bytes more green.
		screen.uploadStats.freeBytes = 15;
		screen.updateSpaceData();
		assertEquals(R.drawable.red, freeSpaceColour(screen));
		screen.uploadStats.freeBytes = 16;
		screen.updateSpaceData();
		assertEquals(R.drawable.yellow, freeSpaceColour(screen));
		screen.uploadStats.freeBytes = 17;
		screen.updateSpaceData();
		assertEquals(R.drawable.green, freeSpaceColour(screen));

		((CheckBox) screen.findViewById(R.id.checkBoxPictures)).setChecked(false);
		// Cancel closes the screen without uploading.
		screen.cancel(null);
		assertTrue(screen.isFinishing());
	}
}
