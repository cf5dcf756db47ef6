/*
 * Writes each message to logcat at error, debug or info level and appends it as "LEVEL/tag:
 * message" to an in-memory buffer that lasts until the process ends.
 */
package com.norvario.core.error;

import android.content.Context;
import android.util.Log;

/**
 * Logs to logcat and keeps this session's lines so the log screen can show them.
 */
public class OCVLog
{
	private static final StringBuilder session = new StringBuilder();

	public static void e(String tag, String message)
	{
		Log.e(tag, String.valueOf(message));
		keep("E", tag, message);
	}

	public static void d(String tag, String message)
	{
		Log.d(tag, String.valueOf(message));
		keep("D", tag, message);
	}

	public static void i(String tag, String message)
	{
		Log.i(tag, String.valueOf(message));
		keep("I", tag, message);
	}

	/**
	 * Synchronized, like the reader, so lines written from different threads don't interleave
	 * inside the buffer.
	 */
	private static synchronized void keep(String level, String tag, String message)
	{
		session.append(level).append('/').append(tag).append(": ").append(message).append('\n');
	}

	public static synchronized String getLastSessionLog(Context context)
	{
		return session.toString();
	}
}
