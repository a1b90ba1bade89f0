package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
 * in its method signatures, and android-all 15 lacks it, so WallpaperManager could not load at
 * sdk 35 without it. Nothing calls it.
 */
public final class WallpaperDescription {
}
