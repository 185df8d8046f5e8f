package com.gardavo.fulltermlib.contractiontimer;

import android.util.Log;

import org.joda.time.DateTime;

/**
 * Holds one contraction's start and end as Unix milliseconds. An end time of 0 marks a contraction
 * still being recorded, and an ID of -1 marks one not yet stored.
 */
public class Contraction {
	private int _id = -1;
	private long _startTime = 0;
	private long _endTime = 0;
	private String _note;
	private ContractionIntensity _intensity;
	
	/**
	 * Deserialize an Contraction object from a Database Item.
	 * @param id DB entry ID
	 * @param startTime start of contraction in Unix Milliseconds
	 * @param endTime end of contraction in Unix Milliseconds
	 * @param note user-supplied note
	 * @param intensity Intensity of contraction
	 */
	public Contraction(int id, long startTime, long endTime, String note, ContractionIntensity intensity) {
		_id = id;
		_startTime = startTime;
		_endTime = endTime;
		_note = note;
		_intensity = intensity;
	}
	
	/**
	 * Private constructor for contractions. Create and start a new contraction
	 * @param startTime Unix time in milliseconds
	 */
	private Contraction(long startTime) {
		// _endTime stays 0 and _id stays -1, so the new object reports isInProgress() and accepts
		// one setId() call.
		_startTime = startTime;
		_note = "";
		_intensity = ContractionIntensity.Unknown; 
	}
	
	/**
	 * Create a new contraction and start recording.
	 * @return Contraction object in started state.
	 */
	public static Contraction startContraction() {
		Contraction newContraction = new Contraction(System.currentTimeMillis());
		return newContraction;
	}
	
	/**
	 * Create a new contraction object
	 * @param startTime Start date/time in DateTime object
	 * @param durationInSeconds Duration of contraction in seconds.
	 * @return Contraction Object
	 */
	public static Contraction Create(DateTime startTime, int durationInSeconds) {
		Contraction newContraction = new Contraction(startTime.getMillis());
		// The end is derived from the start; a start at 10:00:00 with 45 seconds gives 10:00:45.
		newContraction._endTime = startTime.plusSeconds(durationInSeconds).getMillis();
		return newContraction;
	}
	
	/**
	 * Stop recording a contraction, and set end time to the present time.
	 */
	public void endContraction() {
		_endTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns whether contraction is in progress 
	 * @return true if in progress, false for completed.
	 */
	public boolean isInProgress() {
		// Relies on 0 never being a real end time; the database uses the same 0 to find
		// in-progress rows.
		return (_endTime == 0);
	}

	/** 
	 * Modify contraction ID 
	 * @param id new ID. Can only be set if not already set (i.e. still -1)
	 */
	public void setId(int id) {
		// The ID can be written once. Later calls are ignored, so a stored row's ID is not
		// overwritten.
		if (_id == -1) {
			_id = id;
		}
	}
	
	/**
	 * Get Contraction ID
	 * @return DB ID
	 */
	public int getId() {
		return _id;
	}

	/**
	 * Get startTime in DateTime format. Use for user-visible date functions.
	 * @return DateTime with contractions' start time.
	 */
	public DateTime getStartTime() {
		return new DateTime(_startTime);
	}
	
	/**
	 * Get endTime in DateTime format. Use for user-visible date functions.
	 * Do not use for contractions that are in progress. Must check isInProgress().
	 * @return DateTime with contraction's end time.
	 */
	public DateTime getEndTime() {
		assert(!isInProgress());
		return new DateTime(_endTime);
	}
	
	public long getStartTimeMillis() {
		return _startTime;
	}
	
	public long getEndTimeMillis() {
		return _endTime;
	}

	public void setStartTimeMillis(long val) {
		assert(val < _endTime);
		// Equal values are refused as well; start must be strictly before end.
		if (val < _endTime) {
			_startTime = val;
		} else {
			Log.d("FullTerm", "Refusing to set startTime to after the endTime");			
		}
	}
	
	public void setEndTimeMillis(long val) {
		assert(val > _startTime);
		// Equal values are refused; end must be strictly after start.
		if (val > _startTime) {
			_endTime = val;
		} else {
			Log.d("FullTerm", "Refusing to set EndTime to before the StartTime");
		}
	}

	public long getDurationMillis() {
		// For an in-progress contraction the duration keeps growing with the clock.
		return (isInProgress()) ? ( System.currentTimeMillis() - _startTime ) : (_endTime - _startTime);
	}
	
	public int getDurationSeconds() {
		// Integer division truncates, so 45999 ms gives 45 seconds.
		return (int)(getDurationMillis() / 1000);
	}
	
	public String getNote() {
		return _note;
	}
	
	public void setNote(String note) {
		_note = note;
	}

	public ContractionIntensity getIntensity() {
		return _intensity;
	}
	
	public void setIntensity(ContractionIntensity intensity) {
		_intensity = intensity;
	}
	
}
