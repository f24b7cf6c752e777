/*
 * Static helpers for logging under one tag, toasts, dialog-style window sizing, requesting the
 * unknown-sources permission, starting the system installer and checking installed packages. Two
 * string sets are also kept in a private preferences file named update, and removeInvalidPath
 * deletes a given entry from both sets.
 */
package com.belnenex.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UpdateUtils {
	private static final String TAG = "UpdateLib";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static String formatString(String format, Object... args) {
		return String.format(format, args);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Uses the string resource as a format with message as its argument, giving a toast such as
	 * Download failed: HTTP 404.
	 */
	public static void showError(Context context, int resId, String message) {
		Toast.makeText(context, context.getString(resId, message), Toast.LENGTH_LONG).show();
	}

	public static void setupActivity(Activity activity) {
		activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns false when installs are already allowed. Otherwise it opens this app's
	 * unknown-sources settings page under request code 1001 and returns true.
	 */
	public static boolean requestInstallPermission(Activity activity) {
		if (activity.getPackageManager().canRequestPackageInstalls()) {
			return false;
		}
		activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())), 1001);
		return true;
	}

	public static boolean installApk(Context context, File file) {
		try {
			// getUriForFile throws IllegalArgumentException when no provider with this authority
			// covers the file, and a missing installer activity throws ActivityNotFoundException;
			// both are caught below and return false.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			context.startActivity(new Intent(Intent.ACTION_INSTALL_PACKAGE, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("update", Context.MODE_PRIVATE);
	}

	public static Set<String> getSilentInstallPaths(Context context) {
		// Returns null when the key was never written.
		return getPreferences(context).getStringSet("silent_install_paths", null);
	}

	public static Set<String> getDefaultInstallPaths(Context context) {
		return getPreferences(context).getStringSet("silent_install_paths2", null);
	}

	public static void removeInvalidPath(Context context, String pathPair) {
		SharedPreferences preferences = getPreferences(context);
		for (String key : new String[]{"silent_install_paths", "silent_install_paths2"}) {
			// Copied because the set returned by SharedPreferences must not be modified; a missing
			// key gives an empty set.
			Set<String> paths = new HashSet<>(preferences.getStringSet(key, new HashSet<>()));
			if (paths.remove(pathPair)) {
				preferences.edit().putStringSet(key, paths).apply();
			}
		}
	}
}
