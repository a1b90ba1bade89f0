package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.android.launcher3.compat.UserHandleCompat;
import com.brimerex.home.R;

import java.io.InputStream;
import java.util.HashMap;

/**
 * App icons for the desktop; the preloaded ones come from the private icon_* files.
 */
public class IconCache {
    private final Context mContext;
    private final HashMap<ComponentName, Bitmap> mCache = new HashMap<ComponentName, Bitmap>();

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

    /** The activity's icon for the desktop: the preloaded one, else the app's own. */
    public synchronized Bitmap getIcon(ComponentName cn) {
        Bitmap bmp = mCache.get(cn);
        if (bmp == null) {
            bmp = getPreloadedIcon(cn, UserHandleCompat.myUserHandle());
            if (bmp == null) {
                try {
                    Drawable d = mContext.getPackageManager().getActivityIcon(cn);
                    int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 96;
                    int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 96;
                    bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    d.setBounds(0, 0, w, h);
                    d.draw(new Canvas(bmp));
                } catch (Exception e) {
                    bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
                }
            }
            mCache.put(cn, bmp);
        }
        return bmp;
    }
}
