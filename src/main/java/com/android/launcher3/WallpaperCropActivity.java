package com.android.launcher3;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.brimerex.TheApp;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;
import com.brimerex.lock.Utils;
import com.brimerex.utils.ImageUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a picked image as the lock background, the wallpaper, or both. Images are named by URI:
 * "file:" plus a path, or "res:" plus a resource id.
 */
public class WallpaperCropActivity extends Activity {
	public enum TargetType {
		lock, wallpaper, both, wallpaper_blur
	}

	protected TargetType mTarget = TargetType.wallpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTarget = TargetType.values()[getIntent().getIntExtra("targetType", mTarget.ordinal())];
	}

	protected InputStream openImage(Uri uri) throws IOException {
		if ("res".equals(uri.getScheme())) {
			return getResources().openRawResource(Integer.parseInt(uri.getSchemeSpecificPart()));
		}
		return new FileInputStream(uri.getPath());
	}

	/**
	 * Decodes the image, sampled down by powers of two while it stays at least screen-sized.
	 */
	protected Bitmap loadImage(Uri uri) throws IOException {
		InputStream in = openImage(uri);
		BitmapFactory.Options op = new BitmapFactory.Options();
		try {
			op.inSampleSize = ImageUtils.getBmpInSampleSize(in);
		} finally {
			in.close();
		}
		in = openImage(uri);
		try {
			return BitmapFactory.decodeStream(in, null, op);
		} finally {
			in.close();
		}
	}

	/**
	 * Lock copies the image's bytes to the private "wall_paper" file, turns auto_wall_paper off
	 * and reloads the lock background; wallpaper sets the system wallpaper, wallpaper_blur a
	 * blurred copy; both sets the wallpaper first and then the lock, so an image that can't be
	 * decoded leaves the lock background as it was. Then closes with RESULT_OK.
	 */
	protected void saveWallpaper(Uri uri) throws IOException {
		if (mTarget != TargetType.lock) {
			Bitmap bmp = loadImage(uri);
			if (bmp == null) {
				throw new IOException("not an image: " + uri);
			}
			if (mTarget == TargetType.wallpaper_blur) {
				// Shrunk to a sixteenth and stretched back, so the filtering blurs it.
				int w = bmp.getWidth();
				bmp = ImageUtils.resizeBitmap(ImageUtils.resizeBitmap(bmp, Math.max(1, w / 16)), w);
			}
			WallpaperManager.getInstance(this).setBitmap(bmp);
		}
		if (mTarget == TargetType.lock || mTarget == TargetType.both) {
			InputStream in = openImage(uri);
			FileOutputStream fout = null;
			try {
				fout = openFileOutput("wall_paper", Context.MODE_PRIVATE);
				byte[] buf = new byte[8 * 1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					fout.write(buf, 0, len);
				}
			} finally {
				in.close();
				if (fout != null) {
					fout.close();
				}
			}
			SPUtils.get().setBool(SPUtils.SPKey.auto_wall_paper.name(), false);
			TheApp.sInst.getBackgroundBmp(true);
		}
		Utils.toast(R.string.setting_saved);
		setResult(RESULT_OK);
		finish();
	}
}
