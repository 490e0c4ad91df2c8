/*
 * Robolectric tests of the app's broadcast receivers. Boot completion restarts the media observer.
 * Connectivity and power changes start the uploader when files are pending. Media mount broadcasts
 * record the external storage state in static fields of ExternalStorageReceiver.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ReceiversTest extends AppHarness {

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Delivers the broadcast through the looper, so its effects can be asserted right after.
		settle();
	}

	@Test
	public void bootRestartsTheObserverOnlyWhenTheUserHadStartedItAndIsSignedIn() {
		signIn();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Signed in, but not started by the user, so boot starts nothing.
		assertEquals(0, starts(MediaObserverService.class));
		AppPreferences.getInstance().setServiceStartedByUser(true);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, starts(MediaObserverService.class));
	}

	@Test
	public void networkAndPowerChangesStartPendingUploads() {
		signIn();
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		listObserverRunning(true);
		app.refreshServiceRunning();
		app.setActivityVisible(true);
		// One pending file, so each broadcast below has work and starts the uploader once.
		MediaFilesDatabase.getInstance().addFileIfAbsent("/sdcard/DCIM/a.jpg", "image/jpeg");
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(1, starts(MediaUploaderIntentService.class));
		broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(2, starts(MediaUploaderIntentService.class));
	}

	/** Robolectric's manifest reading drops the filter's file scheme, so the intents carry no data */
	@Test
	public void storageBroadcastRecordsTheStorageState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		// Read-only media counts as available but not writeable.
		assertTrue(ExternalStorageReceiver.externalStorageAvailable);
		assertFalse(ExternalStorageReceiver.externalStorageWriteable);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
		assertFalse(ExternalStorageReceiver.externalStorageAvailable);
	}
}
