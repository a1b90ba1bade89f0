package com.android.launcher3;

import android.content.Context;

/**
 * Loads and stores the desktop's items.
 */
public class LauncherModel {
    // TODO issue 5
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY, boolean notify) {
    }
}
