package com.android.launcher3;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shows a picked image as a tile and saves it for the target.
 */
public class WallpaperPickerActivity extends WallpaperCropActivity {
    // TODO issue 8
    protected View mSelectedTile;

    public static abstract class WallpaperTileInfo {
        public abstract void onSave(WallpaperPickerActivity a);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentId());
        init();
    }

    protected int getContentId() {
        return 0;
    }

    protected void init() {
    }

    public void addTemporaryWallpaperTile(Uri uri, boolean fromSystem) {
    }
}
