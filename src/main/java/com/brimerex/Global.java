/*
 * App-wide constants: preference keys, time and size units, the default display's size and
 * density, and a two-thread pool. The display values are read once in the static initializer,
 * which needs TheApp.sInst to be set before Global is first used.
 */
package com.brimerex;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Global
{
	public static final String sKeyLockIsOn = "sKeyLockIsOn";
	public static final String sKeyLockIsOff = "sKeyLockIsOff";
	public static final long _1min = 60000L;
	public static final long _1hour = _1min * 60;
	public static final long _1day = _1hour * 24;
	public static final int _1k = 1024;
	/**
	 * 1024 × 1024 = 1048576 bytes.
	 */
	public static final int _1m = _1k * _1k;

	public static final int sWidth;
	public static final int sHeight;
	public static final float sDensity;
	public static final float sDensityDpi;

	/**
	 * Fixed at two threads; extra tasks wait in the queue.
	 */
	public static ExecutorService sThreadPool = Executors.newFixedThreadPool(2);

	static
	{
		WindowManager wm = (WindowManager) TheApp.sInst.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		// Width and height are taken once, when the class loads, so later rotation or resizing
		// does not update them.
		sWidth = dis.getWidth();
		sHeight = dis.getHeight();
		DisplayMetrics dm = new DisplayMetrics();
		dis.getMetrics(dm);
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
	}
}
