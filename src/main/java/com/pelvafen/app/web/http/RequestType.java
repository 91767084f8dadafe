package com.pelvafen.app.web.http;

/**
 * The HTTP methods that the backend calls use.
 */
public enum RequestType
{
	/**
	 * The names are sent as the HTTP method, so they must match it exactly.
	 */
	GET,
	POST,
	PUT,
	DELETE
}
