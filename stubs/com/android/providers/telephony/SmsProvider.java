package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's SMS provider (authority "sms"), a small SQLite store with what this app
 * uses: content://sms, its boxes (content://sms/inbox, /sent, ...: the box is the type), a row by
 * id (content://sms/ID) and content://sms/conversations (one row per thread_id, newest first by
 * date). An inserted message joins the thread of its address, or starts a new one. Changes notify
 * observers of content://sms.
 */
public class SmsProvider extends ContentProvider {
	public static final Uri URI = Uri.parse("content://sms");
	/** Index = the type of a message in that box. */
	private static final List<String> BOXES = Arrays.asList("", "inbox", "sent", "draft", "outbox", "failed", "queued");
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "stub_sms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
						+ " person TEXT, date INTEGER, read INTEGER DEFAULT 0, type INTEGER DEFAULT 1, body TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		};
		return true;
	}

	/** The uri's box and id as a where clause on sms, joined with the caller's; args in where[1..]. */
	private static Object[] where(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		for (String seg : uri.getPathSegments()) {
			w.append(w.length() > 0 ? " AND " : "").append(BOXES.contains(seg) ? "type=?" : "_id=?");
			args.add(BOXES.contains(seg) ? String.valueOf(BOXES.indexOf(seg)) : String.valueOf(Long.parseLong(seg)));
		}
		if (selection != null && selection.trim().length() > 0) {
			w.append(w.length() > 0 ? " AND " : "").append("(").append(selection).append(")");
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		return new Object[] { w.length() > 0 ? w.toString() : null, args.toArray(new String[0]) };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c;
		if (uri.getPathSegments().size() > 0 && "conversations".equals(uri.getPathSegments().get(0))) {
			c = db.query("(SELECT thread_id, max(date) AS date FROM sms GROUP BY thread_id)",
					projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			Object[] w = where(uri, selection, selectionArgs);
			c = db.query("sms", projection, (String) w[0], (String[]) w[1], null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues v = new ContentValues(values);
		List<String> seg = uri.getPathSegments();
		if (seg.size() > 0 && BOXES.indexOf(seg.get(0)) > 0) {
			v.put("type", BOXES.indexOf(seg.get(0)));
		}
		if (!v.containsKey("date")) {
			v.put("date", System.currentTimeMillis());
		}
		if (!v.containsKey("thread_id")) {
			Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address=? UNION ALL SELECT ifnull(max(thread_id), 0) + 1 FROM sms",
					new String[] { String.valueOf(v.getAsString("address")) });
			c.moveToFirst();
			v.put("thread_id", c.getLong(0));
			c.close();
		}
		long id = db.insert("sms", null, v);
		Uri ret = ContentUris.withAppendedId(URI, id);
		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Object[] w = where(uri, selection, selectionArgs);
		int cnt = mHelper.getWritableDatabase().update("sms", values, (String) w[0], (String[]) w[1]);
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(URI, null);
		}
		return cnt;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] w = where(uri, selection, selectionArgs);
		int cnt = mHelper.getWritableDatabase().delete("sms", (String) w[0], (String[]) w[1]);
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(URI, null);
		}
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android-dir/mms-sms";
	}
}
