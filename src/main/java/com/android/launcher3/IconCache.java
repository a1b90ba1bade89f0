package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.launcher3.compat.UserHandleCompat;

import java.io.InputStream;

/**
 * App icons for the desktop; the preloaded ones come from the private icon_* files.
 */
public class IconCache {
    private final Context mContext;

    public IconCache(Context context) {
        mContext = context;
    }

    /** icon_ plus the package name with dots as underscores. */
    public static String getResourceFilename(ComponentName cn) {
        return "icon_" + cn.getPackageName().replace('.', '_');
    }

    /** The bitmap of the preloaded icon file for the component, or null. */
    public Bitmap getPreloadedIcon(ComponentName cn, UserHandleCompat user) {
        String name = ZhiweiUtils.getResourceFilename(cn);
        if (name == null) {
            return null;
        }
        try {
            InputStream in = mContext.openFileInput(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
