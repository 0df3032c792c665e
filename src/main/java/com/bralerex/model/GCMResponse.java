/*
 * Stores GCM response messages in a local SQLite table reached through the app's content provider.
 * createGCM_DB supplies the CREATE TABLE statement, insertGCM_DATA writes one message with its
 * user id and date, getAllNews returns only the message texts, and deletenews clears the table
 * through the provider.
 */
package com.bralerex.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bralerex.db.ContentProviderDb;
import com.bralerex.utils.Utils;

import java.util.ArrayList;

public class GCMResponse {

	public static final String TABLE_GCM_DB = "TABLE_GCM_DB";
	
	public static final String ID = "_id";
	public static final String USER_ID = "Userid";
	public static final String GCM_RESPONSE_DATE = "Gcmdate";
	public static final String GCM_MESSAGE = "Gcmmessage";
	
	public String _id;
	public String UserID;
	public String GCMResponseDate;
	public String GCMResponseMessage;
	
	
	/**
	 * Builds CREATE TABLE TABLE_GCM_DB (_id INTEGER PRIMARY KEY AUTOINCREMENT, Userid TEXT,
	 * Gcmdate TEXT, Gcmmessage TEXT), so the message is the fourth column, index 3.
	 */
	public static final String createGCM_DB() {
		StringBuilder createStatment = new StringBuilder("CREATE TABLE ")
				.append(TABLE_GCM_DB)
				.append(" (")
				.append(ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(USER_ID).append(" TEXT,")
				.append(GCM_RESPONSE_DATE).append(" TEXT,")
				.append(GCM_MESSAGE).append(" TEXT")
				.append(")");

		return createStatment.toString();
	}
	
    public static final long insertGCM_DATA(Context context,
    		GCMResponse model) {

	  // The _id field is not copied into the values, so the autoincrement key assigns it.
	  ContentValues initialvalues = convertToContentValues(model);

	  Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,TABLE_GCM_DB);

	  Uri url = context.getContentResolver().insert(uri , initialvalues);
	  // The insert returns a URI for the new row, passed through ContentProviderDb.getPath and
	  // Utils.getLongValue to give the returned id.
	  return Utils.getLongValue(ContentProviderDb.getPath(url));
    }

	private static ContentValues convertToContentValues(GCMResponse model) {
		ContentValues contentvalues = new ContentValues();
		
		contentvalues.put(GCM_MESSAGE, model.GCMResponseMessage);
		contentvalues.put(GCM_RESPONSE_DATE, model.GCMResponseDate);
		contentvalues.put(USER_ID, model.UserID);

		return contentvalues;
	}

	public static ArrayList<String> getAllNews(Context context) {
			
		ArrayList<String> data = new ArrayList<String>();
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				GCMResponse.TABLE_GCM_DB);
		
		Cursor cursorobj = context.getContentResolver().query(uri, null,
				null, null, null);
		// With no rows the list stays empty; the count check ensures moveToFirst lands on a row
		// before the do-while reads it.
		if (cursorobj != null && cursorobj.getCount() > 0) {
			cursorobj.moveToFirst();
			do {
				// Index 3 relies on the columns arriving in table order _id, Userid, Gcmdate,
				// Gcmmessage; a row (1, u, d, hello) adds hello.
				data.add(cursorobj.getString(3));
			} while (cursorobj.moveToNext());
		}
    	
    	cursorobj.close();
		return data;
	}
	public static void deletenews(Context context) {
		Uri uri = Uri.withAppendedPath(ContentProviderDb.CONTENT_URI,
				GCMResponse.TABLE_GCM_DB);
		context.getContentResolver().delete(uri, null, null);
	}
}
