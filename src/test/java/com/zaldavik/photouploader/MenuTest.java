/*
 * Robolectric tests that every menu item, button and click listener leading to another screen
 * starts the right activity. Each one also raises exactly one counter in StatisticsPrefs. The main
 * screen, the mass-upload screen and the donate screen are each built and driven in turn. Counters
 * carry over from one check to the next within a test, so each check compares against the value
 * read just before its action.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.LongSupplier;

public class MenuTest extends AppHarness {

	/**
	 * Reads the counter, runs the action, and then requires the next started activity to be the
	 * expected screen and the counter to have gone up by exactly one, so any action that counts
	 * twice or not at all fails.
	 */
	private void assertOpens(Activity from, Runnable action, Class<?> screen, LongSupplier counter) {
		long before = counter.getAsLong();
		action.run();
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertEquals(before + 1, counter.getAsLong());
	}

	@Test
	public void eachMenuItemAndButtonOpensItsScreenAndCounts() {
		signIn();
		PhotoUploaderActivity main = Robolectric.buildActivity(PhotoUploaderActivity.class).setup().get();
		// Discards whatever the main screen started while being set up, so the first check sees
		// only the menu's start.
		shadowOf(main).getNextStartedActivity();
		StatisticsPrefs stats = StatisticsPrefs.getInstance();
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_prefs), EditPreferences.class, stats::getSettingsTimes);
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_manage_folders), ManageFoldersActivity.class,
				stats::getManageFoldersTimes);
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_mass_upload), MassUploadActivity.class,
				stats::getMassUploadTimes);
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_switch_account), OAuth2Activity.class,
				stats::getSwitchedUserTimes);
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_authorize), OAuth2Activity.class,
				stats::getReauthTimes);
		assertOpens(main, () -> shadowOf(main).clickMenuItem(R.id.item_donate), Donate.class, stats::getDonateMenuTimes);
		// The button handler for settings shares the menu item's counter, so it goes up again from
		// its value after the menu check.
		assertOpens(main, () -> main.menuSettings(null), EditPreferences.class, stats::getSettingsTimes);
		assertOpens(main, () -> main.menuManageFolders(null), ManageFoldersActivity.class, stats::getManageFoldersTimes);
		// Both donate listeners raise the status-bar donate counter, so the second check expects
		// it one above the first.
		assertOpens(main, () -> new DonateClickListener(main).onClick(main.aboutText), Donate.class,
				stats::getDonateStatusbarTimes);
		assertOpens(main, () -> new DonateStatusBarClickListener(main).onClick(main.aboutText), Donate.class,
				stats::getDonateStatusbarTimes);

		MassUploadActivity mass = Robolectric.buildActivity(MassUploadActivity.class).setup().get();
		// The mass-upload screen's settings and folder actions share the counters of the main
		// screen's, and continue from their values.
		assertOpens(mass, () -> mass.menuSettings(null), EditPreferences.class, stats::getSettingsTimes);
		assertOpens(mass, () -> mass.menuManageFolders(null), ManageFoldersActivity.class, stats::getManageFoldersTimes);
	}

	@Test
	public void eachDonateButtonCountsAndOpensItsPage() {
		Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
		StatisticsPrefs stats = StatisticsPrefs.getInstance();
		int[] pages = { R.string.donate_usd_url, R.string.donate_cad_url, R.string.donate_google_play_url };
		LongSupplier[] counters = { stats::getDonateUsdTimes, stats::getDonateCadTimes, stats::getDonateGooglePlayTimes };
		// The buttons are read as the first three children of the layout's root under
		// android.R.id.content, in the order USD, CAD, Google Play, which matches pages and
		// counters.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) donate.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < pages.length; i++) {
			buttons.getChildAt(i).performClick();
			Intent page = shadowOf(donate).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(donate.getString(pages[i]), page.getDataString());
			// Each counter is expected to be 1 because each button is clicked once on a fresh
			// donate screen.
			assertEquals(1, counters[i].getAsLong());
		}
	}
}
