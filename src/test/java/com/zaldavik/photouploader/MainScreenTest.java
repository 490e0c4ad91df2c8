/*
 * Tests the main PhotoUploaderActivity: the stats and labels it shows, the three forms of the
 * about line, the service switch, the cancel-queue menu item, and its reactions to preference
 * changes. open() builds the screen and settles. starts() counts recorded observer starts, and
 * listObserverRunning sets what the app reads as running.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

public class MainScreenTest extends AppHarness {

	private PhotoUploaderActivity open() {
		PhotoUploaderActivity screen = Robolectric.buildActivity(PhotoUploaderActivity.class).setup().get();
		settle();
		return screen;
	}

	private String text(PhotoUploaderActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int switchImage(PhotoUploaderActivity screen) {
		// The resource id the switch's drawable was created from, such as R.drawable.switch_on.
		return shadowOf(((ImageView) screen.findViewById(R.id.imageServiceSwitch)).getDrawable()).getCreatedFromResId();
	}

	private void set(String key, boolean value) {
		// The tests below expect each change to take effect by the time commit returns.
		AppPreferences.getInstance().getPreferences().edit().putBoolean(key, value).commit();
	}

	@Test
	public void showsStatsAndEachAboutFormWithItsClickListener() {
		signIn();
		UserPrefs.getInstance().setUploadFolderName("Camera");
		AppPreferences.getInstance().setLastFileName("IMG_9.jpg");
		AppPreferences.getInstance().setLastFileSize("2.00 kB");
		AppPreferences.getInstance().setLastFileDateTime("2026-12-15 10:00:00am");
		// Counts one uploaded file, which both the count label and the file-count donate form
		// show.
		AppPreferences.getInstance().incrementFilesUploaded();
		PhotoUploaderActivity screen = open();
		assertEquals(screen.getString(R.string.num_images_uploaded, 1, 1), text(screen, R.id.textNumFilesUploaded));
		assertEquals(screen.getString(R.string.last_file_name, "IMG_9.jpg"), text(screen, R.id.textLastFileName));
		assertEquals(screen.getString(R.string.last_file_size, "2.00 kB"), text(screen, R.id.textLastFileSize));
		assertEquals(screen.getString(R.string.last_file_date, "2026-12-15 10:00:00am"), text(screen, R.id.textLastFileDate));
		assertEquals(screen.getString(R.string.upload_folder_name, "Camera"), text(screen, R.id.textUploadFolderName));
		assertEquals(screen.getString(R.string.account_name, ACCOUNT), text(screen, R.id.textAccountName));

		Set<Object> forms = new HashSet<>();
		// Each updateAboutText call shows one of three forms, so the loop runs until all three
		// listener classes have been seen.
		while (forms.size() < 3) {
			screen.updateAboutText();
			View.OnClickListener listener = shadowOf(screen.aboutText).getOnClickListener();
			String about = screen.aboutText.getText().toString();
			if (listener instanceof DonateStatusBarClickListener) {
				assertEquals(screen.getString(R.string.num_days_in_use_donate, 1), about);
			} else if (listener instanceof DonateClickListener) {
				assertEquals(screen.getString(R.string.num_files_uploaded_donate, 1), about);
			} else {
				assertTrue(listener instanceof QuotaRefreshClickListener);
				// The quota form has no fixed text here, so the test only checks for a used /
				// total split.
				assertTrue(about.contains(" / "));
			}
			forms.add(listener.getClass());
		}
	}

	@Test
	public void switchStartsAndStopsTheObserverAndRemembersTheChoice() {
		signIn();
		listObserverRunning(true);
		PhotoUploaderActivity screen = open();
		// Opening the screen with the user signed in starts the observer once.
		assertEquals(1, starts(MediaObserverService.class));
		assertEquals(R.drawable.switch_on, switchImage(screen));

		listObserverRunning(false);
		// Set to not running before the click, so the screen reads the stop as done.
		screen.findViewById(R.id.imageServiceSwitch).performClick();
		assertEquals(MediaObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(AppPreferences.getInstance().wasServiceStartedByUser());
		assertEquals(R.drawable.switch_off, switchImage(screen));

		listObserverRunning(true);
		screen.findViewById(R.id.imageServiceSwitch).performClick();
		assertEquals(2, starts(MediaObserverService.class));
		assertTrue(AppPreferences.getInstance().wasServiceStartedByUser());
		assertEquals(R.drawable.switch_on, switchImage(screen));

		// a later start restarts the observer the user left on
		listObserverRunning(false);
		app.refreshServiceRunning();
		// The user left the observer on, so opening the screen again starts it a third time.
		open();
		assertEquals(3, starts(MediaObserverService.class));

		// While unauthorized, the switch opens sign-in and starts nothing, so the count stays at
		// 3.
		app.setAuthorized(false);
		screen.findViewById(R.id.imageServiceSwitch).performClick();
		assertEquals(OAuth2Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, starts(MediaObserverService.class));
	}

	@Test
	public void cancelQueueStopsBothServicesDropsPendingRowsAndRestartsTheObserver() throws Exception {
		signIn();
		listObserverRunning(true);
		PhotoUploaderActivity screen = open();
		MediaFilesDatabase db = MediaFilesDatabase.getInstance();
		// One pending row and one uploaded row, of which cancel drops only the pending one.
		db.addFileIfAbsent("/sdcard/DCIM/pending.jpg", "image/jpeg");
		UploadItem done = new UploadItem(mediaFile("DCIM/done.jpg", "x").getPath(), "image/jpeg", "", null, 0);
		db.saveFile(done, "2026-12-15", "10:00:00");

		listObserverRunning(false);
		// Both services are stopped, observer first. The observer is then started again, and the
		// user's on choice is kept.
		shadowOf(screen).clickMenuItem(R.id.item_cancel_queue);
		assertEquals(MediaObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(MediaUploaderIntentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, db.countPending());
		assertTrue(db.isUploaded(done.getPath()));
		assertEquals(2, starts(MediaObserverService.class));
		assertTrue(AppPreferences.getInstance().wasServiceStartedByUser());
		assertEquals(1, StatisticsPrefs.getInstance().getCancelQueueTimes());
	}

	@Test
	public void settingChangesRestartTheObserverRenotifyOrRecheckUploads() {
		signIn();
		listObserverRunning(true);
		open();

		// the restart stops then starts; the stand-in list can't follow both within one call
		listObserverRunning(false);
		set("observe_videos", false);
		assertEquals(MediaObserverService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(2, starts(MediaObserverService.class));

		set("use_dark_icon", true);
		// Each icon setting reposts notification 1234, first with the dark icon and then with no
		// small icon.
		assertEquals(R.drawable.ic_stat_notify_normal_dark, shadowOf((NotificationManager) app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getNotification(1234).getSmallIcon().getResId());
		set("use_blank_icon", true);
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234)
				.getSmallIcon());

		listObserverRunning(true);
		app.refreshServiceRunning();
		// With a row pending on a mobile network, each upload setting change below records an
		// uploader start.
		MediaFilesDatabase.getInstance().addFileIfAbsent("/sdcard/DCIM/a.jpg", "image/jpeg");
		useNetwork(ConnectivityManager.TYPE_MOBILE, false);
		set("upload_only_on_wifi", false);
		assertNotNull(nextStart(MediaUploaderIntentService.class));
		// A string preference, so it is written directly rather than through the boolean helper.
		AppPreferences.getInstance().getPreferences().edit().putString("upload_batch_upload", "5").commit();
		assertNotNull(nextStart(MediaUploaderIntentService.class));
		set("upload_only_while_charging", false);
		assertNotNull(nextStart(MediaUploaderIntentService.class));
	}
}
