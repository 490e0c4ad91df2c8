/*
 * Prints, rather than asserts, what the app's first screen shows. MediaStoreProvider is registered
 * under "media" and a device account is added before the launcher activity is built; the account
 * system property, if set, replaces ACCOUNT. If that activity started another during setup, the
 * second one is built instead. After settle(), the screen's class name, its visible text and any
 * showing dialog's text go to standard output.
 */
package com.zaldavik.photouploader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaStoreProvider;

/**
 * The start (see README): launches the manifest's launcher activity as Android does, with a Google
 * account on the device, the Drive stand-in running and the media store stand-in in place, then
 * follows the screen it opens and prints what that screen shows.
 */
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		addDeviceAccount(System.getProperty("account", ACCOUNT));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		// Only one hop is followed: if the second activity starts a third one, that third one is
		// not opened.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			screen = open(next);
		}
		settle();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Walks depth first and skips a view that is not VISIBLE, along with everything under it. An
	 * adapter view prints each item's toString in brackets instead of its child views. A text view
	 * prints its text only when that text is non-empty.
	 */
	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  [" + list.getAdapter().getItem(i) + "]");
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
