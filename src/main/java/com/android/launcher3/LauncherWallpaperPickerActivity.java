package com.android.launcher3;

/**
 * The launcher's wallpaper picker.
 */
public class LauncherWallpaperPickerActivity extends WallpaperPickerActivity {
}
