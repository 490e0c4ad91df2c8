/*
 * Robolectric tests of the status-bar notification that NotificationHelper posts under id 1234,
 * where each notify call replaces the previous one. Each kind is checked for its title, small
 * icon, ongoing and auto-cancel flags, and the activity its content intent opens. The
 * use_dark_icon preference switches to the dark icon set, and a Play services problem posts an
 * intent given by the caller.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;

public class NotificationsTest extends AppHarness {

	private Notification shown() {
		// Every kind shares id 1234, so this always reads the one most recently posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
	}

	private void assertShown(int title, int icon, boolean ongoing, Class<?> opens) {
		Notification notification = shown();
		assertEquals(app.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(icon, notification.getSmallIcon().getResId());
		assertEquals(ongoing, (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Reads the saved Intent behind the PendingIntent to find which activity a tap would open.
		assertEquals(opens.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void eachNotificationCarriesItsTitleIconAndScreen() {
		NotificationHelper helper = NotificationHelper.getInstance();
		helper.notifyOngoing();
		assertShown(R.string.notification_description_normal, R.drawable.ic_stat_notify_normal, true, PhotoUploaderActivity.class);
		helper.notifyUploading();
		assertShown(R.string.notification_description_uploading, R.drawable.notif_icon_uploading_animation, false,
				PhotoUploaderActivity.class);
		helper.notifyAuth();
		assertShown(R.string.notification_description_auth, R.drawable.ic_stat_notify_auth, true, OAuth2Activity.class);
		// The auth notification also clears itself when tapped.
		assertTrue((shown().flags & Notification.FLAG_AUTO_CANCEL) != 0);

		AppPreferences.getInstance().getPreferences().edit().putBoolean("use_dark_icon", true).commit();
		helper.notifyUploading();
		// Once use_dark_icon is set, the next notifications use the dark icon variants.
		assertEquals(R.drawable.notif_icon_uploading_animation_dark, shown().getSmallIcon().getResId());
		helper.notifyStatus();
		assertEquals(R.drawable.ic_stat_notify_normal_dark, shown().getSmallIcon().getResId());
		// The status notification is not ongoing, unlike the normal ongoing one.
		assertFalse((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void playServicesProblemOpensTheIntentThatFixesIt() {
		Intent fix = new Intent(app, SwitchUserActivity.class);
		NotificationHelper.getInstance().notifyWithIntent(fix);
		// The Play services kind uses the auth icon and opens the component of the given intent.
		assertShown(R.string.notification_description_gms, R.drawable.ic_stat_notify_auth, true, SwitchUserActivity.class);
		assertTrue((shown().flags & Notification.FLAG_AUTO_CANCEL) != 0);

		NotificationHelper.getInstance().notifyWithIntent(new Intent(app, SwitchUserActivity.class).putExtra("authAccount", "b@gmail.com"));
		// Extras on the given intent survive into the notification's content intent.
		assertEquals("b@gmail.com", shadowOf(shown().contentIntent).getSavedIntent().getStringExtra("authAccount"));
	}
}
