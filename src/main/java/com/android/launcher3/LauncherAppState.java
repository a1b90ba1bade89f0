/*
 * Lazily creates one shared holder whose IconCache is built from the context stored by
 * setApplicationContext, so that call must come before the first getInstance. onTerminate drops
 * the holder, and the next call builds a fresh cache.
 */
package com.android.launcher3;

import android.content.Context;

/**
 * The launcher's shared state: the application context and the icon cache.
 */
public class LauncherAppState {
    private static Context sContext;
    private static LauncherAppState sInstance;
    private final IconCache mIconCache;

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static LauncherAppState getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherAppState();
        }
        return sInstance;
    }

    private LauncherAppState() {
        mIconCache = new IconCache(sContext);
    }

    public IconCache getIconCache() {
        return mIconCache;
    }

    public void onTerminate() {
        sInstance = null;
    }
}
