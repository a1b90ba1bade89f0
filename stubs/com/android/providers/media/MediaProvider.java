package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for the phone's media store (authority "media"), a small SQLite store of its external
 * images with what this app uses: content://media/external/images/media
 * (MediaStore.Images.Media.EXTERNAL_CONTENT_URI) and a row by id (.../media/ID, what a gallery's
 * pick answers), with the columns _id, _data (the image file's path) and datetaken (now unless
 * given). Inserts notify observers of the images uri; the app changes no images.
 */
public class MediaProvider extends ContentProvider {
	private static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "stub_media.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int from, int to) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String where = selection;
		String[] args = selectionArgs;
		if (uri.getPathSegments().size() > 3) {
			where = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
			args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
			args[0] = String.valueOf(ContentUris.parseId(uri));
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
		}
		Cursor c = mHelper.getReadableDatabase().query("images", projection, where, args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), URI);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		if (!v.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
			v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		}
		long id = mHelper.getWritableDatabase().insert("images", null, v);
		getContext().getContentResolver().notifyChange(URI, null);
		return ContentUris.withAppendedId(URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app changes no images");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no images");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
