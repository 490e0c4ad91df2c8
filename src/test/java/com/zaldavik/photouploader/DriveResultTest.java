/*
 * Pins DriveResult's rules: which codes count as success, how a message containing 401 rewrites
 * the code and message, and which failure codes StatisticsPrefs counts.
 */
package com.zaldavik.photouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class DriveResultTest extends AppHarness {

	@Test
	public void codesFromTwoHundredFailAndMessageWith401MeansInvalidCredentials() {
		// 199 counts as success, and 205 does not. Because 205's message contains 401, its code
		// becomes 401 and its message becomes Invalid Credentials.
		assertTrue(new DriveResult(199, null).success);
		DriveResult failed = new DriveResult(205, "Server said 401 Unauthorized");
		assertFalse(failed.success);
		assertEquals(401, failed.code);
		assertEquals("Invalid Credentials", failed.message);
		assertEquals(500, new DriveResult(500, "Backend Error").code);
	}

	@Test
	public void onlyKnownFailureCodesAreCountedAtTheNextCommit() {
		new DriveResult(404, "Not Found");
		new DriveResult(200, "x");
		new DriveResult(207, "x");
		new DriveResult(403, "Forbidden");
		// Any StatisticsPrefs commit writes the pending failure counts. Of the four results, only
		// 404 was counted, once.
		StatisticsPrefs.getInstance().incrementRunTimes();
		Map<String, ?> stats = StatisticsPrefs.getInstance().getAllStats();
		assertEquals(1L, stats.get("exception_404"));
		assertFalse(stats.containsKey("exception_200"));
		assertFalse(stats.containsKey("exception_207"));
		assertFalse(stats.containsKey("exception_403"));
	}
}
