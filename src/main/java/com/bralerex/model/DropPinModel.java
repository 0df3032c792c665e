/*
 * Dropped map pins, as JSON-bound items and as rows of a local table reached through the app's
 * content provider. Static helpers build the CREATE statement, insert a pin with an upload status,
 * list all pins or only those with status 'False', set given rows to "True", count and delete
 * rows. Rows pass through getValueFromCursor and DropPinToHashMap, so callers get string maps.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DropPinModel {


	@JsonProperty("Description")
	public String Description;
	@JsonProperty("Latitude")
	public String Latitude;
	@JsonProperty("Longitude")
	public String Longitude;
	@JsonProperty("XCoordinate")
	public String XCoordinate;
	@JsonProperty("YCoordinate")
	public String YCoordinate;

	/**
	 * Filled from the table row by getValueFromCursor; insert leaves them to the table and the
	 * status argument.
	 */
	public String _id;
	public String UploadStatus;

	public static final String ID = "_id";
	public static final String DROP_PIN_DES = "Description";
	public static final String DROP_PIN_LATITUDE = "Latitude";
	public static final String DROP_PIN_LONGITUDE = "Longitude";
	public static final String DROP_PIN_X = "XCoordinate";
	public static final String DROP_PIN_Y = "YCoordinate";
	public static final String DROP_PIN_Status = "UploadStatus";
	public static final String TABLE_DROP_PIN_DB = "TABLE_DROP_PIN_DB";
	

	/**
	 * Builds CREATE TABLE TABLE_DROP_PIN_DB with an autoincrement integer _id and six TEXT
	 * columns, so coordinates are stored as text.
	 */
	public static final String createDropPinDb() {

		StringBuilder createStatment = new StringBuilder();
		createStatment.append("CREATE TABLE ").append(TABLE_DROP_PIN_DB)
				.append(" (").append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")

				.append(DROP_PIN_DES).append(" TEXT,").append(DROP_PIN_LATITUDE)
				.append(" TEXT,").append(DROP_PIN_LONGITUDE).append(" TEXT,")
				.append(DROP_PIN_X).append(" TEXT,").append(DROP_PIN_Y)
				.append(" TEXT,").append(DROP_PIN_Status).append(" TEXT").append(")");
		Log.e("createStatment.toString()", createStatment.toString());
		return createStatment.toString();
	}
	
	
	/**
	 * Inserts one pin with the given status; passing "False" queues it for getAllDropPinstoUpload.
	 * The new row id is taken from the returned Uri.
	 */
	public static final long insertDropPin(Context context, DropPinModel dropModel,String status) {
		ContentValues contentvalues = convertToContentValues(dropModel,status);
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,TABLE_DROP_PIN_DB);
		Uri insert_uri = context.getContentResolver().insert(uri,contentvalues);
		String id = ContentProviderDb.getPath(insert_uri);
		return Utils.getLongValue(id);
	}
	/**
	 * Sets UploadStatus to "True" with one update per id. A non-numeric id makes parseInt throw
	 * before later ids are touched; an empty list updates nothing; the return is 1 in every case.
	 */
	public static final long updatestatus(Context context, ArrayList<String> ids) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(DROP_PIN_Status, "True");

		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,TABLE_DROP_PIN_DB);
		for(int i=0;i<ids.size();i++)
		{
			int temp_id=Integer.parseInt(ids.get(i));
			context.getContentResolver().update(uri, contentvalues, ID+"=?",new String[] { String.valueOf(temp_id) });
		}
		return 1;
	}

	/**
	 * Maps the five pin fields plus status; _id is left out so the table assigns it.
	 */
	private static ContentValues convertToContentValues(DropPinModel dropModel,String status) {

		ContentValues contentvalues = new ContentValues();

		contentvalues.put(DROP_PIN_DES, dropModel.Description);
		contentvalues.put(DROP_PIN_LATITUDE, dropModel.Latitude);
		contentvalues.put(DROP_PIN_LONGITUDE, dropModel.Longitude);
		contentvalues.put(DROP_PIN_X, dropModel.XCoordinate);
		contentvalues.put(DROP_PIN_Y, dropModel.YCoordinate);
		contentvalues.put(DROP_PIN_Status, status);
		return contentvalues;
	}

	public static ArrayList<HashMap<String, String>> getAllDropPins(
			Context context) {
		ArrayList<HashMap<String, String>> val = new ArrayList<HashMap<String, String>>();
		Uri uri_task = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_DROP_PIN_DB);
		Cursor cursor = context.getContentResolver().query(uri_task, null, null, null, null);
		// The do/while needs moveToFirst on a non-empty cursor, hence the count check; an empty
		// table yields an empty list.
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			do {
				val.add(DropPinToHashMap(getValueFromCursor(cursor)));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return val;

	}
	public static void deleteDropPins(
			Context context) {
		Uri uri_task = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_DROP_PIN_DB);
		 // Null selection deletes every row.
		 context.getContentResolver().delete(uri_task, null, null);
		

	}

	
	public static ArrayList<HashMap<String, String>> getAllDropPinstoUpload(
			Context context) {
		ArrayList<HashMap<String, String>> val = new ArrayList<HashMap<String, String>>();
		Uri uri_task = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_DROP_PIN_DB);
		  
		// Matches the literal 'False', so rows with any other status, or null, are not returned.
		Cursor cursor = context.getContentResolver().query(uri_task, null, DropPinModel.DROP_PIN_Status + " = 'False'", null, null);
		if (cursor != null && cursor.getCount() > 0) {

			cursor.moveToFirst();
			do {
				val.add(DropPinToHashMap(getValueFromCursor(cursor)));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return val;

	}

	public static int getcount(Context context) {
		Uri uri_task = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI, TABLE_DROP_PIN_DB);
		// Projects a single count(*) column, read as column 0 of the first row.
		Cursor cursor = context.getContentResolver().query(uri_task,
				new String[] { "count(*) AS count" }, null, null, null);
		cursor.moveToFirst();
		int cnt = cursor.getInt(0);
		cursor.close();
		return cnt;
	}
	/**
	 * UploadStatus is not read, so returned models leave it null.
	 */
	private static DropPinModel getValueFromCursor(Cursor cursor) {
		DropPinModel dropModel=new DropPinModel();
		dropModel._id=cursor.getString(cursor.getColumnIndex(ID));
		dropModel.Description=cursor.getString(cursor.getColumnIndex(DROP_PIN_DES));
		dropModel.Latitude=cursor.getString(cursor.getColumnIndex(DROP_PIN_LATITUDE));
		dropModel.Longitude=cursor.getString(cursor.getColumnIndex(DROP_PIN_LONGITUDE));
		dropModel.XCoordinate=cursor.getString(cursor.getColumnIndex(DROP_PIN_X));
		dropModel.YCoordinate=cursor.getString(cursor.getColumnIndex(DROP_PIN_Y));
		return dropModel;
	}
	public static HashMap<String, String> DropPinToHashMap(DropPinModel point) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Keyed "id", not the column name "_id".
		map.put("id", point._id);
		map.put(DROP_PIN_DES, point.Description);
		map.put(DROP_PIN_LATITUDE, point.Latitude);
		map.put(DROP_PIN_LONGITUDE, point.Longitude);
		map.put(DROP_PIN_X, point.XCoordinate);
		map.put(DROP_PIN_Y, point.YCoordinate);
		return map;
	}

}
