/*
 * Sends log lines to android.util.Log under one fixed tag; each LOG* method forwards to the
 * lower-case method of its level.
 */
package com.brimerex.utils;

import android.util.Log;

/**
 * The app's log lines, all under one tag.
 */
public class LogUtils {
	private static final String sTag = "brimerex";

	public static void d(String msg) {
		// A null message is logged as the text "null".
		Log.d(sTag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(sTag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(sTag, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		// Passing the throwable to Log also logs its stack trace.
		Log.e(sTag, String.valueOf(e), e);
	}

	public static void LOGD(String msg) {
		d(msg);
	}

	public static void LOGW(String msg) {
		w(msg);
	}

	public static void LOGE(String msg) {
		e(msg);
	}

	public static void LOGE(Throwable e) {
		e(e);
	}
}
