/*
 * Downloads an update file and hands it to the platform installer through one shared instance.
 * download fetches the URL on a new thread into a fixed cache file, and posts every progress,
 * success or error callback to the main thread. installSilently copies a file into a
 * PackageInstaller session and commits it, logging any I/O failure.
 */
package com.belnenex.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageInstaller.SessionParams;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import updatelib.DownloadListener;

public class UpdateManager {
	private static final UpdateManager INSTANCE = new UpdateManager();

	public static UpdateManager getInstance() {
		return INSTANCE;
	}

	public void download(Context context, UpdateInfo info, DownloadListener listener) {
		// Callbacks go through this main-looper Handler, so listeners run on the UI thread and not
		// on the worker.
		Handler handler = new Handler(context.getMainLooper());
		// Each call uses the same name, so a new download overwrites the previous file.
		File file = new File(context.getCacheDir(), "update.apk");
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + connection.getResponseCode());
				}
				// This is -1 when the server sends no length, and it is passed to onProgress
				// unchanged.
				int total = connection.getContentLength();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int finished = 0;
					for (int count; (count = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, count);
						// Copied into a fresh local because the posted lambda needs an effectively
						// final value. For example, a 15000-byte body may post 8192 and then
						// 15000.
						int progress = finished += count;
						handler.post(() -> listener.onProgress(progress, total));
					}
				}
				handler.post(() -> listener.onSuccess(file));
			} catch (IOException e) {
				handler.post(() -> listener.onError(new DownloadError(e.getMessage())));
			}
		}).start();
	}

	public void installSilently(Context context, File apkFile, UpdateInfo info, DownloadListener listener) {
		PackageInstaller installer = context.getPackageManager().getPackageInstaller();
		SessionParams params = new SessionParams(SessionParams.MODE_FULL_INSTALL);
		params.setAppPackageName(info.getPackageName());
		try (PackageInstaller.Session session = installer.openSession(installer.createSession(params))) {
			try (OutputStream out = session.openWrite(apkFile.getName(), 0, apkFile.length())) {
				Files.copy(apkFile.toPath(), out);
			}
			session.commit(PendingIntent.getBroadcast(context, 0, new Intent(), 0).getIntentSender());
		} catch (IOException e) {
			UpdateUtils.logError("installSilently, " + e);
		}
	}
}
