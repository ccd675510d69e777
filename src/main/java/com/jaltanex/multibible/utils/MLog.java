/*
 * Sends debug messages to Logcat only while the debug flag is true.
 */
package com.jaltanex.multibible.utils;

import android.util.Log;

public class MLog
{

	private static boolean debug = false;

	public static void d(String tag, String str)
	{
		if(!debug) return;

		Log.d(tag, str);

	}
}
