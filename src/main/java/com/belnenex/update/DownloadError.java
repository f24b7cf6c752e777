/*
 * Checked exception carrying the text of a download failure.
 */
package com.belnenex.update;

public class DownloadError extends Exception {
	public DownloadError(String message) {
		super(message);
	}
}
