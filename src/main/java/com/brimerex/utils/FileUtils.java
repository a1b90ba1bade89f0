package com.brimerex.utils;

import android.content.Context;

import com.brimerex.TheApp;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects saved by name in the app's private files.
 */
public class FileUtils {
	public static boolean saveObject(String name, Object obj) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(TheApp.sInst.openFileOutput(name, Context.MODE_PRIVATE));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			LogUtils.LOGE(e);
			return false;
		}
	}

	/**
	 * Null when nothing is saved under the name, or what is saved is not readable as clz.
	 */
	public static Object getObject(String name, Class<?> clz) {
		try {
			ObjectInputStream in = new ObjectInputStream(TheApp.sInst.openFileInput(name));
			try {
				Object obj = in.readObject();
				return clz.isInstance(obj) ? obj : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
