/*
 * Robolectric tests of the settings screens: the full list of preference keys, the summary of the
 * specific Wi-Fi setting, and the large-screen header that leads to EditPreferences.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppHarness {

	@Test
	@SuppressWarnings("deprecation")
	public void showsEverySettingAndTheWifiSummaryFollowsItsValue() {
		EditPreferences screen = Robolectric.buildActivity(EditPreferences.class).setup().get();
		// Twelve is the full count, so a setting added or dropped fails here even if the keys
		// below are all found.
		assertEquals(12, screen.getPreferenceScreen().getPreferenceCount());
		for (String key : new String[] { "observe_pictures", "observe_videos", "upload_only_camera_pics",
				"upload_only_on_wifi", "upload_only_on_specific_wifi", "upload_while_roaming", "upload_battery_level",
				"upload_batch_upload", "upload_intelligent_uploads", "upload_only_while_charging", "use_dark_icon",
				"use_blank_icon" }) {
			assertNotNull(key, screen.findPreference(key));
		}
		// With no network name stored the summary is a single space. It then follows the stored
		// value as soon as the preference is committed, without reopening the screen.
		assertEquals(" ", screen.findPreference("upload_only_on_specific_wifi").getSummary());
		AppPreferences.getInstance().getPreferences().edit().putString("upload_only_on_specific_wifi", "Home").commit();
		assertEquals("Home", screen.findPreference("upload_only_on_specific_wifi").getSummary());
	}

	@Test
	public void largeScreenHeadersLeadToTheSettings() {
		EditPreferencesXLarge screen = Robolectric.buildActivity(EditPreferencesXLarge.class).setup().get();
		List<PreferenceActivity.Header> headers = new ArrayList<>();
		screen.onBuildHeaders(headers);
		// The first header's intent opens EditPreferences.
		assertEquals(EditPreferences.class.getName(), headers.get(0).intent.getComponent().getClassName());
	}
}
