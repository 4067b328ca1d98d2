/*
 * Keeps one start time per name in a static map shared by every caller. timeEnd removes the entry,
 * so a second timeEnd for the same name logs nothing, and calling timeStart twice keeps only the
 * later time.
 */
package com.soltato.etc;

import android.util.Log;

import java.util.HashMap;

/**
 * Timing log lines for the screens: timeStart notes when a named step began, and timeEnd logs
 * how many milliseconds it took. A name that was never started logs nothing.
 */
public class TimeUtil {

	private static final String TAG = "TimeUtil";

	private static final HashMap<String, Long> startTimes = new HashMap<String, Long>();

	public static void timeStart(String name) {
		startTimes.put(name, System.currentTimeMillis());
		Log.d(TAG, name + " start");
	}

	public static void timeEnd(String name) {
		Long start = startTimes.remove(name);
		if (start != null) {
			Log.d(TAG, name + " end: " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
