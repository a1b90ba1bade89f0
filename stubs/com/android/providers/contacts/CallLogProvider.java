/*
 * Keeps calls in one SQLite table, notifying the calls uri after each insert and each update or
 * delete that changed rows.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call log provider (authority "call_log"), a small SQLite store of
 * content://call_log/calls with the columns this app uses (_id, number, date, type). Changes notify
 * observers of the calls uri.
 */
public class CallLogProvider extends ContentProvider {
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "stub_call_log.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This stub reads the whole table whatever the uri; the platform narrows calls/ID to one
		// row.
		Cursor c = mHelper.getReadableDatabase().query("calls", projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert("calls", null, values);
		getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int cnt = mHelper.getWritableDatabase().update("calls", values, selection, selectionArgs);
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		}
		return cnt;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt = mHelper.getWritableDatabase().delete("calls", selection, selectionArgs);
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		}
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		return CallLog.Calls.CONTENT_TYPE;
	}
}
