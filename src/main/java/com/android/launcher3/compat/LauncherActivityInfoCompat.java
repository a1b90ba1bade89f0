/*
 * Abstract view of one launchable activity: its component, owning user, label, plain and badged
 * icons at a given density, application info and first install time, all supplied by subclasses.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * A launchable activity as the launcher sees it.
 */
public abstract class LauncherActivityInfoCompat {
    public abstract ComponentName getComponentName();

    public abstract UserHandleCompat getUser();

    public abstract CharSequence getLabel();

    public abstract Drawable getIcon(int density);

    public abstract ApplicationInfo getApplicationInfo();

    public abstract long getFirstInstallTime();

    public abstract Drawable getBadgedIcon(int density);
}
