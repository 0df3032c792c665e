/*
 * Moves point-of-interest rows between a content-provider table, the POIS object and string maps.
 * createPOIDb supplies the table's DDL, and insertPOI turns an object into ContentValues and
 * inserts it through the ContentResolver. Each query method builds a Category filter and walks the
 * returned cursor. It turns every row into a POIS with getValueFromCursor and then into a HashMap
 * with POIToHashMap. Every call reaches the table by appending TABLE_POIS_DB to
 * ContentProviderDb.CONTENT_URI, and all column values travel as text.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.DeerVallyLog;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Instances only carry one row; all behavior is in static methods that take the Context they need
 * to reach the ContentResolver.
 */
public class POIS {

	/**
	 * Column names; the same constants name the columns in createPOIDb, the ContentValues keys and
	 * the cursor lookups, so changing one changes all three.
	 */
	public static final String ID = "_id";
	public static final String POI_ALTITUDE = "Altitude";
	public static final String POI_CATEGORY = "Category";
	public static final String POI_DESCRIPTION = "Description";
	public static final String POI_DIFFICULTY = "DifficultyLevel";
	public static final String POI_LATITUDE = "Latitude";
	public static final String POI_LONGITUDE = "Longitude";
	/**
	 * Lowercase here, while POIToHashMap and HashMapToPOI use the key "Name" for the same value.
	 */
	public static final String POI_NAME = "name";
	public static final String POI_URL = "Url";
	public static final String POI_USERCOUNT = "UserCount";
	public static final String POI_X = "XCoordinate";
	public static final String POI_Y = "YCoordinate";

	/**
	 * Serves both as the SQL table name and as the path segment appended to CONTENT_URI.
	 */
	public static final String TABLE_POIS_DB = "TABLE_POIS_DB";

	/**
	 * Only getValueFromCursor fills this; convertToContentValues leaves it out, so inserts get a
	 * database-assigned id.
	 */
	public String _id;

	public String Name;

	public String Category;

	public String DifficultyLevel;

	public String UserCount;

	public String Description;

	public String Url;

	/**
	 * Coordinates stay strings end to end, matching the TEXT columns; nothing in this class parses
	 * them.
	 */
	public String Latitude;

	public String Longitude;

	public String Altitude;

	public String XCoordinate;

	public String YCoordinate;

	/**
	 * create POI table statement
	 * 
	 * @return statement to create POI table
	 */
	public static final String createPOIDb() {
		// Produces "CREATE TABLE TABLE_POIS_DB (_id INTEGER PRIMARY KEY AUTOINCREMENT,name
		// TEXT,Category TEXT,..." with eleven TEXT columns after the key.
		StringBuilder createStatment = new StringBuilder("CREATE TABLE ");
		createStatment.append(TABLE_POIS_DB).append(" (");
		createStatment.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		createStatment.append(POI_NAME).append(" TEXT,");
		createStatment.append(POI_CATEGORY).append(" TEXT,");
		createStatment.append(POI_DIFFICULTY).append(" TEXT,");
		createStatment.append(POI_DESCRIPTION).append(" TEXT,");
		createStatment.append(POI_URL).append(" TEXT,");
		createStatment.append(POI_USERCOUNT).append(" TEXT,");
		createStatment.append(POI_LATITUDE).append(" TEXT,");
		createStatment.append(POI_LONGITUDE).append(" TEXT,");
		createStatment.append(POI_ALTITUDE).append(" TEXT,");
		createStatment.append(POI_X).append(" TEXT,");
		// The last column has no trailing comma, so the closing parenthesis follows it directly.
		createStatment.append(POI_Y).append(" TEXT");
		createStatment.append(")");
		return createStatment.toString();
	}

	/**
	 * Converts a POI into contentvalues object
	 * 
	 * @param POI
	 *            : POI to be converted
	 * @return : Converted ContentValues object of input POI object
	 */
	private static ContentValues convertToContentValues(POIS POI) {
		// Eleven columns are put and _id is omitted; a null field is stored as SQL NULL.
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(POI_NAME, POI.Name);
		contentvalues.put(POI_CATEGORY, POI.Category);
		contentvalues.put(POI_DIFFICULTY, POI.DifficultyLevel);
		contentvalues.put(POI_DESCRIPTION, POI.Description);
		contentvalues.put(POI_USERCOUNT, POI.UserCount);
		contentvalues.put(POI_URL, POI.Url);
		contentvalues.put(POI_LATITUDE, POI.Latitude);
		contentvalues.put(POI_LONGITUDE, POI.Longitude);
		contentvalues.put(POI_ALTITUDE, POI.Altitude);
		contentvalues.put(POI_X, POI.XCoordinate);
		contentvalues.put(POI_Y, POI.YCoordinate);
		return contentvalues;
	}

