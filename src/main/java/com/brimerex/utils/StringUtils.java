package com.brimerex.utils;

import android.text.TextUtils;

public class StringUtils {

	/**
	 * Null and empty strings count as equal to each other. Otherwise a match needs byte-identical
	 * encodings in the default charset.
	 */
	public static boolean sameStringBytes(String s1, String s2) {
		if (TextUtils.isEmpty(s1) && TextUtils.isEmpty(s2)) {
			return true;
		}
		// From here on, a null compared with a non-empty string is false.
		if (s1 == null) {
			return s2 == null;
		}
		if (s2 == null) {
			return s1 == null;
		}
		byte[] b1 = s1.getBytes();
		byte[] b2 = s2.getBytes();
		if (b1.length == b2.length) {
			int len = b1.length;
			for (int i = 0; i < len; i++) {
				if (b1[i] != b2[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean sameString(String s1, String s2) {
		return sameStringBytes(s1, s2);
	}
}
