package com.android.launcher3;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brimerex.home.R;
import com.brimerex.utils.LogUtils;

import java.io.IOException;

/**
 * Shows a picked image as a tile and saves it for the target. The layout of getContentId() holds
 * the image view wallpaper_image, which is the tile.
 */
public abstract class WallpaperPickerActivity extends WallpaperCropActivity {
	protected View mSelectedTile;
	private ImageView mImage;

	public static class WallpaperTileInfo {
		private final Uri mUri;

		WallpaperTileInfo(Uri uri) {
			mUri = uri;
		}

		public void onSave(WallpaperPickerActivity a) throws IOException {
			a.saveWallpaper(mUri);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentId());
		init();
	}

	protected abstract int getContentId();

	protected void init() {
		mImage = (ImageView) findViewById(R.id.wallpaper_image);
	}

	/**
	 * Shows the image of a "file:" or "res:" URI and selects it as the tile to save. An image that
	 * can't be decoded shows nothing; saving it fails later for every target but lock, which
	 * copies the file's bytes as they are. The flag is not used here.
	 */
	public void addTemporaryWallpaperTile(Uri uri, boolean fromSystem) {
		try {
			mImage.setImageBitmap(loadImage(uri));
		} catch (Exception e) {
			LogUtils.LOGE(e);
		}
		mImage.setTag(new WallpaperTileInfo(uri));
		mSelectedTile = mImage;
	}
}
