package com.gardavo.fulltermlib.contractiontimer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Each operation opens the database and closes it before returning; no connection is held between
 * calls.
 */
public class ContractionTimerDataSource {
	private ContractionTimerDBHelper _helper;
	/**
	 * Indexed by the stored intensity number, which relies on declaration order matching
	 * getValue(). A stored value outside 0..5 throws ArrayIndexOutOfBoundsException here instead
	 * of falling back to Unknown.
	 */
	private ContractionIntensity[] _contractionIntensityVals = ContractionIntensity.values();
	
	public ContractionTimerDataSource(Context context) {
		_helper = new ContractionTimerDBHelper(context);
	}
	

	/**
	 * Update information about a completed contraction
	 * @param aContraction
	 */
	public void updateContraction(Contraction aContraction) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// update setableFields only
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_START, aContraction.getStartTime().getMillis()); 
		// For an in-progress contraction the end time reads as 0, so the row stays in progress.
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_END, aContraction.getEndTime().getMillis());
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_INTENSITY, aContraction.getIntensity().getValue());
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_NOTE, aContraction.getNote());
		
		// Matches on the row ID, so a contraction whose ID is still -1 updates no rows.
		db.update(ContractionTimerDBHelper.CONTRACTION_TABLE, values, String.format(Locale.US, "%s = %d" 
				  , ContractionTimerDBHelper.CONTRACTION_COL_ID, aContraction.getId()), null);
		db.close();
	}

	
	/**
	 * Add a contraction
	 * @param aContraction
	 */
	public void addContraction(Contraction aContraction) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(ContractionTimerDBHelper.CONTRACTION_COL_START, aContraction.getStartTime().getMillis());
		
		if (!aContraction.isInProgress()) {
			try {
				values.put(ContractionTimerDBHelper.CONTRACTION_COL_END, aContraction.getEndTime().getMillis());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 0 marks the row as in progress, and getAllContractions skips such rows.
			values.put(ContractionTimerDBHelper.CONTRACTION_COL_END, 0);
		}
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_INTENSITY, aContraction.getIntensity().getValue());
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_NOTE, aContraction.getNote());
		
		// insert returns -1 on failure, which setId keeps as "not stored". The cast narrows the
		// long row ID to int.
		int assignedRowId = (int)db.insert(ContractionTimerDBHelper.CONTRACTION_TABLE, null, values);
		aContraction.setId(assignedRowId);
		
		db.close();
	}
	
	/**
	 * Mark an existing contraction entry as complete.
	 * @param aContraction
	 */
	public void completeContraction(Contraction aContraction) {
		// update contraction...
		assert(!aContraction.isInProgress());
		assert(aContraction.getId() != -1); // only stored entries may be updated
		
		SQLiteDatabase db = _helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		// update endTime only
		values.put(ContractionTimerDBHelper.CONTRACTION_COL_END, aContraction.getEndTime().getMillis());
		
		// Writes only EndTime; start, note and intensity stay as first inserted.
		db.update(ContractionTimerDBHelper.CONTRACTION_TABLE, values, ContractionTimerDBHelper.CONTRACTION_COL_ID
				  + " = " + aContraction.getId(), null);
		db.close();
	}

	/**
	 * Get Contraction object from Cursor
	 * @param cursor - Cursor object containing DB values to be initialized
	 * @return object
	 */
	private Contraction getContractionFromCursor(Cursor cursor) {	
		// Columns are looked up by name, so the column order of SELECT * does not matter.
		int id = cursor.getInt(cursor.getColumnIndex(ContractionTimerDBHelper.CONTRACTION_COL_ID));
		long startTime = cursor.getLong(cursor.getColumnIndex(ContractionTimerDBHelper.CONTRACTION_COL_START));
		long endTime = cursor.getLong(cursor.getColumnIndex(ContractionTimerDBHelper.CONTRACTION_COL_END));
		String note = cursor.getString(cursor.getColumnIndex(ContractionTimerDBHelper.CONTRACTION_COL_NOTE));
		int intensityNum = cursor.getInt(cursor.getColumnIndex(ContractionTimerDBHelper.CONTRACTION_COL_INTENSITY));
		ContractionIntensity intensity = _contractionIntensityVals[intensityNum];
		
		Contraction aCont = new Contraction(id, startTime, endTime, note, intensity);

		return aCont;
	}
	
	
	
	/**
	 * Get all completed contractions from database, sorted by time
	 * @return List of contractions
	 */
	public List<Contraction> getAllContractions() {		
		List<Contraction> contractions = new ArrayList<Contraction>();
		SQLiteDatabase db = _helper.getReadableDatabase();
		// Excludes in-progress rows and sorts by start time. ContractionTimer's overlap check and
		// position lookups depend on this order.
		String sql = String.format(Locale.US, "SELECT * from %s where %s <> 0 order by %s",  
							ContractionTimerDBHelper.CONTRACTION_TABLE,
							ContractionTimerDBHelper.CONTRACTION_COL_END,
							ContractionTimerDBHelper.CONTRACTION_COL_START);

		Cursor cursor = db.rawQuery(sql, null);

		while(cursor.moveToNext()) {
			contractions.add(getContractionFromCursor(cursor));
		}
		cursor.close();
		
		db.close();
		return contractions;
	}


	/**
	 * Get the current contraction, if any.
	 * @return currently recording Contraction, null if none
	 */
	public Contraction getCurrentContraction() {		
		Contraction currContraction = null;
		SQLiteDatabase db = _helper.getReadableDatabase();
		String sql = String.format(Locale.US, "SELECT * from %s where %s = 0",  
							ContractionTimerDBHelper.CONTRACTION_TABLE, ContractionTimerDBHelper.CONTRACTION_COL_END);
		Cursor cursor = db.rawQuery(sql, null);

		//  get current contraction
		while(cursor.moveToNext()) {
			// If several rows have EndTime 0, the last one returned wins.
			currContraction = getContractionFromCursor(cursor);
		}
		cursor.close();
		
		assert(currContraction != null);

		db.close();
		return currContraction;
	}

	/**
	 * Is there a pending contraction?
	 * @return false, if a contraction exists with no EndTime, true otherwise
	 */
	public boolean isContractionPending() {
		Contraction currContraction = null;
		SQLiteDatabase db = _helper.getReadableDatabase();
		String sql = String.format(Locale.US, "SELECT * from %s where %s = 0",  
							ContractionTimerDBHelper.CONTRACTION_TABLE, ContractionTimerDBHelper.CONTRACTION_COL_END);
		
		Cursor cursor = db.rawQuery(sql, null);

		//  get current contraction
		while(cursor.moveToNext()) {
			currContraction = getContractionFromCursor(cursor);
		}
		cursor.close();
		
		db.close();
		// Any row with EndTime 0 makes this false; with none it is true.
		return currContraction == null;
	}
	
	/**
	 * Delete the specified contraction entry from the database
	 * @param aContraction
	 */
	public void deleteContraction(Contraction aContraction) {
		// Deletes by row ID, so a contraction with ID -1 matches no row.
		deleteContraction(aContraction.getId());
	}
	
	/**
	 * Delete all entries; truncate table
	 */
	public void deleteAllContractions() {
		SQLiteDatabase db = _helper.getWritableDatabase();
					
		String sql = String.format(Locale.US, "DELETE FROM %s", ContractionTimerDBHelper.CONTRACTION_TABLE);
		// Removes rows only. AUTOINCREMENT keeps later IDs from reusing deleted ones.
		db.execSQL(sql);
		
		db.close();
	}
	
	/**
	 * Delete entry from the database
	 * @param aContractionId id of the contraction to delete
	 */
	private void deleteContraction(int aContractionId) {
		SQLiteDatabase db = _helper.getWritableDatabase();
					
		String sql = String.format(Locale.US, "DELETE FROM %s where %s = %s",  
					ContractionTimerDBHelper.CONTRACTION_TABLE, ContractionTimerDBHelper.CONTRACTION_COL_ID, aContractionId);
		
		db.execSQL(sql);
		db.close();
	}
	
}
