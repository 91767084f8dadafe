/*
 * Gates Android logging behind one static verbose switch, on by default: while it is off, or when
 * a tag, message or exception is null, each logging call does nothing.
 */
package com.pelvafen.app.utils;

import android.util.Log;

public class Logger
{
	private static boolean verbose = true;
	
	public static void setVerbose(boolean value)
	{
		verbose = value;
	}
	
	public static void logDebug(String tag, String message)
	{
		if(verbose && tag != null && message != null)
		{
			Log.d(tag, message);
		}
	}
	
	public static void logError(String tag, String message)
	{
		if(verbose && tag != null && message != null)
		{
			Log.e(tag, message);
		}
	}
	
	public static void logException(Exception exception)
	{
		if(verbose && exception != null)
		{
			exception.printStackTrace();
		}
	}
	
	public static void logException(Throwable throwable)
	{
		if(verbose && throwable != null)
		{
			throwable.printStackTrace();
		}
	}
}
