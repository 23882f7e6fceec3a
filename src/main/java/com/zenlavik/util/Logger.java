package com.zenlavik.util;

import android.util.Log;

/** Debug log of the app: writes to android.util.Log while enabled is set. */
public class Logger {
	public static boolean enabled;

	public static void log(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}
}
