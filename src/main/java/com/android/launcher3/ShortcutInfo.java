package com.android.launcher3;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app shortcut on the desktop or in a folder.
 */
public class ShortcutInfo extends ItemInfo {
    public Intent intent;
    /** ApplicationInfo flags of the app; the top bit marks a preinstalled app. */
    public int flags;
    public Bitmap icon;

    public ShortcutInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherSettings.Favorites.INTENT, intent == null ? null : intent.toUri(0));
    }
}
