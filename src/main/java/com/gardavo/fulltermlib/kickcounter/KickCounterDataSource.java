/*
 * Reads and writes kick sessions and kick times in SQLite through the helper's tables. Every
 * public method opens its own database handle and closes it in a finally block, so no connection
 * is held between calls. Sessions are matched by numeric id, which addSession assigns from the
 * insert; changes that touch both tables, such as deleting a session or adding and removing a
 * kick, run in one transaction. Finished and active sessions are told apart only by whether the
 * end time column is 0.
 */
package com.gardavo.fulltermlib.kickcounter;

import static com.gardavo.fulltermlib.kickcounter.KickCounterDBHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class KickCounterDataSource {

	private KickCounterDBHelper _helper;

	public KickCounterDataSource(Context context) {
		_helper = new KickCounterDBHelper(context);
	}

	public void addSession(KickCountSession session) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		try {
			ContentValues contentValuesSession = new ContentValues();
			contentValuesSession
					.put(KICKSESSION_COL_START, session.getStartTime()
							.getMillis());
			contentValuesSession.put(KICKSESSION_COL_GUID, session.getGuid());
			contentValuesSession.put(KICKSESSION_COL_ISEXTENDED,
					session.isExtended());

			contentValuesSession.put(KICKSESSION_COL_NOTE, session.getNote());
			contentValuesSession.put(KICKSESSION_COL_KICKCOUNT,
					session.getKickCount());
			if (!session.IsInProgress()) {
				contentValuesSession.put(KICKSESSION_COL_END, session
						.getEndTime().getMillis());
			} else {
				// 0 is the in-progress marker that getActiveSession and getAllSessions filter on.
				contentValuesSession.put(KICKSESSION_COL_END, 0);
			}
			// SQLite insert returns the new row id, or -1 on failure, which leaves the session id
			// at -1.
			int sessionID = (int) db.insert(KICKSESSION_TABLE, null,
					contentValuesSession);
			session.setId(sessionID);

		} finally {
			if ((db != null) && db.isOpen()) {
				db.close();
			}
		}

	}

	public void completeSession(KickCountSession activeSession) {
		assert (!activeSession.IsInProgress());
		assert (activeSession.getId() != -1);
		SQLiteDatabase db = _helper.getWritableDatabase();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(KICKSESSION_COL_END, activeSession.getEndTime()
					.getMillis());
			// Only the end time is written; the other columns keep their stored values.
			db.update(KICKSESSION_TABLE, contentValues, KICKSESSION_COL_ID
					+ " = " + activeSession.getId(), null);
		} finally {
			db.close();
		}

	}

	public void updateSession(KickCountSession session) {
		assert (session.getId() != -1);
		SQLiteDatabase db = _helper.getWritableDatabase();
		try {
			updateSessionForDB(db, session);
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites every column of the row whose id matches and returns how many rows changed,
	 * expected to be exactly one.
	 */
	private int updateSessionForDB(SQLiteDatabase db, KickCountSession session) {
		ContentValues contentValuesSession = new ContentValues();
		contentValuesSession.put(KICKSESSION_COL_START, session.getStartTime()
				.getMillis());
		contentValuesSession.put(KICKSESSION_COL_END, session.getEndTime()
				.getMillis());
		contentValuesSession.put(KICKSESSION_COL_ISEXTENDED,
				session.isExtended());
		contentValuesSession.put(KICKSESSION_COL_GUID, session.getGuid());
		contentValuesSession.put(KICKSESSION_COL_NOTE, session.getNote());
		contentValuesSession.put(KICKSESSION_COL_KICKCOUNT,
				session.getKickCount());

		int affectedRows = db.update(KICKSESSION_TABLE, contentValuesSession,
				String.format(Locale.US, "%s = %s", KICKSESSION_COL_ID,
						session.getId()), null);
		assert (affectedRows == 1);
		return affectedRows;

	}

	private void deleteAllKicksForSessionForDB(SQLiteDatabase db,
			KickCountSession session) {
		// delete all kicks
		db.delete(KICKCOUNT_TABLE, String.format(Locale.US, "%s = %s",
				KICKCOUNT_COL_SESSIONID, session.getId()), null);

	}

	public void deleteSession(KickCountSession session) {
		assert (session.getId() != -1);
		SQLiteDatabase db = _helper.getWritableDatabase();
		// The kick and session deletes succeed or fail together; without setTransactionSuccessful,
		// endTransaction rolls both back.
		db.beginTransaction();
		try {

			// Kicks go first so none remain pointing at a deleted session id.
			deleteAllKicksForSessionForDB(db, session);

			// delete session
			int rowsAffected = db.delete(KICKSESSION_TABLE, String.format(
					Locale.US, "%s = %s", KICKSESSION_COL_ID, session.getId()),
					null);
			assert (rowsAffected == 1);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();

			db.close();

		}
	}

	public List<KickCountSession> getAllSessions() {
		List<KickCountSession> allSessions = new ArrayList<KickCountSession>();
		SQLiteDatabase db = _helper.getReadableDatabase();
		try {
			// "<> 0" keeps only finished sessions, oldest start first; the active session is never
			// listed.
			String query = String
					.format(Locale.US, "SELECT * from %s where %s <> 0 order by %s",
							KICKSESSION_TABLE, KICKSESSION_COL_END,
							KICKSESSION_COL_START);
			Cursor cursor = db.rawQuery(query, null);
			while (cursor.moveToNext()) {
				KickCountSession aSession = getKickCountSessionFromCursor(cursor);

				allSessions.add(aSession);

			}
			cursor.close();

		} finally {
			db.close();
		}

		return allSessions;
	}

	/**
	 * Builds a session from the current cursor row by column name; its kick list stays empty, so
	 * the counter's getKicksForSession loads it when the stored count is nonzero.
	 */
	private KickCountSession getKickCountSessionFromCursor(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex(KICKSESSION_COL_ID));
		String guid = cursor.getString(cursor.getColumnIndex(KICKSESSION_COL_GUID));
		long startTimeMillis = cursor.getLong(cursor
				.getColumnIndex(KICKSESSION_COL_START));
		long endTimeMillis = cursor.getLong(cursor
				.getColumnIndex(KICKSESSION_COL_END));
		String note = cursor
				.getString(cursor.getColumnIndex(KICKSESSION_COL_NOTE));
		int kickCount = cursor.getInt(cursor
				.getColumnIndex(KICKSESSION_COL_KICKCOUNT));
		boolean isExtended = (cursor.getInt(cursor
				.getColumnIndex(KICKSESSION_COL_ISEXTENDED)) != 0);

		KickCountSession aSession = new KickCountSession(id, guid,
				startTimeMillis, endTimeMillis, note, kickCount, isExtended);
		return aSession;
	}

	public boolean isASessionActive() {
		// Runs the full active-session query, so a caller that then fetches the session queries
		// twice.
		return getActiveSession() != null;
	}

	public KickCountSession getActiveSession() {
		KickCountSession activeSession = null;
		SQLiteDatabase db = _helper.getReadableDatabase();
		try {
			String query = String
					.format(Locale.US, "SELECT * from %s where %s = 0 order by %s",
							KICKSESSION_TABLE, KICKSESSION_COL_END,
							KICKSESSION_COL_END);
			Cursor cursor = db.rawQuery(query, null);
			int counter = 0;
			// If several rows match, the last one read is returned.
			while (cursor.moveToNext()) {
				counter++;
				activeSession = getKickCountSessionFromCursor(cursor);

			}
			cursor.close();

			assert (counter <= 1);

		} finally {
			db.close();
		}

		return activeSession;

	}

	public void addKick(KickCountSession session, DateTime kickTime) {
		SQLiteDatabase db = _helper.getWritableDatabase();

		ContentValues kickValues = new ContentValues();
		kickValues.put(KICKCOUNT_COL_SESSIONID, session.getId());
		kickValues.put(KICKCOUNT_COL_TIME, kickTime.getMillis());
		// Insert and count update share a transaction: if either throws, setTransactionSuccessful
		// is skipped and the rollback undoes both, and the exception is not passed on.
		db.beginTransaction();
		try {
			db.insert(KICKCOUNT_TABLE, null, kickValues);
			// The new count is built from the in-memory count, so that count must be current
			// before the call.
			int newKickCount = session.getKickCount() + 1;

			session.setKickCount(newKickCount);
			updateSessionForDB(db, session);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// do nothing
		} finally {
			db.endTransaction();

			db.close();
		}

	}

	public void deleteKick(KickCountSession session, DateTime kickTime) {
		SQLiteDatabase db = _helper.getWritableDatabase();

		db.beginTransaction();
		try {
			// Matches the kick by session id and the exact stored millisecond, so the DateTime
			// must carry the same value getKicksForSession returned.
			String deleteQuery = String
					.format(Locale.US, "DELETE FROM %s WHERE %s = %s AND %s = %s",
							KICKCOUNT_TABLE, KICKCOUNT_COL_SESSIONID,
							session.getId(), KICKCOUNT_COL_TIME,
							kickTime.getMillis());

			db.execSQL(deleteQuery);
			// The count drops by one and is written in the same transaction as the delete.
			int newKickCount = session.getKickCount() - 1;
			session.setKickCount(newKickCount);
			updateSessionForDB(db, session);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// do nothing
		} finally {
			db.endTransaction();

			db.close();
		}

	}

	public List<DateTime> getKicksForSession(KickCountSession session) {
		SQLiteDatabase db = _helper.getReadableDatabase();
		try {

			String query = String.format(Locale.US,
					"SELECT * from %s WHERE %s = %s", KICKCOUNT_TABLE,
					KICKCOUNT_COL_SESSIONID, session.getId());
			Cursor cursor = db.rawQuery(query, null);
			List<DateTime> allKicksForSession = new ArrayList<DateTime>();
			while (cursor.moveToNext()) {

				long timeMillis = cursor.getLong(cursor
						.getColumnIndex(KICKCOUNT_COL_TIME));
				DateTime time = new DateTime(timeMillis);
				allKicksForSession.add(time);
			}
			cursor.close();
			// Returns a new list on each call, empty when the session has no kicks.
			return allKicksForSession;
		} finally {
			db.close();
		}
	}

	public KickCountSession getSessionById(int sessionID) {
		KickCountSession aSession = null;
		SQLiteDatabase db = _helper.getReadableDatabase();
		try {

			String query = String.format(Locale.US,
					"SELECT * from %s WHERE %s = %s", KICKSESSION_TABLE,
					KICKSESSION_COL_ID, sessionID);
			Cursor cursor = db.rawQuery(query, null);
			List<KickCountSession> allSessionsForId = new ArrayList<KickCountSession>();
			while (cursor.moveToNext()) {
				aSession = getKickCountSessionFromCursor(cursor);
				allSessionsForId.add(aSession);
			}
			cursor.close();

			// Zero matches, such as an unsaved id of -1, give null rather than an exception.
			if (allSessionsForId.size() != 1) {
				// should get one and only one session object for get call
				return null;
			}
			aSession = allSessionsForId.get(0);
			return aSession;
		} finally {
			db.close();
		}
	}

}
