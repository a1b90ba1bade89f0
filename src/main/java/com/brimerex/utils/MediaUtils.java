package com.brimerex.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.brimerex.TheApp;

import java.lang.reflect.Method;

public class MediaUtils {

	/**
	 * Sends the widget broadcast first, then writes the secure setting. Any exception from either,
	 * such as SecurityException, is logged and swallowed.
	 */
	public final static void openGPS(boolean open) {
		try {
			Context c = TheApp.sInst;
			Intent GPSIntent = new Intent();
			GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
			GPSIntent.setData(Uri.parse("custom:3"));
			PendingIntent.getBroadcast(c, 0, GPSIntent, 0).send();
			Settings.Secure.setLocationProviderEnabled(c.getContentResolver(), LocationManager.GPS_PROVIDER, open);
		} catch (Exception e) {
			LogUtils.LOGE(e);
		}
	}

	/**
	 * Sends a key down and, 200 ms later, the matching key up for code k, so the receiver sees one
	 * full press. Any failure, including a missing hidden method, is logged and ignored.
	 */
	public static void doMediaKey(int k) {
		Class<AudioManager> am = AudioManager.class;
		try {
			// getService is not public, so it is reached by reflection on the static AudioManager
			// method.
			Method md = am.getDeclaredMethod("getService");
			md.setAccessible(true);
			Object iam = md.invoke(null);
			Class<?> c = iam.getClass();
			md = c.getDeclaredMethod("dispatchMediaKeyEvent", KeyEvent.class);
			md.invoke(iam, new KeyEvent(65535L, 200L, KeyEvent.ACTION_DOWN, k, 0, 0, 0xf8, 0xe2, KeyEvent.FLAG_FROM_SYSTEM));
			Thread.sleep(200);
			md.invoke(iam, new KeyEvent(65535L, 200L, KeyEvent.ACTION_UP, k, 0, 0, 0xf8, 0xe2, KeyEvent.FLAG_FROM_SYSTEM));
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}

}
