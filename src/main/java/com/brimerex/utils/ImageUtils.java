package com.brimerex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brimerex.Global;
import com.brimerex.TheApp;

import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtils {
	/**
	 * Reads the image bounds from the stream (the stream is used up) and returns the power-of-two
	 * sample size that still keeps the image at least as large as the screen.
	 */
	public static int getBmpInSampleSize(InputStream in) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, op);
		int size = 1;
		while (op.outWidth / (size * 2) >= Global.sWidth && op.outHeight / (size * 2) >= Global.sHeight) {
			size *= 2;
		}
		return size;
	}

	public static Bitmap resizeBitmap(Bitmap bmp, int width) {
		return resizeBitmap(bmp, width, true);
	}

	/**
	 * Scales to the given width, keeping the aspect ratio; the source is recycled when asked and
	 * a new bitmap was made.
	 */
	public static Bitmap resizeBitmap(Bitmap bmp, int width, boolean recycle) {
		if (bmp == null || width <= 0) {
			return bmp;
		}
		int height = Math.max(1, (int) ((long) bmp.getHeight() * width / bmp.getWidth()));
		Bitmap ret = Bitmap.createScaledBitmap(bmp, width, height, true);
		if (recycle && ret != bmp) {
			bmp.recycle();
		}
		return ret;
	}

	public static Bitmap getResBmp(int resId) {
		return BitmapFactory.decodeResource(TheApp.sInst.getResources(), resId);
	}

	public static boolean isImage(String path) {
		if (path == null) {
			return false;
		}
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		return op.outWidth > 0 && op.outHeight > 0;
	}

	public static Bitmap getFileBmp(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		BitmapFactory.Options op = new BitmapFactory.Options();
		try {
			op.inSampleSize = getBmpInSampleSize(in);
		} finally {
			in.close();
		}
		return BitmapFactory.decodeFile(path, op);
	}
}
