package com.android.launcher3;

import java.util.ArrayList;

/**
 * A folder on the desktop and the shortcuts it holds.
 */
public class FolderInfo extends ItemInfo {
    public final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }

    public void add(ShortcutInfo item) {
        contents.add(item);
    }
}
