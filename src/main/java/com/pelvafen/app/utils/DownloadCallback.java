/*
 * Receives the result of a file download: the saved file, or null when nothing usable was saved.
 */
package com.pelvafen.app.utils;

import java.io.File;

public interface DownloadCallback {

	public abstract void onDownloadComplete(File file);

}
