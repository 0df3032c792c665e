/*
 * Describes one ski run, filled from JSON by Jackson, and stores runs in a local table reached
 * through the app's content provider. createRunDb supplies the CREATE TABLE statement. insertTrail
 * flattens a run with convertToContentValues and inserts it, while getAllTrailList and
 * getDifficulty query the same table and rebuild runs row by row with getValueFromCursor. The
 * column-name constants are the only link between these steps, so a column renamed in one place
 * must be renamed in the others.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrailRunsModel {

	@JsonProperty("Name")
	public String Name;

	@JsonProperty("RunDifficulty")
	public String RunDifficulty;

	@JsonProperty("RunType")
	public String RunType;

	@JsonProperty("RunStatus")
	public String RunStatus;

	@JsonProperty("MountainName")
	public String MountainName;

	@JsonProperty("GroomedStatus")
	public String GroomedStatus;

	/**
	 * Coordinates are kept as strings, and each one maps to its own TEXT column.
	 */
	public String StartLat;
	public String StartLong;
	public String EndtLat;
	public String EndtLong;
	public String StartX;
	public String StartY;
	public String EndtX;
	public String EndtY;

	/**
	 * The row id is assigned by the table; it is set only when a run is read back from a cursor
	 * and is never written by convertToContentValues.
	 */
	public String _id;

	public static final String ID = "_id";
	public static final String RUN_NAME = "name";
	public static final String RUN_DIFFICULTY = "difficulty";
	public static final String RUN_TYPE = "type";
	public static final String RUN_STATUS = "status";
	public static final String RUN_MOUNT_NAME = "mountainName";
	public static final String RUN_GROOMED = "groomedStatus";
	public static final String RUN_STARTLAT = "startLat";
	public static final String RUN_STARTLONG = "startLong";
	public static final String RUN_ENDLAT = "endLat";
	public static final String RUN_ENDLONG = "endLong";
	public static final String RUN_STARTX = "startX";
	public static final String RUN_STARTY = "startY";
	public static final String RUN_ENDX = "endX";
	public static final String RUN_ENDY = "endY";

	public static final String TABLE_RUN_DB = "TABLE_RUN_DB";

	public static final String createRunDb() {
		// Produces CREATE TABLE TABLE_RUN_DB (_id INTEGER PRIMARY KEY AUTOINCREMENT,name
		// TEXT,difficulty TEXT,...,endY TEXT). Every column but _id is TEXT, and only the last
		// entry omits the trailing comma.
		StringBuilder createStatment = new StringBuilder("CREATE" + " " + "TABLE" + " ").append(TABLE_RUN_DB).append(" (")
				.append(ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT,").append(RUN_NAME + " " + "TEXT,")
				.append(RUN_DIFFICULTY + " " + "TEXT,")
				.append(RUN_TYPE + " " + "TEXT,")
				.append(RUN_STATUS + " " + "TEXT,")
				.append(RUN_MOUNT_NAME + " " + "TEXT,")
				.append(RUN_GROOMED + " " + "TEXT,")
				.append(RUN_STARTLAT + " " + "TEXT,")
				.append(RUN_STARTLONG + " " + "TEXT,")
				.append(RUN_ENDLAT + " " + "TEXT,")
				.append(RUN_ENDLONG + " " + "TEXT,")
				.append(RUN_STARTX + " " + "TEXT,")
				.append(RUN_STARTY + " " + "TEXT,")
				.append(RUN_ENDX + " " + "TEXT,")
				.append(RUN_ENDY + " " + "TEXT")
				.append(")");
		return createStatment.toString();
	}

	private static ContentValues convertToContentValues(TrailRunsModel run) {
		// _id is left out so the database assigns it on insert, and a null field is stored as SQL
		// NULL.
		ContentValues contentvalues = new ContentValues();

		contentvalues.put(RUN_NAME, run.Name);
		contentvalues.put(RUN_DIFFICULTY, run.RunDifficulty);
		contentvalues.put(RUN_TYPE, run.RunType);
		contentvalues.put(RUN_STATUS, run.RunStatus);
		contentvalues.put(RUN_MOUNT_NAME, run.MountainName);
		contentvalues.put(RUN_GROOMED, run.GroomedStatus);
		contentvalues.put(RUN_STARTLAT, run.StartLat);
		contentvalues.put(RUN_STARTLONG, run.StartLong);
		contentvalues.put(RUN_ENDLAT, run.EndtLat);
		contentvalues.put(RUN_ENDLONG, run.EndtLong);
		contentvalues.put(RUN_STARTX, run.StartX);
		contentvalues.put(RUN_STARTY, run.StartY);
		contentvalues.put(RUN_ENDX, run.EndtX);
		contentvalues.put(RUN_ENDY, run.EndtY);

		return contentvalues;
	}

	private static TrailRunsModel getValueFromCursor(Cursor cursor) {
		TrailRunsModel runModel = new TrailRunsModel();
		// getColumnIndex returns -1 for a missing column, so the cursor must include every column
		// listed here. Callers query with a null projection, which returns all of them.
		runModel._id = cursor.getString(cursor.getColumnIndex(ID));
		runModel.Name = cursor.getString(cursor.getColumnIndex(RUN_NAME));
		runModel.RunDifficulty = cursor.getString(cursor.getColumnIndex(RUN_DIFFICULTY));
		runModel.RunType = cursor.getString(cursor.getColumnIndex(RUN_TYPE));
		runModel.RunStatus = cursor.getString(cursor.getColumnIndex(RUN_STATUS));
		runModel.MountainName = cursor.getString(cursor.getColumnIndex(RUN_MOUNT_NAME));
		runModel.GroomedStatus = cursor.getString(cursor.getColumnIndex(RUN_GROOMED));
		runModel.StartLat = cursor.getString(cursor.getColumnIndex(RUN_STARTLAT));
		runModel.StartLong = cursor.getString(cursor.getColumnIndex(RUN_STARTLONG));
		runModel.EndtLat = cursor.getString(cursor.getColumnIndex(RUN_ENDLAT));
		runModel.EndtLong = cursor.getString(cursor.getColumnIndex(RUN_ENDLONG));
		runModel.StartX = cursor.getString(cursor.getColumnIndex(RUN_STARTX));
		runModel.StartY = cursor.getString(cursor.getColumnIndex(RUN_STARTY));
		runModel.EndtX = cursor.getString(cursor.getColumnIndex(RUN_ENDX));
		runModel.EndtY = cursor.getString(cursor.getColumnIndex(RUN_ENDY));

		return runModel;
	}

	public static final long insertTrail(Context context, TrailRunsModel runModel) {
		long longValue = 0;
		ContentValues initialvalues = TrailRunsModel.convertToContentValues(runModel);

		// Appends the table name as a path segment to the provider's base URI; both query methods
		// build the same URI.
		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_RUN_DB);
		Uri resultUri = context.getContentResolver().insert(contentUri, initialvalues);
		// The URI returned by insert is turned into a long through ContentProviderDb.getPath and
		// Utils.getLongValue, so the initial 0 is always overwritten.
		String path = ContentProviderDb.getPath(resultUri);
		longValue = Utils.getLongValue(path);

		return longValue;
	}

	public static List<TrailRunsModel> getAllTrailList(Context context) {

		List<TrailRunsModel> runsList = new ArrayList<>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_RUN_DB);

		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);

		// An empty result skips the loop and leaves an empty list. moveToFirst is required because
		// a fresh cursor sits before the first row.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			// The do-while reads the current row before advancing; the count check above
			// guarantees that this row exists.
			do {
				runsList.add(getValueFromCursor(cursor));

			} while (cursor.moveToNext());
		}

		cursor.close();

		return runsList;
	}

	public static String getDifficulty(Context context, String trailName) {

		List<TrailRunsModel> runsList = new ArrayList<>();

		Uri contentUri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_RUN_DB);

		// Matches rows whose name equals trailName exactly, passed as a bound argument rather than
		// spliced into the SQL.
		Cursor cursor = context.getContentResolver().query(contentUri, null, RUN_NAME + " = ?", new String[]{trailName}, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				runsList.add(getValueFromCursor(cursor));

			} while (cursor.moveToNext());
		}

		cursor.close();

		// With several matches, only the first row's difficulty is returned; with none, the
		// empty-string fallback is returned.
		return runsList.size() > 0 ? runsList.get(0).RunDifficulty : "";

	}
}
