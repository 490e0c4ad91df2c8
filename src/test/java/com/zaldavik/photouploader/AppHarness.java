/*
 * Base class for Robolectric tests of the app. Before each test it starts new DriveServer and
 * StatsServer instances, publishes their URLs as system properties, and routes AsyncTask work to a
 * paused executor. After each test it waits for the app's threads, stops both servers and nulls
 * the singletons. The helpers in between set the device state tests need: accounts and sign-in,
 * refused tokens, network type, media files and store rows, and recorded service starts. settle()
 * pumps queued background and main-thread work until nothing is left.
 */
package com.zaldavik.photouploader;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DriveServer;
import standin.StatsServer;

/**
 * Runs each test on a fresh app against a fresh Drive stand-in. The app's singletons live in
 * static fields that Robolectric keeps between tests, so they are dropped after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * The single account used by every sign-in helper and token lookup. Tests compare stored
	 * account names against it.
	 */
	static final String ACCOUNT = "user@gmail.com";
	/**
	 * 15 × 1024³ = 16,106,127,360 bytes, given to DriveServer as the total quota. The L suffix
	 * matters: in int arithmetic the product would overflow past 2,147,483,647.
	 */
	static final long QUOTA_TOTAL = 15L * 1024 * 1024 * 1024;

	static {
		// Android's HttpURLConnection keeps the body of a 401 that answers a streamed request; the
		// JVM's drops it (HttpRetryException), and with it Drive's JSON error. Buffering request
		// bodies instead of streaming them gives the JVM Android's behaviour.
		if (System.getProperty("harness.http") == null) {
			// URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
			// second call. The property marks it as done in case this initializer runs again.
			System.setProperty("harness.http", "buffered");
			// Only http gets the custom handler. Returning null for other protocols leaves the
			// JDK's default handlers in place.
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") ? null : new sun.net.www.protocol.http.Handler() {
				@Override
				protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
					// The two no-op overrides swallow streaming-mode requests, so the JDK
					// connection keeps its default of buffering the body.
					return new sun.net.www.protocol.http.HttpURLConnection(url, proxy, this) {
						@Override
						public void setFixedLengthStreamingMode(int contentLength) {
						}

						@Override
						public void setChunkedStreamingMode(int chunkLength) {
						}
					};
				}

				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// Delegates with a null proxy, so both entry points build the same buffering
					// connection.
					return openConnection(url, null);
				}
			});
		}
	}

	PhotoUploaderApp app;
	DriveServer drive;
	StatsServer stats;
	/**
	 * Shared by every AsyncTask in a test. Queued tasks run only when settle() calls runAll, on
	 * the test thread.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startDrive() throws Exception {
		// The application Robolectric created for this test, already through its onCreate when
		// @Before runs.
		app = PhotoUploaderApp.getInstance();
		drive = new DriveServer(QUOTA_TOTAL);
		// Each test gets a new server, so the property is rewritten with that server's URL every
		// time.
		System.setProperty("drive.root.url", drive.rootUrl());
		stats = new StatsServer();
		System.setProperty("stats.url", stats.url());
		// Swaps AsyncTask's executor so that doInBackground waits in the paused queue instead of
		// running at once.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** waits for the app's own threads to finish their work */
	void joinAppThreads() throws InterruptedException {
		// Scans every live thread and joins only the app's three thread types, each for at most 5
		// seconds. A thread still running after that is left alone.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof StatsReportThread || thread instanceof UpdateUploadedBytesThread
					|| thread instanceof MassUploadThread) {
				thread.join(5000);
			}
		}
	}

	@After
	public void dropSingletons() throws Exception {
		// the app's own threads finish with this test's singletons, not the next one's
		joinAppThreads();
		drive.stop();
		stats.stop();
		// Closed before its instance field is nulled, so no open database handle outlives the
		// test.
		MediaFilesDatabase.getInstance().close();
		// Reflection clears each class's private static field named instance. A class without that
		// field makes getDeclaredField throw NoSuchFieldException, and the test fails.
		for (Class<?> type : new Class<?>[] { MediaFilesDatabase.class, AppPreferences.class, CredentialStore.class,
				StatisticsPrefs.class, UserPrefs.class, NotificationHelper.class, UploadManager.class,
				AccountHelper.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	/** runs the queued background work and what it posts back to the main thread, until none is left */
	void settle() {
		// Main looper first, then the paused executor. The loop repeats while runAll ran at least
		// one task, because a task's result can post main-thread work that queues another task.
		// The final idle handles whatever the last batch posted.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void addDeviceAccount(String name) {
		// Type com.google is the Google account type, so lookups of Google accounts on the device
		// find this one.
		shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
	}

	/** the state a finished sign-in leaves: the account on the device, stored and authorized */
	void signIn() {
		addDeviceAccount(ACCOUNT);
		// Writes both stores and sets the authorized flag directly, with no sign-in screen and no
		// token fetch.
		CredentialStore.getInstance().saveAccountName(ACCOUNT);
		UserPrefs.getInstance().setAccountName(ACCOUNT);
		app.setAuthorized(true);
	}

	/** the user withdrew the app's access to Drive: the server refuses the account's token */
	void revokeAccess() throws Exception {
		// Gets the same token the app obtains for this account and Drive scope, and hands it to
		// the server to refuse.
		drive.revoke(GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive"));
	}

	/** the account's token carries no Drive rights: the server refuses it as forbidden */
	void withdrawRights() throws Exception {
		drive.withdrawRights(GoogleAuthUtil.getToken(app, ACCOUNT, "oauth2:https://www.googleapis.com/auth/drive"));
	}

	void useNetwork(int type, boolean roaming) {
		// Always CONNECTED and available. type selects Wi-Fi or mobile, and the subtype is 0.
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		network.setRoaming(roaming);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/** a file on external storage, as the camera writes it */
	File mediaFile(String path, String content) throws IOException {
		// The path is relative to the app's external files dir, so DCIM/a.jpg lands at that dir
		// plus DCIM/a.jpg. Missing parent folders are created first.
		File file = new File(app.getExternalFilesDir(null), path);
		file.getParentFile().mkdirs();
		// Files.write creates the file or truncates an existing one. For ASCII text the length
		// equals the string length, so "12345" gives 5 bytes.
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	/** what the device's media scanner does for a new file: a row in the media store, which notifies */
	void addMedia(Uri store, File file, String mimeType) {
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		// DATE_ADDED is in seconds, hence the millisecond clock divided by 1000.
		row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		row.put(MediaStore.MediaColumns.SIZE, file.length());
		// The insert goes through the app's resolver, so it reaches whatever provider is
		// registered for the store's authority.
		app.getContentResolver().insert(store, row);
	}

	/** the next recorded start of the given service, or null */
	Intent nextStart(Class<?> service) {
		// Pops recorded starts in order and discards starts of other services passed on the way. A
		// consumed start is never returned again.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				return intent;
			}
		}
		return null;
	}

	/** how many starts of the given service are recorded */
	int starts(Class<?> service) {
		int count = 0;
		// Reads the full record without consuming it, unlike nextStart, so counts keep growing
		// within a test.
		for (Intent intent : shadowOf(app).getAllStartedServices()) {
			count += intent.getComponent().getClassName().equals(service.getName()) ? 1 : 0;
		}
		return count;
	}

	/** Android lists a started observer service as running until it is stopped */
	void listObserverRunning(boolean running) {
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
		if (running) {
			// An empty list reads as not running. When running, the list has one entry for
			// MediaObserverService, marked as started.
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, MediaObserverService.class);
			info.started = true;
			services.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
	}
}
