/*
 * Downloads one URL into the cache directory on a background thread while a progress dialog is
 * shown, then hands the resulting file to a DownloadCallback. onPreExecute builds the dialog,
 * doInBackground streams the bytes and publishes percentages to onProgressUpdate, and
 * onPostExecute or onCancelled reports back to the listener. doInBackground returns null on
 * success or cancel and an error text otherwise. The downloadFile field carries the target file
 * from the worker step to the completion step.
 */
package com.pelvafen.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloadTask extends AsyncTask<String, Integer, String> {

	/**
	 * Set in doInBackground and read in onPostExecute, which clears it to null when the result is
	 * an error text.
	 */
	private File downloadFile       = null;
	private ProgressDialog progressDialog;
	private Context context;
	private DownloadCallback listener;

	public FileDownloadTask(Context context, DownloadCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = new ProgressDialog(this.context);
		progressDialog.setTitle(null);
		progressDialog.setMessage("Downloading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog by back press interrupts the task, because outside touches
				// are ignored. The read loop then stops, and onCancelled runs instead of
				// onPostExecute.
				FileDownloadTask.this.cancel(true);
			}
		});
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);

		// The first update switches the dialog from indeterminate to a 0 to 100 bar. It never
		// arrives when the server sends no content length.
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(progress[0]);
	}

	@Override
	protected String doInBackground(String... urls) {

		// Target file inside the cache storage directory
		File cacheDirectory = CacheStorage.getCacheDirectory(context);
		String fileName = urls[0].substring(urls[0].lastIndexOf("/")+1);
		downloadFile = new File(cacheDirectory, fileName);

		// Keep the CPU running during the download process.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running for the whole transfer. The inner finally
		// always releases it.
		PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire();

		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urls[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();

			// Expect the response code to be 200 (HTTP Status OK)
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();

			// This is how much of the file we have to download
			int fileLength = connection.getContentLength();

			// Start downloading the bytes
			input = connection.getInputStream();
			output = new FileOutputStream(downloadFile);

			byte[] data = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				// If the user cancelled the operation
				if (isCancelled()) {
					// Deletes the partly written file. Returning null from a cancelled task leads
					// to onCancelled, which reports null.
					if ((downloadFile != null) && downloadFile.exists())
						downloadFile.delete();
					return null;
				}
				// total is a long, so total * 100 cannot overflow. For example, 2048 of 8192 bytes
				// publishes 25. When the length is unknown, getContentLength gives -1 and no
				// progress is sent.
				total += count;

				// Publish the progress
				if (fileLength > 0)
					publishProgress((int) (total * 100 / fileLength));
				output.write(data, 0, count);
			}
		} catch (Exception e) {
			// The exception text becomes the result, which onPostExecute logs before reporting a
			// null file.
			return e.toString();
		} finally {
			try {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			} finally {
				// Nested in an inner finally, so the wake lock is released even if closing the
				// streams or disconnecting throws.
				mWakeLock.release();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		progressDialog.dismiss();
		// A non-null result is always an error message from doInBackground.
		if (result != null) {
			Logger.logError("Utils", "Download error: " + result);
			downloadFile = null;
		}
		if (listener != null)
			listener.onDownloadComplete(downloadFile);
	}

	@Override
	protected void onCancelled(String result) {
		// A cancelled download always reports null to the listener.
		if (listener != null)
			listener.onDownloadComplete(null);
	}
}
