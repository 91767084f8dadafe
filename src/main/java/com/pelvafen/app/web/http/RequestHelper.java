package com.pelvafen.app.web.http;

import com.pelvafen.app.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP client that every backend call goes through. Each call returns the response body as
 * text, also for an error status, so that the JSON or HTML error the server sends reaches the
 * parser; a failing status with no body throws an IOException. Network failures
 * (UnknownHostException, SocketTimeoutException for connect and read timeouts) propagate as they
 * are, for APIServicesHelper.handleException to sort.
 */
public class RequestHelper
{
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final String XML_TYPE = "text/xml; charset=utf-8";

	public static String httpGet(String url) throws IOException
	{
		return execute(url, RequestType.GET, null, null);
	}

	public static String getText(String url) throws IOException
	{
		return execute(url, RequestType.GET, null, null);
	}

	public static String httpPut(String url, String body) throws IOException
	{
		return execute(url, RequestType.PUT, body, JSON_TYPE);
	}

	public static String httpPostXml(String url, String xml) throws IOException
	{
		return execute(url, RequestType.POST, xml, XML_TYPE);
	}

	/**
	 * Sends body (JSON text, or nothing when null) with the given method.
	 */
	public static String execute2(String url, RequestType type, String body) throws IOException
	{
		return execute(url, type, body, JSON_TYPE);
	}

	/**
	 * Sends the request with no body.
	 */
	public static String execute3(String url, RequestType type) throws IOException
	{
		return execute(url, type, null, null);
	}

	private static String execute(String url, RequestType type, String body, String contentType) throws IOException
	{
		Logger.logDebug("RequestHelper", type + " " + url);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(type.name());
			connection.setRequestProperty("Accept", "application/json, text/xml, */*");

			// POST and PUT always send a body, an empty one when body is null; other methods send
			// one only when body is not null.
			if (type == RequestType.POST || type == RequestType.PUT || body != null)
			{
				// Fixed-length mode needs the byte count after UTF-8 encoding, not the character
				// count.
				byte[] data = (body != null) ? body.getBytes("UTF-8") : new byte[0];
				connection.setDoOutput(true);
				if (contentType != null)
					connection.setRequestProperty("Content-Type", contentType);
				// Sends Content-Length and streams the body without buffering it.
				connection.setFixedLengthStreamingMode(data.length);
				OutputStream out = connection.getOutputStream();
				try
				{
					out.write(data);
				}
				finally
				{
					out.close();
				}
			}

			int code = connection.getResponseCode();
			// Bodies of status 400 and up come from the error stream, since getInputStream throws
			// for those.
			InputStream in = (code >= 400) ? connection.getErrorStream() : connection.getInputStream();
			String result = (in != null) ? readText(in) : "";

			// An error that has a body is returned as text for the parser; only an empty error
			// body throws.
			if (code >= 400 && result.length() == 0)
				throw new IOException("Server error: HTTP " + code + " " + connection.getResponseMessage());

			return result;
		}
		finally
		{
			connection.disconnect();
		}
	}

	private static String readText(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			// Decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
}
