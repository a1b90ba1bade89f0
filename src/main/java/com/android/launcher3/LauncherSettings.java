/*
 * Names the favorites table, its columns and its content URIs under ProviderConfig.AUTHORITY,
 * which LauncherProvider and LauncherModel share.
 */
package com.android.launcher3;

import android.net.Uri;
import android.provider.BaseColumns;

import com.android.launcher3.config.ProviderConfig;

/**
 * The columns of the launcher's favorites table.
 */
public class LauncherSettings {
    public static final class Favorites implements BaseColumns {
        public static final String TABLE_NAME = "favorites";
        public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderConfig.AUTHORITY + "/" + TABLE_NAME);

        public static final String TITLE = "title";
        public static final String INTENT = "intent";
        public static final String CONTAINER = "container";
        public static final String SCREEN = "screen";
        public static final String CELLX = "cellX";
        public static final String CELLY = "cellY";
        public static final String SPANX = "spanX";
        public static final String SPANY = "spanY";
        public static final String ITEM_TYPE = "itemType";

        /**
         * The container value of items placed directly on the desktop; an item inside a folder
         * stores that folder's _id instead.
         */
        public static final int CONTAINER_DESKTOP = -100;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_FOLDER = 2;
        /** A Zhiwei widget, the value ZhiweiUtils gives its items. */
        public static final int ITEM_TYPE_ZHIWEI = 123456789;

        public static Uri getContentUri(long id) {
            return Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        }
    }
}
