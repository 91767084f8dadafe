package com.pelvafen.app.web.storage;

import com.pelvafen.app.utils.Logger;
import com.pelvafen.app.web.APIServicesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Uploads the user's photos to the file storage: a plain HTTP PUT of the file to
 * &lt;server&gt;/uploads/&lt;unique name&gt;, where &lt;server&gt; is APIServicesHelper.server() (the
 * "app.server.url" setting). The same URL reads the file back.
 */
public class S3Helper
{
	private static S3Helper instance;

	public static synchronized S3Helper getInstance()
	{
		if (instance == null)
			instance = new S3Helper();
		return instance;
	}

	/**
	 * Returns the URL of the uploaded file, or null when the upload fails (the failure is logged).
	 */
	public String uploadFile(File file)
	{
		// file must not be null; a missing file fails when it is opened, and null is returned.
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// The dot is kept and the extension lowercased, so "IMG.JPG" gives ".jpg" and is sent as
		// image/jpeg.
		String extension = (dot >= 0) ? name.substring(dot).toLowerCase() : "";
		// A random UUID name keeps uploads from colliding with each other.
		String url = APIServicesHelper.server() + "/uploads/" + UUID.randomUUID().toString() + extension;

		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(60000);
				connection.setRequestMethod("PUT");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType(extension));
				// The length comes from the file size, so Content-Length is sent and the photo
				// streams without being held in memory.
				connection.setFixedLengthStreamingMode(file.length());

				InputStream in = new FileInputStream(file);
				OutputStream out = connection.getOutputStream();
				try
				{
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1)
						out.write(buffer, 0, count);
				}
				finally
				{
					in.close();
					out.close();
				}

				int code = connection.getResponseCode();
				// Any 2xx status counts as stored; anything else is logged, and null is returned.
				if (code < 200 || code >= 300)
					throw new IOException("Upload failed: HTTP " + code);
			}
			finally
			{
				connection.disconnect();
			}
			return url;
		}
		catch (IOException e)
		{
			Logger.logException(e);
			return null;
		}
	}

	private static String contentType(String extension)
	{
		if (".png".equals(extension))
			return "image/png";
		if (".jpg".equals(extension) || ".jpeg".equals(extension))
			return "image/jpeg";
		// Unknown extensions, and no extension at all, are sent as raw bytes.
		return "application/octet-stream";
	}
}
