/*
 * Opens the app's SQLite database file and creates its tables, each from SQL supplied by the
 * matching model class. SQLiteOpenHelper calls onCreate when the file does not exist yet and
 * onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.bralerex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bralerex.model.DropPinModel;
import com.bralerex.model.GCMResponse;
import com.bralerex.model.POIS;
import com.bralerex.model.Profile;
import com.bralerex.model.RestrictedAreas;
import com.bralerex.model.TrailRunsModel;
import com.bralerex.model.TrailsAndLifts;

public class CartografreeDatabaseHelper extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "deervally.db";
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public CartografreeDatabaseHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// TABLE PROFILE
		db.execSQL(Profile.createProfileDb());
		
		// TABLE RUN
		db.execSQL(TrailRunsModel.createRunDb());
		
		// TABLE POIS
		db.execSQL(POIS.createPOIDb());
		
		// TABLE DROP PIN
		db.execSQL(DropPinModel.createDropPinDb());
		
		// TABLE GCM
		db.execSQL(GCMResponse.createGCM_DB());
		
		//TABLE TRAIL LIFTS
		db.execSQL(TrailsAndLifts.createTrailsLifts());
		
		//TABLE RESTRICTED AREA
		db.execSQL(RestrictedAreas.createRestrictedAreas());
	}
	
	
	
	/**
	 * Runs the same three create statements whatever oldVersion is; the other four tables are left
	 * as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL(DropPinModel.createDropPinDb());
		db.execSQL(TrailsAndLifts.createTrailsLifts());
		db.execSQL(RestrictedAreas.createRestrictedAreas());
	}

	/**
	 * Drops the seven tables by name; IF EXISTS keeps a missing table from raising an error.
	 */
	private void dropAllTables(SQLiteDatabase db) {
		
		// PROFILE DB
		db.execSQL("DROP TABLE IF EXISTS TABLE_PROFILE_DB");
		
		//TABLE RUN
		db.execSQL("DROP TABLE IF EXISTS TABLE_RUN_DB");
		
		//TABLE POIS
		db.execSQL("DROP TABLE IF EXISTS TABLE_POIS_DB");
		
		//TABLE DROP PIN
		db.execSQL("DROP TABLE IF EXISTS TABLE_DROP_PIN_DB");
		
		//TABLE GCM
		db.execSQL("DROP TABLE IF EXISTS TABLE_GCM_DB");
		
		// TABLE TRAILS LIFTS
		db.execSQL("DROP TABLE IF EXISTS TABLE_TRAILS_LIFTS_DB");
		
		//TABLE RESTRICTED AREA
		db.execSQL("DROP TABLE IF EXISTS TABLE_RESTRICTED_AREAS");
	}
}
