/*
 * Answers contacts uris from three SQLite tables, mapping a uri's first path segment to a table,
 * or to a view that joins data rows with their contact id and display name.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a small SQLite
 * store with what this app uses: raw_contacts (each raw contact is its own contact, unless an
 * aggregation exception keeps it together with another), data (name, phones, emails, postal addresses, organisations, group memberships,
 * photo in data15) with its data/phones, data/emails and data/postals views, contacts (id and
 * display name), contacts/ID/photo, groups, and phone_lookup/NUMBER (contacts with that number,
 * spaces and dashes aside). Changes notify observers of content://com.android.contacts.
 */
public class ContactsProvider extends ContentProvider {
	private static final String NAME = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String VIEW_DATA = "(SELECT data.*, raw_contacts.contact_id AS contact_id,"
			+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = data.raw_contact_id AND n.mimetype = '" + NAME + "') AS display_name"
			+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id)";
	private static final String VIEW_CONTACTS = "(SELECT contact_id AS _id, max(display_name) AS display_name FROM"
			+ " (SELECT r.contact_id, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + NAME + "') AS display_name"
			+ " FROM raw_contacts r) GROUP BY contact_id)";
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "stub_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, aggregation_mode INTEGER DEFAULT 0)");
				StringBuilder sb = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT");
				for (int i = 1; i <= 14; i++) {
					sb.append(", data").append(i).append(" TEXT");
				}
				db.execSQL(sb.append(", data15 BLOB)").toString());
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		};
		return true;
	}

	private static String and(String w, String selection) {
		if (selection == null || selection.trim().length() == 0) {
			return w;
		}
		return w == null ? selection : w + " AND (" + selection + ")";
	}

	private static String[] args(String[] first, String[] then) {
		List<String> l = new ArrayList<String>(Arrays.asList(first));
		if (then != null) {
			l.addAll(Arrays.asList(then));
		}
		return l.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		List<String> seg = uri.getPathSegments();
		String first = seg.get(0);
		Cursor c;
		if ("contacts".equals(first) && seg.size() == 3 && "photo".equals(seg.get(2))) {
			c = db.query(VIEW_DATA, projection, and("contact_id=? AND mimetype=?", selection),
					args(new String[] { seg.get(1), CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, selectionArgs), null, null, sortOrder);
		} else if ("contacts".equals(first)) {
			c = db.query(VIEW_CONTACTS, projection, selection, selectionArgs, null, null, sortOrder);
		} else if ("raw_contacts".equals(first) || "groups".equals(first)) {
			c = db.query(first, projection, selection, selectionArgs, null, null, sortOrder);
		} else if ("phone_lookup".equals(first)) {
			String number = seg.size() > 1 ? seg.get(1).replace(" ", "").replace("-", "") : "";
			c = db.query("(SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label FROM " + VIEW_DATA
					+ " WHERE mimetype=? AND replace(replace(data1, ' ', ''), '-', '')=? GROUP BY contact_id)", projection, selection,
					args(new String[] { CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number }, selectionArgs), null, null, sortOrder);
		} else if (seg.size() == 2) {
			String kind = "phones".equals(seg.get(1)) ? CommonDataKinds.Phone.CONTENT_ITEM_TYPE
					: "emails".equals(seg.get(1)) ? CommonDataKinds.Email.CONTENT_ITEM_TYPE : CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
			c = db.query(VIEW_DATA, projection, and("mimetype=?", selection), args(new String[] { kind }, selectionArgs), null, null, sortOrder);
		} else {
			c = db.query(VIEW_DATA, projection, selection, selectionArgs, null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String table = uri.getPathSegments().get(0);
		long id = db.insert(table, "_id", values);
		if (id > 0 && "raw_contacts".equals(table)) {
			ContentValues v = new ContentValues();
			v.put("contact_id", id);
			db.update(table, v, "_id=?", new String[] { String.valueOf(id) });
		}
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// This stub ignores the exception's type and always joins raw contact 2 into raw contact
		// 1's contact, returning 1; the platform also supports keeping contacts apart.
		if ("aggregation_exceptions".equals(uri.getPathSegments().get(0))) {
			// keep together: the second raw contact joins the first one's contact
			mHelper.getWritableDatabase().execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?) WHERE _id = ?",
					new Object[] { values.getAsLong("raw_contact_id1"), values.getAsLong("raw_contact_id2") });
			getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
			return 1;
		}
		int cnt = mHelper.getWritableDatabase().update("data", values,
				"_id IN (SELECT _id FROM " + VIEW_DATA + (selection == null ? ")" : " WHERE " + selection + ")"), selectionArgs);
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		}
		return cnt;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		String where = selection == null ? "" : " WHERE " + selection;
		int cnt;
		if ("raw_contacts".equals(uri.getPathSegments().get(0))) {
			// Rows go at once in this stub; the platform only marks a raw contact deleted unless
			// the caller is a sync adapter.
			db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + where + ")", selectionArgs);
			cnt = db.delete("raw_contacts", selection, selectionArgs);
		} else {
			cnt = db.delete("data", "_id IN (SELECT _id FROM " + VIEW_DATA + where + ")", selectionArgs);
		}
		if (cnt > 0) {
			getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		}
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every uri in this stub; the platform returns the MIME type of contacts
		// uris.
		return null;
	}
}
