/*
 * Serves the favorites table through a SQLite database opened lazily by an SQLiteOpenHelper. The
 * first open creates the table, inserts the widgets listed in the default workspace XML and sets
 * the first-load mark that LauncherModel clears. where and args turn item URIs ending in an id
 * into an _id condition, shared by query, delete and update, while insert returns the new row's
 * item URI. Changing the grid setting deletes the database, so the next open rebuilds it.
 */
package com.android.launcher3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Pair;

import com.android.launcher3.LauncherSettings.Favorites;
import com.brimerex.home.R;
import com.brimerex.lock.SPUtils;
import com.brimerex.utils.LogUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The launcher's favorites table under ProviderConfig.AUTHORITY. A new database is filled from
 * R.xml.zhiwei_default_workspace and marks the first load, when the model adds the apps.
 */
public class LauncherProvider extends ContentProvider {
    static final String DATABASE_NAME = "launcher.db";
    private static final String sKeyGrid45 = "grid45";
    /** Set when the database is created; LauncherModel adds the installed apps and clears it. */
    static final String sKeyFirstLoad = "launcher_first_load";

    private SQLiteOpenHelper mOpenHelper;

    /**
     * Defaults to false when the setting was never stored.
     */
    public static boolean isGrid45(Context context) {
        return SPUtils.get().getBool(sKeyGrid45, false);
    }

    /** A new grid resets the desktop: the database is built again at the next start. */
    public static void setGrid45(boolean grid45, Context context) {
        // Nothing is deleted when the value is unchanged.
        if (grid45 != isGrid45(context)) {
            SPUtils.get().setBool(sKeyGrid45, grid45);
            context.deleteDatabase(DATABASE_NAME);
        }
    }

    @Override
    public boolean onCreate() {
        final Context ctx = getContext();
        // The database is created or opened only on the first getReadableDatabase or
        // getWritableDatabase call, not here.
        mOpenHelper = new SQLiteOpenHelper(ctx, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT,"
                        + " container INTEGER, screen INTEGER, cellX INTEGER, cellY INTEGER,"
                        + " spanX INTEGER, spanY INTEGER, itemType INTEGER)");
                loadDefaultWorkspace(ctx, db);
                // The mark is set after the default rows, so LauncherModel's next load adds the
                // installed apps around them.
                SPUtils.get().setBool(sKeyFirstLoad, true);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static void loadDefaultWorkspace(Context ctx, SQLiteDatabase db) {
        XmlResourceParser parser = ctx.getResources().getXml(R.xml.zhiwei_default_workspace);
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Only zhiwei start tags make rows; other tags and text are skipped.
                if (type != XmlPullParser.START_TAG || !"zhiwei".equals(parser.getName())) {
                    continue;
                }
                Intent intent = new Intent(parser.getAttributeValue(null, "action"));
                // The span comes from ZhiweiUtils for the action, while screen, x and y come from
                // the tag's attributes.
                Pair<Integer, Integer> span = ZhiweiUtils.getZhiweiViewXY(intent);
                ContentValues values = new ContentValues();
                values.put(Favorites.INTENT, intent.toUri(0));
                values.put(Favorites.CONTAINER, Favorites.CONTAINER_DESKTOP);
                values.put(Favorites.SCREEN, Integer.parseInt(parser.getAttributeValue(null, "screen")));
                values.put(Favorites.CELLX, Integer.parseInt(parser.getAttributeValue(null, "x")));
                values.put(Favorites.CELLY, Integer.parseInt(parser.getAttributeValue(null, "y")));
                values.put(Favorites.SPANX, span.first);
                values.put(Favorites.SPANY, span.second);
                values.put(Favorites.ITEM_TYPE, Favorites.ITEM_TYPE_ZHIWEI);
                db.insert(Favorites.TABLE_NAME, null, values);
            }
        } catch (Exception e) {
            LogUtils.LOGE(e);
        } finally {
            parser.close();
        }
    }

    /** The row's id from content://AUTHORITY/favorites/ID joins the selection. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String w = Favorites._ID + "=?";
        return selection == null ? w : w + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id goes first to match the leading _id=?, so for that example the args become 7
        // followed by the caller's values.
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] ret = new String[n + 1];
        ret[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, ret, 1, n);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mOpenHelper.getReadableDatabase().query(Favorites.TABLE_NAME, projection,
                where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        // Observers registered on this URI are told when its data changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // The type follows the same segment count as where: one segment means the table, two mean
        // an item.
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/favorites" : "vnd.android.cursor.item/favorites";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
        // SQLite returns -1 on a failed insert, which becomes a null URI.
        return id < 0 ? null : ContentUris.withAppendedId(Favorites.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(Favorites.TABLE_NAME, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(Favorites.TABLE_NAME, values, where(uri, selection), args(uri, selectionArgs));
    }
}
