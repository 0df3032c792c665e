package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

/**
 * Model for restricted area points; coordinates are kept as TEXT strings.
 */
public class RestrictedAreas {

	public static final String ID = "_id";
	public static final String NAME = "Name";
	public static final String LATITUDE = "Latitude";
	public static final String LONGITUDE = "Longitude";
	public static final String ALTITUDE = "Altitude";

	public static final String TABLE_RESTRICTED_AREAS = "TABLE_RESTRICTED_AREAS";

	public String _id;

	public String name;

	public String latitude;

	public String longitude;

	public String altitude;
	/**
	 * status is not a column, so it is never stored and is true on every object read back from the
	 * table.
	 */
	public Boolean status = true;

	/**
	 * create RestrictedAreas table statement
	 * 
	 * @return statement to create RestrictedAreas table
	 */
	public static final String createRestrictedAreas() {
		StringBuilder createStatment = new StringBuilder("CREATE TABLE ");
		createStatment.append(TABLE_RESTRICTED_AREAS).append(" (");
		createStatment.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createStatment.append(NAME).append(" TEXT,");
		createStatment.append(LATITUDE).append(" TEXT,");
		createStatment.append(LONGITUDE).append(" TEXT,");
		createStatment.append(ALTITUDE).append(" TEXT");
		createStatment.append(")");
		return createStatment.toString();
	}

	/**
	 * Insert RestrictedAreas into database
	 * 
	 * @param context
	 *            : Application context
	 * @param restrictedAreas
	 *            : restricted area to be inserted
	 * @return : inserted item id
	 */
	public static final long insertRestrictedAreas(Context context,
			RestrictedAreas restrictedAreas) {
		final ContentValues initialvalues = convertToContentValues(restrictedAreas);
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_RESTRICTED_AREAS);
		Uri result_uri = context.getContentResolver().insert(uri, initialvalues);
		// The inserted row id is parsed from the path of the URI the provider returns.
		return Utils.getLongValue(ContentProviderDb.getPath(result_uri));
	}

	/**
	 * Converts a restricted area into contentvalues object
	 * 
	 * @param restrictedAreas
	 *            : restricted area to be converted
	 * @return : Converted ContentValues object of input restricted area
	 */
	private static ContentValues convertToContentValues(
			RestrictedAreas restrictedAreas) {
		// Keys are the column constants; _id is left for SQLite to assign.
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(NAME, restrictedAreas.name);
		contentvalues.put(LATITUDE, restrictedAreas.latitude);
		contentvalues.put(LONGITUDE, restrictedAreas.longitude);
		contentvalues.put(ALTITUDE, restrictedAreas.altitude);
		return contentvalues;
	}

	/**
	 * Returns all restricted area rows, or an empty list when there are none; status keeps its
	 * default of true.
	 */
	public static ArrayList<RestrictedAreas> getRestrictedAreas(Context context) {
		ArrayList<RestrictedAreas> data = new ArrayList<RestrictedAreas>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_RESTRICTED_AREAS);
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final RestrictedAreas restrictedAreasModel = getValueFromCursor(cursor);
				data.add(restrictedAreasModel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	/**
	 * get RestrictedAreas value from cursor and put it to RestrictedAreas object
	 * 
	 * @param cursor
	 *            : cursor positioned on a restricted area row
	 * @return : RestrictedAreas object read from the cursor
	 */
	private static RestrictedAreas getValueFromCursor(Cursor cursor) {
		RestrictedAreas areasModel = new RestrictedAreas();
		// Every column must be present in the cursor, since getColumnIndex gives -1 for a missing
		// one.
		areasModel._id = cursor.getString(cursor.getColumnIndex(ID));
		areasModel.name = cursor.getString(cursor.getColumnIndex(NAME));
		areasModel.latitude = cursor.getString(cursor
				.getColumnIndex(LATITUDE));
		areasModel.longitude = cursor.getString(cursor
				.getColumnIndex(LONGITUDE));
		areasModel.altitude = cursor.getString(cursor
				.getColumnIndex(ALTITUDE));
		return areasModel;
	}

	/**
	 * delete all records from the restricted areas table
	 * 
	 * @param context
	 *            : App context
	 */
	public static void deleteRestrictedAreas(Context context) {
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_RESTRICTED_AREAS);
		context.getContentResolver().delete(uri, null, null);
	}
	/**
	 * Counts rows with one count(*) aggregate row, which is 0 for an empty table.
	 */
	public static int getcount(Context context) {

		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_RESTRICTED_AREAS);
		String[] projection = {"count(*) AS count"};
		Cursor cursor=context.getContentResolver().query(uri,
                projection, null, null, null);
		cursor.moveToFirst();
		int count=cursor.getInt(0);
		
		cursor.close();
		return count;
		
	}
}
