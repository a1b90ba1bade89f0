/*
 * Holds one desktop item's row fields and writes them into ContentValues for the favorites table.
 * LauncherModel sets the placement fields and then calls onAddToDatabase when inserting a row,
 * while a move reuses updateValuesWithCoordinates for just the cell pair.
 */
package com.android.launcher3;

import android.content.ContentValues;

/**
 * An item on the desktop: its row in the favorites table and its place in the grid.
 */
public class ItemInfo {
    /**
     * Marks an item that has no database row yet; addItemToDatabase replaces it with the id parsed
     * from the URI the insert returns.
     */
    public static final int NO_ID = -1;

    public long id = NO_ID;
    public int itemType;
    public long container = NO_ID;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;
    public CharSequence title;

    /** Fills the values of the item's row. */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherSettings.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherSettings.Favorites.CONTAINER, container);
        values.put(LauncherSettings.Favorites.SCREEN, screenId);
        values.put(LauncherSettings.Favorites.SPANX, spanX);
        values.put(LauncherSettings.Favorites.SPANY, spanY);
        // A null title leaves the column out, so the stored title stays null.
        if (title != null) {
            values.put(LauncherSettings.Favorites.TITLE, title.toString());
        }
        updateValuesWithCoordinates(values, cellX, cellY);
    }

    public void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
        values.put(LauncherSettings.Favorites.CELLX, cellX);
        values.put(LauncherSettings.Favorites.CELLY, cellY);
    }
}
