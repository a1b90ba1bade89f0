/*
 * Reads and writes single values in the private preferences file "config"; every accessor uses
 * mSP, which is null until reload has run.
 */
package com.brimerex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brimerex.TheApp;

/**
 * The app's preferences file; SPUtils.get() keeps the shared instance in config.
 */
public class BaseSPUtils {
	protected static BaseSPUtils config;
	private SharedPreferences mSP;

	public void reload() {
		mSP = TheApp.sInst.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int def) {
		return mSP.getInt(key, def);
	}

	public void setInt(String key, int value) {
		// commit writes synchronously on the calling thread and its boolean result is dropped, as
		// in the other setters and remove.
		mSP.edit().putInt(key, value).commit();
	}

	public boolean getBool(String key, boolean def) {
		return mSP.getBoolean(key, def);
	}

	public void setBool(String key, boolean value) {
		mSP.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return mSP.getString(key, null);
	}

	public void setString(String key, String value) {
		mSP.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		mSP.edit().remove(key).commit();
	}
}
