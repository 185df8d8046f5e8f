/*
 * Holds one kick-counting session: its start and end times in epoch milliseconds, database id and
 * GUID, note, extended flag, and kick times with a cached count. An end time of 0 marks a session
 * still in progress, and the data source relies on the same marker when querying.
 */
package com.gardavo.fulltermlib.kickcounter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class KickCountSession {
	/**
	 * -1 means the session has not been stored yet; setId only accepts the first id it is given.
	 */
	private int _id = -1;
	private String _guid = "";
	private boolean _isExtended;
	private long _startTime = 0;
	private long _endTime = 0;
	/**
	 * Kept separately so sessions read from the database report their stored count before any kick
	 * list is loaded.
	 */
	private int _kickCountCache;
	private String _note;
	private List<DateTime> _kickList = new ArrayList<DateTime>();

	public KickCountSession(int id, String guid, long startTimeMillis,
			long endTimeMillis, String note, int kickCount, boolean isExtended) {
		_id = id;
		_guid = guid;
		_startTime = startTimeMillis;
		_endTime = endTimeMillis;
		_note = note;
		_kickCountCache = kickCount;
		_isExtended = isExtended;
	}

	public KickCountSession(long startTime) {
		_startTime = startTime;
		_note = "";
		_isExtended = false;
	}

	public static KickCountSession startNewSession() {
		KickCountSession aSession = new KickCountSession(
				System.currentTimeMillis());
		// Only sessions created here get a random GUID; the plain start-time constructor leaves it
		// empty.
		aSession._guid = UUID.randomUUID().toString();
		return aSession;
	}

	public void endSession() {
		_endTime = System.currentTimeMillis();
	}

	public boolean IsInProgress() {
		return _endTime == 0;
	}

	public void setId(int id) {
		if (_id == -1) {
			_id = id;
		}

	}

	public int getId() {
		return _id;
	}

	public DateTime getStartTime() {
		return new DateTime(_startTime);
	}

	public DateTime getEndTime() {
		assert !IsInProgress();
		return new DateTime(_endTime);
	}

	public long getElapsedTimeMillis() {
		return IsInProgress() ? System.currentTimeMillis() - _startTime
				: _endTime - _startTime;
	}

	public int getElapsedTimeSeconds() {
		// Truncates toward zero, so 1999 ms reports 1 second.
		return (int) (getElapsedTimeMillis() / 1000);
	}

	public String getNote() {
		return _note;
	}

	public void setNote(String note) {
		_note = note;
	}

	public List<DateTime> getKickList() {
		// Returns a copy, so callers cannot change the session's own list.
		return new ArrayList<DateTime>(_kickList);
	}

	public int getKickCount() {
		return _kickCountCache;

	}

	public void setKickCount(int count) {
		_kickCountCache = count;
	}

	public String getGuid() {
		return _guid;
	}

	public void setExtendedState(boolean isExtended) {
		_isExtended = isExtended;
	}

	public boolean isExtended() {
		return _isExtended;
	}

	public void setKickList(List<DateTime> kicksForSession) {
		_kickList = kicksForSession;
		// The cached count follows the list size, replacing any count set before.
		_kickCountCache = _kickList.size();
	}

}