	/**
	 * Converts a Cursor object to POI object
	 * 
	 * @param cursor
	 *            : Cursor object to be converted into POI object
	 * @return : Converted POI object of input cursor
	 */
	private static POIS getValueFromCursor(Cursor cursor) {
		// The cursor must already sit on a row. Columns are found by name, so the query needs all
		// twelve columns; the callers here pass a null projection, which returns every column.
		POIS poiModel = new POIS();
		poiModel._id = cursor.getString(cursor.getColumnIndex(ID));
		poiModel.Name = cursor.getString(cursor.getColumnIndex(POI_NAME));
		poiModel.Category = cursor.getString(cursor
				.getColumnIndex(POI_CATEGORY));
		poiModel.DifficultyLevel = cursor.getString(cursor
				.getColumnIndex(POI_DIFFICULTY));
		poiModel.Description = cursor.getString(cursor
				.getColumnIndex(POI_DESCRIPTION));
		poiModel.Url = cursor.getString(cursor.getColumnIndex(POI_URL));
		poiModel.UserCount = cursor.getString(cursor
				.getColumnIndex(POI_USERCOUNT));
		poiModel.Latitude = cursor.getString(cursor
				.getColumnIndex(POI_LATITUDE));
		poiModel.Longitude = cursor.getString(cursor
				.getColumnIndex(POI_LONGITUDE));
		poiModel.Altitude = cursor.getString(cursor
				.getColumnIndex(POI_ALTITUDE));
		poiModel.XCoordinate = cursor.getString(cursor.getColumnIndex(POI_X));
		poiModel.YCoordinate = cursor.getString(cursor.getColumnIndex(POI_Y));
		return poiModel;
	}

	/**
	 * Insert POI into database
	 * 
	 * @param context
	 *            : Application context
	 * @param POI
	 *            : POI to be inserted
	 * @return : inserted item id
	 */
	public static final long insertPOI(Context context,
			POIS POI) {
		final ContentValues initialvalues = convertToContentValues(POI);
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		Uri result_uri = context.getContentResolver().insert(uri, initialvalues);
		
		// The new row's id is read from the path of the URI the resolver returns, through
		// ContentProviderDb.getPath and Utils.getLongValue.
		return Utils.getLongValue(ContentProviderDb.getPath(result_uri)); 
	}

