package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;

/**
 * Saves a picked image as the lock background, the wallpaper, or both.
 */
public class WallpaperCropActivity extends Activity {
    // TODO issue 8
    public enum TargetType {
        lock, wallpaper, both, wallpaper_blur
    }

    protected TargetType mTarget = TargetType.wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTarget = TargetType.values()[getIntent().getIntExtra("targetType", mTarget.ordinal())];
    }
}
