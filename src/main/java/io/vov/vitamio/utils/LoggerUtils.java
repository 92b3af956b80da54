/*
 * Thin wrappers over android.util.Log that write nothing unless the static isDebug flag is set;
 * each wrapper writes under its own fixed tag.
 */
package io.vov.vitamio.utils;

import android.util.Log;

public class LoggerUtils
{
	private static final String TAG = "M&N:VITAMIO:DEBUG";
	private static final String INFO_TAG = "M&N:VITAMIO:INFO:";
	private static final String ERROR_TAG = "M&N:VITAMIO:ERROR:";
	private static final String VERBOSE_TAG = "M&N:VITAMIO:VERBOSE:";
	private static final String DEBUG_TAG = "M&N:VITAMIO:DEBUG:";
	private static final String W_TAG = "M&N:VITAMIO:W:";
	/**
	 * Off by default and read on every call, so setting it at runtime turns logging on or off for
	 * all later calls in every wrapper.
	 */
	public static boolean isDebug = false;

	public static void i(String msg)
	{
		if (isDebug) {
			Log.i(INFO_TAG, msg);
		}
	}

	public static void e(String msg)
	{
		if (isDebug)
			Log.e(ERROR_TAG, msg);
	}

	public static void v(String msg)
	{
		if (isDebug)
			Log.v(VERBOSE_TAG, msg);
	}

	public static void d(String msg)
	{
		if (isDebug)
			Log.d(DEBUG_TAG, msg);
	}

	public static void w(String msg)
	{
		if (isDebug)
			Log.d(W_TAG, msg);
	}

}
