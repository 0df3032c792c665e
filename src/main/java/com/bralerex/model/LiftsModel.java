/*
 * Lift record that Jackson fills from JSON, skipping unknown keys, and that is stored in and read
 * back from a local SQLite table through the app's content provider. createLiftDb supplies the
 * CREATE TABLE statement built from the column constants below; convertToContentValues maps fields
 * to those columns for insertLift, and getValueFromCursor maps a row back for getAllLiftList. The
 * start, end and X/Y fields carry no JSON annotation and are kept as text both in the object and
 * in the table.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiftsModel {
	/**
	 * Table name, also appended to the provider URI to address this table.
	 */
	public static final String TABLE_LIFT_DB = "TABLE_LIFT_DB";

	@JsonProperty("Name")
	public String Name;
	@JsonProperty("RideTimeInMinutes")
	public String RideTimeInMinutes;
	@JsonProperty("CurrentLiftStatus")
	public String CurrentLiftStatus;
	/**
	 * The JSON key ScheduledLiftStatus lands in IdScheduledLiftStatus, which is stored in a column
	 * of that same name.
	 */
	@JsonProperty("ScheduledLiftStatus")
	public String IdScheduledLiftStatus;
	@JsonProperty("MountainName")
	public String MountainName;
	public String StartLat;
	public String StartLong;
	public String StartAlt;
	public String EndtLat;
	public String EndtLong;
	public String EndtAlt;
	public String StartX;
	public String StartY;
	public String EndtX;
	public String EndtY;
	/**
	 * Row key read back from the table; it stays null for objects built from JSON and is not
	 * written on insert.
	 */
	public String _id;

	/**
	 * Column names shared by createLiftDb, convertToContentValues and getValueFromCursor, so
	 * renaming one here changes all three together.
	 */
	public static final String ID = "_id";
	public static final String LIFT_NAME = "name";
	public static final String LIFT_RIDETIME = "ridetimeinminutes";
	public static final String LIFT_STATUS = "currentliftstatus";
	public static final String LIFT_IDSCHEDULEDSTATUS = "IdScheduledLiftStatus";
	public static final String LIFT_MOUNTAIN_NAME = "MountainName";
	public static final String LIFT_STARTLAT = "startLat";
	public static final String LIFT_STARTLONG = "startLong";
	public static final String LIFT_STARTALT = "startAlt";
	public static final String LIFT_ENDLAT = "endLat";
	public static final String LIFT_ENDLONG = "endLong";
	public static final String LIFT_ENDALT = "endAlt";
	public static final String LIFT_STARTX = "startX";
	public static final String LIFT_STARTY = "startY";
	public static final String LIFT_ENDX = "endX";
	public static final String LIFT_ENDY = "endY";


	/**
	 * Every column besides _id is TEXT, including the start, end and X/Y columns, so numbers
	 * round-trip as strings.
	 */
	public static final String createLiftDb() {
		StringBuilder createStatment = new StringBuilder("CREATE TABLE ")
				.append(TABLE_LIFT_DB).append(" (").append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")

				.append(LIFT_NAME).append(" TEXT,").append(LIFT_RIDETIME)
				.append(" TEXT,").append(LIFT_STATUS).append(" TEXT,")
				.append(LIFT_IDSCHEDULEDSTATUS).append(" TEXT,")
				.append(LIFT_MOUNTAIN_NAME).append(" TEXT,")
				.append(LIFT_STARTLAT).append(" TEXT,")
				.append(LIFT_STARTLONG).append(" TEXT,")
				.append(LIFT_STARTALT).append(" TEXT,")
				.append(LIFT_ENDLAT).append(" TEXT,")
				.append(LIFT_ENDLONG).append(" TEXT,")
				.append(LIFT_ENDALT).append(" TEXT,")
				.append(LIFT_STARTX).append(" TEXT,")
				.append(LIFT_STARTY).append(" TEXT,")
				.append(LIFT_ENDX).append(" TEXT,")
				.append(LIFT_ENDY).append(" TEXT")
				.append(")");

		return createStatment.toString();
	}

	/**
	 * Leaves out _id so the autoincrement key assigns it; a null field is stored as SQL NULL.
	 */
	private static ContentValues convertToContentValues(LiftsModel lift) {
		ContentValues contentvalues = new ContentValues();

		contentvalues.put(LIFT_NAME, lift.Name);
		contentvalues.put(LIFT_RIDETIME, lift.RideTimeInMinutes);
		contentvalues.put(LIFT_STATUS, lift.CurrentLiftStatus);
		contentvalues.put(LIFT_IDSCHEDULEDSTATUS, lift.IdScheduledLiftStatus);
		contentvalues.put(LIFT_MOUNTAIN_NAME, lift.MountainName);
		contentvalues.put(LIFT_STARTLAT, lift.StartLat);
		contentvalues.put(LIFT_STARTLONG, lift.StartLong);
		contentvalues.put(LIFT_STARTALT, lift.StartAlt);
		contentvalues.put(LIFT_ENDLAT, lift.EndtLat);
		contentvalues.put(LIFT_ENDLONG, lift.EndtLong);
		contentvalues.put(LIFT_ENDALT, lift.EndtAlt);
		contentvalues.put(LIFT_STARTX, lift.StartX);
		contentvalues.put(LIFT_STARTY, lift.StartY);
		contentvalues.put(LIFT_ENDX, lift.EndtX);
		contentvalues.put(LIFT_ENDY, lift.EndtY);

		return contentvalues;
	}


	/**
	 * Looks each column up by name, so column order in the cursor does not matter, but every
	 * column must be present, since getColumnIndex gives -1 for a missing one. The cursor must
	 * already sit on a row; this method does not move it.
	 */
	private static LiftsModel getValueFromCursor(Cursor cursor) {
		LiftsModel liftsModel = new LiftsModel();

		liftsModel._id = cursor.getString(cursor.getColumnIndex(ID));
		liftsModel.Name = cursor.getString(cursor.getColumnIndex(LIFT_NAME));
		liftsModel.RideTimeInMinutes = cursor.getString(cursor.getColumnIndex(LIFT_RIDETIME));
		liftsModel.CurrentLiftStatus = cursor.getString(cursor.getColumnIndex(LIFT_STATUS));
		liftsModel.IdScheduledLiftStatus = cursor.getString(cursor.getColumnIndex(LIFT_IDSCHEDULEDSTATUS));
		liftsModel.MountainName = cursor.getString(cursor.getColumnIndex(LIFT_MOUNTAIN_NAME));
		liftsModel.StartLat = cursor.getString(cursor.getColumnIndex(LIFT_STARTLAT));
		liftsModel.StartLong = cursor.getString(cursor.getColumnIndex(LIFT_STARTLONG));
		liftsModel.StartAlt = cursor.getString(cursor.getColumnIndex(LIFT_STARTALT));
		liftsModel.EndtLat = cursor.getString(cursor.getColumnIndex(LIFT_ENDLAT));
		liftsModel.EndtLong = cursor.getString(cursor.getColumnIndex(LIFT_ENDLONG));
		liftsModel.EndtAlt = cursor.getString(cursor.getColumnIndex(LIFT_ENDALT));
		liftsModel.StartX = cursor.getString(cursor.getColumnIndex(LIFT_STARTX));
		liftsModel.StartY = cursor.getString(cursor.getColumnIndex(LIFT_STARTY));
		liftsModel.EndtX = cursor.getString(cursor.getColumnIndex(LIFT_ENDX));
		liftsModel.EndtY = cursor.getString(cursor.getColumnIndex(LIFT_ENDY));
		return liftsModel;

	}

	/**
	 * Inserts a lift row and returns the new row id parsed from the provider URI.
	 */
	public static final long insertLift(Context context,
										 LiftsModel liftModel) {

		ContentValues initialvalues = convertToContentValues(liftModel);

		// Appending the table name tells the provider which table to use, giving
		// CONTENT_URI/TABLE_LIFT_DB.
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_LIFT_DB);

		Uri url = context.getContentResolver().insert(uri, initialvalues);
		return Utils.getLongValue(ContentProviderDb.getPath(url));
	}

	public static ArrayList<LiftsModel> getAllLiftList(Context context) {

		ArrayList<LiftsModel> data = new ArrayList<LiftsModel>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				TABLE_LIFT_DB);

		// Null projection, selection and sort order ask for every column of every row in the
		// provider's default order.
		Cursor cursorobj = context.getContentResolver().query(uri, null, null,
				null, null);
		// With no rows the result is an empty list; the count check ensures moveToFirst lands on a
		// row before the do-while reads it, and each pass builds one LiftsModel.
		if (cursorobj != null && cursorobj.getCount() > 0) {
			cursorobj.moveToFirst();
			do {
				data.add(getValueFromCursor(cursorobj));
			} while (cursorobj.moveToNext());
		}
		cursorobj.close();
		return data;
	}
}
