/*
 * Stores named, categorised entries in a local two-column table behind the app's content provider,
 * and splits them into lifts and everything else. insertTrailLifts writes the name and category.
 * getAllTrails and getAllLifts filter on the category column and rebuild entries with
 * getValueFromCursor, getcount counts the rows, and deleteTrailAndLifts clears the table. Only
 * name and category are persisted, while status is never written or read.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class TrailsAndLifts {

	public String _id;
	public String name;
	public String category;
	/**
	 * Defaults to true on every instance, including those rebuilt from the table, since no column
	 * backs it.
	 */
	public Boolean status = true;

	public static final String ID = "_id";
	public static final String NAME = "Name";
	public static final String CATEGORY = "Category";

	public static final String TABLE_TRAILS_LIFTS = "TABLE_TRAILS_LIFTS_DB";

	public static final String createTrailsLifts() {
		// Yields CREATE TABLE TABLE_TRAILS_LIFTS_DB (_id INTEGER PRIMARY KEY AUTOINCREMENT,Name
		// TEXT,Category TEXT).
		StringBuilder createStatment = new StringBuilder("CREATE" + " " + "TABLE" + " ").append(TABLE_TRAILS_LIFTS).append(" (")
				.append(ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT,").append(NAME + " " + "TEXT,")
				.append(CATEGORY + " " + "TEXT").append(")");

		return createStatment.toString();
	}

	public static final long insertTrailLifts(Context context, TrailsAndLifts model) {
		ContentValues initialvalues = convertToContentValues(model);

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_TRAILS_LIFTS);
		Uri resultUri = context.getContentResolver().insert(contentUri, initialvalues);
		String path = ContentProviderDb.getPath(resultUri);

		return Utils.getLongValue(path);
	}

	private static ContentValues convertToContentValues(TrailsAndLifts model) {
		ContentValues contentvalues = new ContentValues();

		contentvalues.put(NAME, model.name);
		contentvalues.put(CATEGORY, model.category);

		return contentvalues;
	}

	public static ArrayList<TrailsAndLifts> getAllTrails(Context context) {
		ArrayList<TrailsAndLifts> data = new ArrayList<>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_TRAILS_LIFTS);

		// Keeps every category except the exact string Lifts. A row with a null Category matches
		// neither this query nor getAllLifts, because SQL comparisons with NULL are not true.
		String selection = CATEGORY + " NOT IN " + "(\"Lifts\")";

		Cursor cursor = context.getContentResolver().query(contentUri, null, selection, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				data.add(getValueFromCursor(cursor));

			} while (cursor.moveToNext());
		}

		// Closes only a non-null cursor, so a null cursor yields an empty list.
		if (cursor != null)
			cursor.close();

		return data;
	}

	public static ArrayList<TrailsAndLifts> getAllLifts(Context context) {
		ArrayList<TrailsAndLifts> data = new ArrayList<>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_TRAILS_LIFTS);

		Cursor cursor = context.getContentResolver().query(contentUri, null, CATEGORY + " = " + "'Lifts'", null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				data.add(getValueFromCursor(cursor));

			} while (cursor.moveToNext());
		}

		if (cursor != null)
			cursor.close();

		return data;
	}

	private static TrailsAndLifts getValueFromCursor(Cursor cursor) {
		TrailsAndLifts model = new TrailsAndLifts();
		model._id = cursor.getString(cursor.getColumnIndex(ID));
		model.name = cursor.getString(cursor.getColumnIndex(NAME));
		model.category = cursor.getString(cursor.getColumnIndex(CATEGORY));

		return model;
	}

	public static void deleteTrailAndLifts(Context context) {

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_TRAILS_LIFTS);

		// A null selection deletes every row in the table.
		context.getContentResolver().delete(contentUri, null, null);
	}

	public static int getcount(Context context) {

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_TRAILS_LIFTS);

		// The count(*) projection returns one row with one column, so index 0 holds the total
		// across both categories.
		Cursor c = context.getContentResolver().query(contentUri, new String[]{"count(*) AS count"}, null, null, null);
		c.moveToFirst();

		int count = c.getInt(0);

		c.close();

		return count;
	}
}
