/*
 * Callbacks that report a download's byte progress, its file, or failure.
 */
package updatelib;

import com.belnenex.update.DownloadError;

import java.io.File;

public interface DownloadListener {
	void onProgress(int finished, int total);

	void onSuccess(File file);

	void onError(DownloadError e);
}
