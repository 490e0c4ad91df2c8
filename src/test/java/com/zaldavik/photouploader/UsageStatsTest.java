/*
 * Checks that MediaObserverService.syncIfDue sends the usage report only on an allowed network,
 * and only once. Without a network nothing is sent and the refresh date stays 0. On Wi-Fi one
 * report arrives carrying the counts seeded above, and a further call sends nothing more.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UsageStatsTest extends AppHarness {

	private void waitForPayloads(int count) throws InterruptedException {
		// Polls every 20 ms, at most 250 times (about 5 s). On timeout it returns quietly, so the
		// assertion that follows reports the failure.
		for (int i = 0; i < 250 && stats.payloads().size() < count; i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void observerSendsTheDailyReportOnAnAllowedNetwork() throws Exception {
		signIn();
		AppPreferences.getInstance().setInstallDate(AppUtils.currentDate());
		AppPreferences.getInstance().incrementFilesUploaded();
		StatisticsPrefs.getInstance().incrementSettingsTimes();
		// Constructed only for its side effect; it is the one 404 that makes exception_404 equal
		// 1.
		new DriveResult(404, "Not Found");
		StatisticsPrefs.getInstance().incrementRunTimes();
		MediaObserverService service = Robolectric.buildService(MediaObserverService.class).create().get();

		service.syncIfDue();
		assertEquals(0, StatisticsPrefs.getInstance().getRefreshDate());

		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		service.syncIfDue();
		waitForPayloads(1);
		JSONObject report = new JSONObject(stats.payloads().get(0));
		assertEquals(StatisticsPrefs.getInstance().getInstallationId(), report.getString("sys_unique_id"));
		assertEquals(AppUtils.currentDate(), report.getString("app_install_date"));
		assertEquals(1, report.getInt("app_uploaded_num_files"));
		assertEquals(1, report.getLong("stat_times_settings"));
		assertEquals(1, report.getLong("stat_times_run"));
		assertEquals(1, report.getLong("exception_404"));
		assertTrue(report.getBoolean("pref_upload_only_wifi"));
		assertEquals("0", report.getString("pref_upload_battery_level"));

		service.syncIfDue();
		Thread.sleep(200);
		assertEquals(1, stats.payloads().size());
	}
}