	/**
	 * fetches POI records from database, excluding invisible, lift, trail,
	 * webcam and user created pins
	 * 
	 * @param context
	 *            : is the Application context
	 * @return : List of matching POIS from database
	 */
	public static ArrayList<HashMap<String, String>> getAllPOIS(Context context) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		// Rows in these five categories are left out. SQL NOT IN yields NULL for a NULL Category,
		// so rows with no category are dropped too.
		final String Where = POI_CATEGORY
				+ " NOT IN (\"Invisible\", \"Lift\", \"Trail\", \"Webcam\", \"User Created Pins\")";
		DeerVallyLog.i("" + Where);
		Cursor cursor = context.getContentResolver().query(uri, null, Where,
				null, null);
		DeerVallyLog.i(Where + cursor.getCount());
		// On an empty result the loop is skipped and an empty list is returned. Otherwise
		// moveToFirst gives a current row before the do-while reads it, and moveToNext returns
		// false after the last row.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		// The maps hold their own String values, so the list stays usable after the cursor is
		// closed.
		cursor.close();
		return poisList;
	}
	
	/**
	 * Counts every row, whatever its category, by projecting count(*). An aggregate query returns
	 * exactly one row even on an empty table, so column 0 then reads 0.
	 */
	public static int getcount(Context context) {
		
		Uri ModuleUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		String[] projection = {"count(*) AS count"};
		Cursor cursor=context.getContentResolver().query(ModuleUri,
                projection, null, null, null);
		cursor.moveToFirst();
		int count=cursor.getInt(0);
		
		cursor.close();
		return count;
		
	}
	

	/**
	 * Returns only rows whose Category equals 'Invisible', which is one of the sets getAllPOIS
	 * excludes.
	 */
	public static ArrayList<HashMap<String, String>> getAllInvisiblePOIS(
			Context context) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		final String Where = POI_CATEGORY + " = 'Invisible'";
		Cursor cursor = context.getContentResolver().query(uri, null, Where,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return poisList;
	}

	/**
	 * reads POI value from POI object to hash map
	 * 
	 * @param POI
	 *            : POI to converted into hash map
	 * @return returns HashMap of input POIS object
	 */
	public static HashMap<String, String> POIToHashMap(POIS POI) {
		// Keys follow the field names, not the column names. _id is not copied, so a map from here
		// fed back to HashMapToPOI gives a POIS with a null _id.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Name", POI.Name);
		map.put("Category", POI.Category);
		map.put("DifficultyLevel", POI.DifficultyLevel);
		map.put("Description", POI.Description);
		map.put("Url", POI.Url);
		map.put("UserCount", POI.UserCount);
		map.put("Latitude", POI.Latitude);
		map.put("Longitude", POI.Longitude);
		map.put("Altitude", POI.Altitude);
		map.put("XCoordinate", POI.XCoordinate);
		map.put("YCoordinate", POI.YCoordinate);

		return map;
	}

	/**
	 * create POI object from HashMap
	 * 
	 * @param map
	 *            : map to be converted into POI object
	 * @return: returns POIS object of input HashMap
	 */
	public static POIS HashMapToPOI(final HashMap<String, String> map) {
		// A missing key leaves its field null, because HashMap.get returns null for absent keys;
		// _id is never set here.
		POIS po = new POIS();
		po.Name = map.get("Name");
		po.Category = map.get("Category");
		po.DifficultyLevel = map.get("DifficultyLevel");
		po.Description = map.get("Description");
		po.UserCount = map.get("UserCount");
		po.Url = map.get("Url");
		po.Latitude = map.get("Latitude");
		po.Longitude = map.get("Longitude");
		po.Altitude = map.get("Altitude");
		po.XCoordinate = map.get("XCoordinate");
		po.YCoordinate = map.get("YCoordinate");
		return po;
	}

	/**
	 * deletes all POI records from database
	 * 
	 * @param context
	 *            : Application context
	 */
	public static void deletePOIS(Context context) {
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		// No selection is passed, which asks the provider to remove every row of the table.
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * fetches all trail POI records from database
	 * 
	 * @param context
	 *            : is the Application context
	 * @return : List of trail POIS from database
	 */
	public static ArrayList<HashMap<String, String>> getAllTrails(Context context) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		// Uses the same cursor-to-map loop as getAllPOIS, restricted to the exact category
		// 'Trail'.
		String Where = POI_CATEGORY + " = 'Trail'";
		Cursor cursor = context.getContentResolver().query(uri, null, Where,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return poisList;
	}

	/**
	 * Uses the same loop as getAllTrails, filtered to Category 'Webcam'.
	 */
	public static ArrayList<HashMap<String, String>> getWebcam(Context context) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		String Where = POI_CATEGORY + " = 'Webcam'";
		Cursor cursor = context.getContentResolver().query(uri, null, Where,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return poisList;
	}

	/**
	 * Uses the same loop as getAllTrails, filtered to Category 'Lift'.
	 */
	public static ArrayList<HashMap<String, String>> getAllLifts(Context context) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		String Where = POI_CATEGORY + " = 'Lift'";
		Cursor cursor = context.getContentResolver().query(uri, null, Where,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return poisList;
	}

	/**
	 * Returns the Url of the first row matching both category and name, or "" when none matches. A
	 * matching row whose Url is NULL yields null instead.
	 */
	public static String geturl(Context context, final String name,
			final String category) {
		String url = "";
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		final String where = POI_CATEGORY + " = ? And "
				+ POI_NAME + " = ?";
		// Values bind in order: category to the first ?, name to the second. String.valueOf turns
		// a null argument into the text "null", so a null name only matches a row literally named
		// "null".
		final String[] whereArgs = {String.valueOf(category), String.valueOf(name)};
		Cursor cursor = context.getContentResolver().query(uri, null, where,
				whereArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			url = cursor.getString(cursor.getColumnIndex(POI_URL));
		}
		cursor.close();
		return url;
	}

	/**
	 * fetches All POI records from database
	 * 
	 * @param context
	 *            : is the Application context
	 * @return : List of ALL POIS from database
	 */
	public static ArrayList<HashMap<String, String>> getAll(Context context) {
		// Unfiltered, so it also returns the categories that getAllPOIS excludes.
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_POIS_DB);
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return poisList;
	}
	
	public static ArrayList<HashMap<String, String>> SearchNameOrCategory(Context context, String searchWord) {
		ArrayList<HashMap<String, String>> poisList = new ArrayList<HashMap<String, String>>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_POIS_DB);
		// AND binds tighter than OR, so this reads (Category allowed AND Category LIKE ?) OR (name
		// LIKE ? AND Category allowed). A row can match on either column, but never from the three
		// excluded categories. Unlike getAllPOIS, Lift and Trail rows can match.
		String where = POI_CATEGORY + " NOT IN (\"Invisible\", \"Webcam\", \"User Created Pins\") AND "+ POI_CATEGORY + " LIKE ? OR " + POI_NAME + " LIKE ? AND " + POI_CATEGORY + " NOT IN (\"Invisible\", \"Webcam\", \"User Created Pins\")";
		// Wraps the word for a substring match, e.g. "run" becomes "%run%"; the same pattern fills
		// both placeholders.
		String pattern = "%" + searchWord + "%";
		String[] whereArgs = {pattern, pattern};
		Cursor cursor = context.getContentResolver().query(uri, null, where,
				whereArgs, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				final POIS poiModel = getValueFromCursor(cursor);
				final HashMap<String, String> poiObjMap = POIToHashMap(poiModel);
				poisList.add(poiObjMap);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return poisList;
	}
}
