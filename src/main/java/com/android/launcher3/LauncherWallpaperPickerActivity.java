package com.android.launcher3;

/**
 * The launcher's wallpaper picker.
 */
public abstract class LauncherWallpaperPickerActivity extends WallpaperPickerActivity {
}
