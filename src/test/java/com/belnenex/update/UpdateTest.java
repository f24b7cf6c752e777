/*
 * Robolectric tests that drive UpdateActivity against a local HTTP server serving a fixed
 * 15000-byte body at /update.apk. open builds the update extras, download clicks the download
 * button with auto-open and waits for the activity to finish, and await spins the main looper so
 * callbacks posted from worker threads run. The tests cover the dialog contents, a hidden
 * download, installing with and without the unknown-sources permission, an HTTP failure and
 * boot-time silent installs.
 */
package com.belnenex.update;

import static android.app.Activity.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The three bytes of "APK" repeated 5000 times make 15000 bytes, which the progress text shows
	 * as 15.00 kB.
	 */
	private final byte[] apk = "APK".repeat(5000).getBytes();
	private final Application application = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 takes a free port, which open reads back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
	}

	private UpdateActivity open(String path, boolean autoOpen, boolean forceUpdate) {
		Bundle values = new Bundle();
		for (String key : "title version size date description".split(" ")) {
			// Each value is its key plus 1, such as title1, which the dialog test checks.
			values.putString(key, key + 1);
		}
		values.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
		values.putBoolean("forceUpdate", forceUpdate);
		Intent intent = new Intent().putExtra("server_info", new UpdateInfo(values)).putExtra("download_auto_open", autoOpen);
		// Only a forced update gets the update_title extra, and the first test expects it as the
		// window title.
		return Robolectric.buildActivity(UpdateActivity.class, forceUpdate ? intent.putExtra("update_title", "New") : intent).setup().get();
	}

	private UpdateActivity download(String path) throws Exception {
		UpdateActivity activity = open(path, true, false);
		activity.findViewById(R.id.download_button).performClick();
		await(activity::isFinishing);
		return activity;
	}

	private void await(BooleanSupplier done) throws Exception {
		// Runs up to 1000 rounds of 10 ms, about 10 seconds, and returns without failing on
		// timeout, so the assertions that follow decide the result.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void dialogShowsTheUpdateAndCancelCloses() {
		UpdateActivity activity = open("", true, true);
		assertEquals("New", activity.getTitle());
		assertFalse(activity.findViewById(R.id.cancel_button).isShown());
		activity = open("", true, false);
		assertEquals("title1", activity.getTitle());
		assertEquals("Version version1, size1, date1", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
		TextView text = activity.findViewById(R.id.description_text);
		assertEquals("description1", text.getText().toString());
		// A 1000-pixel description must leave its parent measured at 200, so the parent caps its
		// height.
		text.setHeight(1000);
		((View) text.getParent()).measure(0, 0);
		assertEquals(200, ((View) text.getParent()).getMeasuredHeight());
		activity.findViewById(R.id.cancel_button).performClick();
		assertEquals(RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void downloadShowsProgressAndGoesOnHidden() throws Exception {
		UpdateActivity activity = open("/update.apk", false, false);
		activity.findViewById(R.id.download_button).performClick();
		activity.findViewById(R.id.hide_button).performClick();
		// Hiding moves the task back while the download keeps running to completion.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		await(activity::isFinishing);
		assertTrue(activity.findViewById(R.id.hide_button).isShown());
		assertFalse(activity.findViewById(R.id.content_container).isShown());
		assertEquals("15.00 kB / 15.00 kB", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(shadowOf(activity).getResultIntent().getData().getPath())));
	}

	@Test
	public void autoOpenInstallsTheDownload() throws Exception {
		UpdateActivity activity = open("/update.apk", true, false);
		activity.findViewById(R.id.download_button).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
		// Granting the settings result lets the activity start the system installer.
		shadowOf(activity).receiveResult(settings, RESULT_OK, null);
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(application).getNextStartedActivity().getAction());

		shadowOf(application.getPackageManager()).setCanRequestPackageInstalls(true);
		// With activity checking on, the install intent cannot resolve, so the test expects the
		// Install failed toast while the result stays OK.
		shadowOf(application).checkActivities(true);
		assertEquals(RESULT_OK, shadowOf(download("/update.apk")).getResultCode());
		assertEquals("Install failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadShowsTheReasonAndCancels() throws Exception {
		// No context matches /missing.apk, so the server answers 404, which the download turns
		// into an HTTP 404 error.
		assertEquals(RESULT_CANCELED, shadowOf(download("/missing.apk")).getResultCode());
		assertEquals("Download failed: HTTP 404", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bootInstallsTheListedPackagesSilently() throws Exception {
		Path file = Files.write(application.getCacheDir().toPath().resolve("listed.apk"), apk);
		// commit writes synchronously, so the boot handler sees all three entries.
		application.getSharedPreferences("update", 0).edit().putStringSet("silent_install_paths2", Set.of("broken", "com.example.a:" + file, "com.belnenex.update:" + file)).commit();
		application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		// Exactly one session is expected, and exactly one of the three entries should be removed.
		assertEquals(1, application.getPackageManager().getPackageInstaller().getAllSessions().size());
		assertEquals(2, application.getSharedPreferences("update", 0).getStringSet("silent_install_paths2", null).size());
	}
}
