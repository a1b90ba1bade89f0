/*
 * Answers every LauncherActivityInfoCompat query with an empty value: null for the component,
 * user, label, application info and both icons, and 0 for the first install time.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class LauncherActivityInfoCompatVL extends LauncherActivityInfoCompat {
    @Override
    public ComponentName getComponentName() {
        return null;
    }

    @Override
    public UserHandleCompat getUser() {
        return null;
    }

    @Override
    public CharSequence getLabel() {
        return null;
    }

    @Override
    public Drawable getIcon(int density) {
        // The density argument is ignored, and getBadgedIcon below does the same.
        return null;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return null;
    }

    @Override
    public long getFirstInstallTime() {
        return 0;
    }

    @Override
    public Drawable getBadgedIcon(int density) {
        return null;
    }
}
