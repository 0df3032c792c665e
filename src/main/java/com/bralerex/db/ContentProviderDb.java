/*
 * Serves CartografreeDatabaseHelper's tables through the content resolver. Query, insert, update
 * and delete each run the matching call on the helper's database. The three writes then notify
 * observers of the Uri passed in, so a cursor that query registered on that Uri is told to reload.
 * Insert builds its reply from CONTENT_URI, the table and the new id, and getPath reads that id
 * back.
 */
package com.bralerex.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provider over CartografreeDatabaseHelper's tables. The first path segment of a Uri names the
 * table; an inserted row's Uri ends with its id.
 */
public class ContentProviderDb extends ContentProvider {

	public static final String AUTHORITY = "com.bralerex.deervalley.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private CartografreeDatabaseHelper databaseHelper;

	/**
	 * Returns the last path segment of the Uri, the new row's id for an inserted row.
	 */
	public static String getPath(Uri uri) {
		// A null Uri gives null; for CONTENT_URI/T/7 it gives "7".
		return uri == null ? null : uri.getLastPathSegment();
	}

	@Override
	public boolean onCreate() {
		databaseHelper = new CartografreeDatabaseHelper(getContext());
		return true;
	}

	private static String table(Uri uri) {
		// A Uri with no path segment, such as CONTENT_URI itself, has an empty segment list, so
		// get(0) throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = databaseHelper.getReadableDatabase().query(table(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = databaseHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted,
		// so row 42 in table T gives CONTENT_URI/T/42 and a failed insert gives a Uri ending in
		// -1.
		return ContentUris.withAppendedId(Uri.withAppendedPath(CONTENT_URI, table(uri)), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().update(table(uri), values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = databaseHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
