/*
 * Moves desktop items between ItemInfo objects and the favorites provider. loadWorkspace reads
 * every row and attaches folder contents, and on the first load after the database was created it
 * adds the installed apps. addItemToDatabase, moveItemInDatabase and deleteItemFromDatabase each
 * write single rows. findFreeCell and isFree place new items by scanning a countX by countY grid,
 * page after page, against the items already placed.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.android.launcher3.LauncherSettings.Favorites;
import com.brimerex.lock.SPUtils;
import com.brimerex.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads and stores the desktop's items.
 */
public class LauncherModel {
    /** Writes the item's row at the given place and sets its id. */
    public static void addItemToDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY, boolean notify) {
        // The item's fields are updated first so that onAddToDatabase writes the new placement
        // into the row.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri uri = context.getContentResolver().insert(Favorites.CONTENT_URI, values);
        // A failed insert gives a null URI and leaves id at its old value, which is NO_ID for a
        // new item.
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
        }
    }

    public static void moveItemInDatabase(Context context, ItemInfo item, long container, long screenId, int cellX, int cellY) {
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        // Only container, screen and cells are written; type, spans and title stay as stored.
        values.put(Favorites.CONTAINER, container);
        values.put(Favorites.SCREEN, screenId);
        item.updateValuesWithCoordinates(values, cellX, cellY);
        context.getContentResolver().update(Favorites.getContentUri(item.id), values, null, null);
    }

    /** Deletes the item's row, and a folder's contents with it. */
    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(Favorites.getContentUri(item.id), null, null);
        // Shortcuts inside a folder point at it through their container column, so one delete by
        // container removes them all.
        if (item instanceof FolderInfo) {
            context.getContentResolver().delete(Favorites.CONTENT_URI, Favorites.CONTAINER + "=?",
                    new String[] {String.valueOf(item.id)});
        }
    }

    /**
     * The desktop's items, folders with their contents. On the first load every launchable app not
     * yet on the desktop is added: the base and preinstalled ones into their folders
     * (ZhiweiUtils.isInPrepareFolder), the others at the next free cell.
     */
    public static List<ItemInfo> loadWorkspace(Context context, int countX, int countY) {
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        Map<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        List<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        Set<ComponentName> known = new HashSet<ComponentName>();
        IconCache ic = LauncherAppState.getInstance().getIconCache();
        // Rows come sorted by cellX. The query also opens the database, which on first open
        // creates it with the default widgets and sets the first-load mark.
        Cursor c = context.getContentResolver().query(Favorites.CONTENT_URI, null, null, null, Favorites.CELLX);
        try {
            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndexOrThrow(Favorites.ITEM_TYPE));
                ItemInfo item;
                if (type == Favorites.ITEM_TYPE_FOLDER) {
                    item = new FolderInfo();
                } else {
                    ShortcutInfo si = new ShortcutInfo();
                    try {
                        // A row whose intent cannot be parsed is skipped and yields no item.
                        si.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(Favorites.INTENT)), 0);
                    } catch (Exception e) {
                        LogUtils.LOGE(e);
                        continue;
                    }
                    // Rows with no component, such as default widgets whose intent holds only an
                    // action, get no icon and stay out of known.
                    ComponentName cn = si.intent.getComponent();
                    if (cn != null) {
                        // known collects every component already stored, on the desktop or in a
                        // folder, so that addApps does not add it again.
                        known.add(cn);
                        si.icon = ic.getIcon(cn);
                    }
                    item = si;
                }
                item.itemType = type;
                item.id = c.getLong(c.getColumnIndexOrThrow(Favorites._ID));
                item.title = c.getString(c.getColumnIndexOrThrow(Favorites.TITLE));
                item.container = c.getLong(c.getColumnIndexOrThrow(Favorites.CONTAINER));
                item.screenId = c.getLong(c.getColumnIndexOrThrow(Favorites.SCREEN));
                item.cellX = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLX));
                item.cellY = c.getInt(c.getColumnIndexOrThrow(Favorites.CELLY));
                item.spanX = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANX));
                item.spanY = c.getInt(c.getColumnIndexOrThrow(Favorites.SPANY));
                if (item instanceof FolderInfo) {
                    folders.put(item.id, (FolderInfo) item);
                }
                // Only desktop-level items are returned. A folder stored in another container is
                // dropped, and shortcuts are kept aside until every folder row has been read.
                if (item.container == Favorites.CONTAINER_DESKTOP) {
                    items.add(item);
                } else if (item instanceof ShortcutInfo) {
                    inFolders.add((ShortcutInfo) item);
                }
            }
        } finally {
            c.close();
        }
        // Attaching after the loop lets a shortcut come before its folder in the cursor; a
        // shortcut whose folder row is missing is dropped.
        for (ShortcutInfo si : inFolders) {
            FolderInfo f = folders.get(si.container);
            if (f != null) {
                f.add(si);
            }
        }
        // the query above has created the database, and with it the first-load mark
        if (SPUtils.get().getBool(LauncherProvider.sKeyFirstLoad, false)) {
            // Clearing the mark after addApps keeps later loads from adding the apps again.
            addApps(context, items, known, countX, countY);
            SPUtils.get().setBool(LauncherProvider.sKeyFirstLoad, false);
        }
        return items;
    }

    private static void addApps(Context context, List<ItemInfo> items, Set<ComponentName> known, int countX, int countY) {
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> initList = ZhiweiUtils.prepareInitAppInfo();
        Map<String, FolderInfo> folders = new HashMap<String, FolderInfo>();
        List<ShortcutInfo> desktop = new ArrayList<ShortcutInfo>();
        IconCache ic = LauncherAppState.getInstance().getIconCache();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (known.contains(cn)) {
                continue;
            }
            ShortcutInfo si = new ShortcutInfo();
            si.title = ri.loadLabel(pm);
            si.intent = new Intent(main);
            si.intent.setComponent(cn);
            si.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // System apps get a flag bit in si.flags; other apps keep the default.
            if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                si.flags = 0x80000000;
            }
            si.icon = ic.getIcon(cn);
            // A non-null folder means the app is stored inside it on screen 0; otherwise it waits
            // for a desktop cell.
            FolderInfo f = ZhiweiUtils.isInPrepareFolder(context, si, initList, folders);
            if (f != null) {
                addItemToDatabase(context, si, f.id, 0, f.contents.size() - 1, 0, false);
            } else {
                desktop.add(si);
            }
        }
        // Folders go into items before the desktop apps are placed, so findFreeCell treats their
        // cells as taken.
        items.addAll(folders.values());
        for (ShortcutInfo si : desktop) {
            // Each placed shortcut is added to items, so the next search skips its cell. For
            // example, in a 4 by 5 grid with cell (0,0) of screen 0 taken, the first app lands at
            // {0,1,0}.
            int[] cell = findFreeCell(items, 1, 1, countX, countY);
            addItemToDatabase(context, si, Favorites.CONTAINER_DESKTOP, cell[0], cell[1], cell[2], false);
            items.add(si);
        }
    }

    /** Whether the span fits the grid at (x, y) of the screen and no item but ignore covers it. */
    static boolean isFree(List<ItemInfo> items, ItemInfo ignore, long screen, int x, int y, int spanX, int spanY, int countX, int countY) {
        // A span that runs off the grid is never free; with countX 4, x 3 and spanX 2, the sum 5
        // is greater than 4.
        if (x < 0 || y < 0 || x + spanX > countX || y + spanY > countY) {
            return false;
        }
        for (ItemInfo i : items) {
            // Two rectangles overlap when each starts before the other ends on both axes. An item
            // at cellX 1 with spanX 2 covers x 1 and 2, so a 1-wide span at x 2 collides (2 < 3
            // and 1 < 3).
            if (i != ignore && i.screenId == screen && x < i.cellX + i.spanX && i.cellX < x + spanX
                    && y < i.cellY + i.spanY && i.cellY < y + spanY) {
                return false;
            }
        }
        return true;
    }

    /** The first free place for the span, page by page: {screen, cellX, cellY}. */
    static int[] findFreeCell(List<ItemInfo> items, int spanX, int spanY, int countX, int countY) {
        // Pages are tried from 0 upward, each row by row and left to right, so the returned place
        // is the first free one in that order.
        for (int screen = 0; ; screen++) {
            for (int y = 0; y + spanY <= countY; y++) {
                for (int x = 0; x + spanX <= countX; x++) {
                    if (isFree(items, null, screen, x, y, spanX, spanY, countX, countY)) {
                        return new int[] {screen, x, y};
                    }
                }
            }
        }
    }
}
