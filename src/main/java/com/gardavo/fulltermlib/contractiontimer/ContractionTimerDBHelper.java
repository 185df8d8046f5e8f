/*
 * Creates the SQLite file holding one Contraction table, whose column names are the public
 * constants the data source uses in its queries. SQLiteOpenHelper calls onCreate only when the
 * file doesn't yet exist. It compares DATABASE_VERSION with the stored version to decide whether
 * onUpgrade runs.
 */
package com.gardavo.fulltermlib.contractiontimer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class ContractionTimerDBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1; // db version number
	private final static String DATABASE_FILE_NAME = "contractionTimer.db";
	
	public static final String CONTRACTION_TABLE = "Contraction";
	public static final String CONTRACTION_COL_ID = "ID";
	public static final String CONTRACTION_COL_START = "StartTime";
	public static final String CONTRACTION_COL_END = "EndTime";
	public static final String CONTRACTION_COL_NOTE = "Note";
	public static final String CONTRACTION_COL_INTENSITY = "Intensity";
	
	// Constructor to init with DB version
	public ContractionTimerDBHelper(Context context) {
		super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
	}
	
	
	/**
	 * Create new database (first run)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create table for contraction data
		String contractionCreateSQL = String.format(Locale.US, 
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER)"
						, CONTRACTION_TABLE, CONTRACTION_COL_ID, CONTRACTION_COL_START, CONTRACTION_COL_END, CONTRACTION_COL_NOTE, CONTRACTION_COL_INTENSITY);

		// ID autoincrements, so the row id returned by insert becomes the contraction's id. Times
		// are epoch milliseconds, with end 0 marking a running contraction.
		db.execSQL(contractionCreateSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
