/*
 * Exercises the app's upload gates: isNetworkAllowed, isBatteryOk and tryStartUploader. Settings
 * are written through AppPreferences, while network, Wi-Fi and battery state are faked with
 * Robolectric shadows and sticky broadcasts. Each test walks one gate through a sequence of
 * states, so every assertion depends on the settings left by the steps before it.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

public class UploadConditionsTest extends AppHarness {

	/**
	 * Booleans are stored as booleans and anything else is cast to String. A numeric setting such
	 * as the battery level must therefore be passed as text, and any other type throws
	 * ClassCastException.
	 */
	private void set(String key, Object value) {
		if (value instanceof Boolean) {
			AppPreferences.getInstance().getPreferences().edit().putBoolean(key, (Boolean) value).commit();
		} else {
			AppPreferences.getInstance().getPreferences().edit().putString(key, (String) value).commit();
		}
	}

	/**
	 * Sent sticky, so anything that reads the battery state afterwards sees the last values given
	 * here.
	 */
	private void battery(int status, int level, int scale) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
	}

	@Test
	public void wifiWithOptionalSsidAndMobileOnlyWhenWifiOnlyIsOffAndRoamingAllowedOrAbsent() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(app.isNetworkAllowed());
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		assertTrue(app.isNetworkAllowed());
		set("upload_only_on_specific_wifi", " home ");
		// The setting is " home " and no Wi-Fi connection info is set yet, so the check fails.
		// Once the connected SSID is "Home" it passes, which shows the comparison trims the
		// setting and ignores case.
		assertFalse(app.isNetworkAllowed());
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
		assertTrue(app.isNetworkAllowed());

		useNetwork(ConnectivityManager.TYPE_MOBILE, false);
		// Mobile is refused while upload_only_on_wifi keeps its default, and allowed once that
		// setting is false.
		assertFalse(app.isNetworkAllowed());
		set("upload_only_on_wifi", false);
		assertTrue(app.isNetworkAllowed());
		useNetwork(ConnectivityManager.TYPE_WIMAX, true);
		// The second argument marks the network as roaming. WiMAX is then refused until
		// upload_while_roaming is true.
		assertFalse(app.isNetworkAllowed());
		set("upload_while_roaming", true);
		assertTrue(app.isNetworkAllowed());
		useNetwork(ConnectivityManager.TYPE_BLUETOOTH, false);
		// Bluetooth is refused even with every option permitting it.
		assertFalse(app.isNetworkAllowed());
	}

	@Test
	public void batteryNeedsMinimumLevelAndChargingWhenAsked() {
		// With no preference set and no battery broadcast sent yet, the battery counts as
		// acceptable.
		assertTrue(app.isBatteryOk());
		set("upload_battery_level", "50");
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 45, 100);
		// 45 of 100 is 45%, under the 50 required. 120 of 200 is 60%, which passes, so the level
		// is scaled by EXTRA_SCALE rather than read raw.
		assertFalse(app.isBatteryOk());
		battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 120, 200);
		assertTrue(app.isBatteryOk());

		set("upload_only_while_charging", true);
		// Still discharging, so upload_only_while_charging fails it; BATTERY_STATUS_FULL then
		// passes as charging.
		assertFalse(app.isBatteryOk());
		battery(BatteryManager.BATTERY_STATUS_FULL, 120, 200);
		assertTrue(app.isBatteryOk());
		set("upload_battery_level", "0");
		battery(BatteryManager.BATTERY_STATUS_CHARGING, 1, 100);
		// With the minimum at 0, a 1% battery that is charging is enough.
		assertTrue(app.isBatteryOk());
	}

	@Test
	public void uploaderStartsOnlyWhenEveryConditionHoldsAndIntelligentUploadsWaitOnMobile() {
		useNetwork(ConnectivityManager.TYPE_MOBILE, false);
		set("upload_only_on_wifi", false);
		signIn();
		listObserverRunning(true);
		app.refreshServiceRunning();
		app.tryStartUploader();
		// Network, sign-in and observer conditions hold, yet nothing starts while no file has been
		// added.
		assertNull(nextStart(MediaUploaderIntentService.class));
		MediaFilesDatabase.getInstance().addFileIfAbsent("/sdcard/DCIM/a.jpg", "image/jpeg");
		app.tryStartUploader();
		// A queued file alone is still not enough; a start only appears after
		// setActivityVisible(true).
		assertNull(nextStart(MediaUploaderIntentService.class));
		app.setActivityVisible(true);
		app.tryStartUploader();
		assertNotNull(nextStart(MediaUploaderIntentService.class));
		app.setAuthorized(false);
		app.tryStartUploader();
		// Withdrawing authorization blocks the start again.
		assertNull(nextStart(MediaUploaderIntentService.class));
		app.setAuthorized(true);

		set("upload_intelligent_uploads", true);
		app.scheduleScan();
		app.tryStartUploader();
		// With intelligent uploads on and a mobile network, the start is deferred. One appears
		// once the main looper advances 5 minutes and 1 second, so the delay is no more than that.
		assertNull(nextStart(MediaUploaderIntentService.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
		assertNotNull(nextStart(MediaUploaderIntentService.class));
	}
}
