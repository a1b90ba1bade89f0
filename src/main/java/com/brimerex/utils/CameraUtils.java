package com.brimerex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picking an image from the system gallery.
 */
public class CameraUtils {
	private static final int sReqGallery = 0x6a11;

	/**
	 * Asks the gallery for an image; the answer comes to act.onActivityResult with its own
	 * request code.
	 */
	public static void doGallery(Activity act) {
		Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		act.startActivityForResult(i, sReqGallery);
	}

	/**
	 * The file path of the image that doGallery picked: a file: URI gives its path, a content:
	 * URI its data column. Null for another request, a cancel, no data or no path.
	 */
	public static String getPicutre(Intent data, int requestCode, int resultCode, Activity act, Object extra) {
		if (requestCode != sReqGallery || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = null;
		try {
			c = act.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			LogUtils.LOGE(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
}
