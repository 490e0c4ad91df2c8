/*
 * Robolectric test of the Drive quota shown on the main screen's status text. A quota that is
 * missing or a day old is fetched. Clicking the text fetches it again, unless the device is
 * roaming on mobile data. Used space grows as files are put on Drive through DriveClient.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.text.format.Formatter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class QuotaTest extends AppHarness {

	private void putOnDrive(String name, int size) throws Exception {
		File file = new File(app.getFilesDir(), name);
		// Writes size zero bytes, so the used quota rises by exactly size.
		Files.write(file.toPath(), new byte[size]);
		new DriveClient(ACCOUNT).uploadFile(new UploadItem(file.getPath(), "image/jpeg", "", null, 0), null);
	}

	@Test
	public void mainScreenFetchesMissingOrDayOldQuotaAndClickRefetchesUnlessRoaming() throws Exception {
		signIn();
		useNetwork(ConnectivityManager.TYPE_WIFI, false);
		PhotoUploaderActivity screen = Robolectric.buildActivity(PhotoUploaderActivity.class).setup().get();
		settle();
		// No quota was stored, so setting up the screen fetched it.
		assertEquals(QUOTA_TOTAL, UserPrefs.getInstance().getAboutTotalQuota());

		putOnDrive("a.jpg", 3);
		UserPrefs.getInstance().setAboutRefreshDate(System.currentTimeMillis() - 2 * 86400000L);
		// Repeats updateAboutText until the status text's click listener is a
		// QuotaRefreshClickListener, which the click checks below depend on.
		do {
			screen.updateAboutText();
		} while (!(shadowOf(screen.aboutText).getOnClickListener() instanceof QuotaRefreshClickListener));
		settle();
		// The two-day-old date makes the update fetch again, giving 3 used bytes.
		assertEquals(3, UserPrefs.getInstance().getAboutUsedQuota());
		assertEquals(Formatter.formatFileSize(screen, 3) + " / " + Formatter.formatFileSize(screen, QUOTA_TOTAL),
				screen.aboutText.getText().toString());

		putOnDrive("b.jpg", 4);
		screen.aboutText.performClick();
		settle();
		assertEquals(7, UserPrefs.getInstance().getAboutUsedQuota());

		useNetwork(ConnectivityManager.TYPE_MOBILE, true);
		putOnDrive("c.jpg", 5);
		screen.aboutText.performClick();
		settle();
		// While roaming on mobile data the click does not fetch: used stays 7 instead of 12. Both
		// clicks still count, giving 2.
		assertEquals(7, UserPrefs.getInstance().getAboutUsedQuota());
		assertEquals(2, StatisticsPrefs.getInstance().getDriveSpaceStatusbarTimes());
	}
}
