/*
 * Single shared front end for kick counting: it tracks the one in-progress session, sends every
 * change through the data source to SQLite, and broadcasts named notifications to registered
 * observers. setContext must run before getInstance returns anything but null. The active session
 * is cached in memory but can be restored from the database row whose end time is 0. Mutating
 * calls persist first and then notify, so observers that query back see stored state.
 */
package com.gardavo.fulltermlib.kickcounter;

import android.content.Context;
import android.util.Log;

import com.gardavo.fulltermlib.util.AppSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;

public class KickCounter {
	private static KickCounter _instance = null;

	private KickCounter(Context context) {
		_dataSource = new KickCounterDataSource(context);
		_observables = new HashMap<String, KickCounterObservable>();
	}

	public static void setContext(Context context) {
		// Every call builds a new instance, dropping the previous one together with its cached
		// session and observers.
		_instance = new KickCounter(context);
	}

	public static KickCounter getInstance() {
		return _instance;
	}

	private KickCountSession _currentSession;

	private KickCounterDataSource _dataSource;

	public static final String ON_ANY_NOTIFICATION = "ON_KICKSESSION_ANY_NOTIFICATION";
	public static final String ON_ACTIVE_KICK_SESSION_STARTED_NOTIFICATION = "ON_ACTIVE_KICK_SESSION_STARTED_NOTIFICATION";
	public static final String ON_ACTIVE_KICK_SESSION_ENDED_NOTIFICATION = "ON_ACTIVE_KICK_SESSION_ENDED_NOTIFICATION";
	public static final String ON_ACTIVE_KICK_SESSION_CANCELLED_NOTIFICATION = "ON_ACTIVE_KICK_SESSION_CANCELLED_NOTIFICATION";
	public static final String ON_ACTIVE_KICK_SESSION_KICK_COUNTED_NOTIFICATION = "ON_ACTIVE_KICK_SESSION_KICK_COUNTED_NOTIFICATION";
	public static final String ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION = "ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION";
	public static final String ON_SESSION_DELETED_NOTIFICATION = "ON_SESSION_DELETED_NOTIFICATION";

	public static final String ON_SESSION_MODIFIED_NOTIFICATION = "ON_SESSION_MODIFIED_NOTIFICATION";
	/**
	 * One observable per notification name, created on the first addObserver for that name.
	 */
	HashMap<String, KickCounterObservable> _observables;

	public void startSession() {
		assert (_currentSession == null);
		_currentSession = KickCountSession.startNewSession();
		// Stores the row at once with end time 0, so the session survives a restart and can be
		// found again by isSessionActive.
		_dataSource.addSession(_currentSession);
		notifyObservers(ON_ACTIVE_KICK_SESSION_STARTED_NOTIFICATION);
	}

	public void endSession() {
		assert (_currentSession != null);
		_currentSession.endSession();
		// Persisted before the field is cleared, so a later isSessionActive cannot reload this
		// session as active.
		_dataSource.completeSession(_currentSession);
		_currentSession = null;
		notifyObservers(ON_ACTIVE_KICK_SESSION_ENDED_NOTIFICATION);
	}

	public boolean isSessionActive() {
		// Restores the active session from the database, e.g. after the process was recreated,
		// with its stored count but no kick list yet.
		if (_currentSession == null && _dataSource.isASessionActive()) {
			_currentSession = _dataSource.getActiveSession();
		}
		return (_currentSession != null);
	}

	public void cancelSession() {
		assert (_currentSession != null);
		// Removes the row and its kicks rather than ending it, so it never shows up in
		// getSessionList.
		_dataSource.deleteSession(_currentSession);
		_currentSession = null;
		notifyObservers(ON_ACTIVE_KICK_SESSION_CANCELLED_NOTIFICATION);

	}

	public void deleteSession(KickCountSession session) {
		_dataSource.deleteSession(session);
		notifyObservers(ON_SESSION_DELETED_NOTIFICATION);
	}

	public boolean hasReachedMaxKickCountThreshold() {
		if (isSessionActive()) {
			int kickCount = _currentSession.getKickCount();
			// Compares the cached count, which countKick keeps in step with the stored kicks.
			if (kickCount >= AppSettings.getInstance()
					.KCMaxKickCountPerSession()) {
				return true;
			}
		}

		return false;
	}

	public boolean hasReachedMaxSessionTimeThreshold() {
		if (isSessionActive()) {
			int elapsedSeconds = currentSessionElapsedSeconds();
			// Extended sessions never reach the time limit.
			if (!_currentSession.isExtended()) {
                int  maxSessionLengthMinutes = AppSettings.getInstance()
                        .KCMaxSessionLengthMinutes();
                Log.d("FullTerm","Session Length in  Minutes : " + maxSessionLengthMinutes);
				// Example: a 60-minute setting gives 3600 seconds; elapsed seconds are truncated,
				// so 3599.9 s does not yet count.
				int maxSessionLengthSeconds = maxSessionLengthMinutes * 60;
				if (elapsedSeconds >= maxSessionLengthSeconds) {
					return true;
				}
			}
		}
		return false;
	}

	public void setCurrentSessionExtended(boolean extendedSessionEnabled) {
		assert isSessionActive();
		_currentSession.setExtendedState(extendedSessionEnabled);
		_dataSource.updateSession(_currentSession);
	}

	public boolean isCurrentSessionExtended() {
		assert isSessionActive();
		return _currentSession.isExtended();
	}

	public List<KickCountSession> getSessionList() {
		return _dataSource.getAllSessions();
	}

	public void countKick() {
		assert _currentSession != null;
		// The data source stores the kick and raises the stored count in one transaction.
		_dataSource.addKick(_currentSession, new DateTime(
				System.currentTimeMillis()));
		// Reloading the list resets the cached count to the number of stored kicks.
		_currentSession.setKickList(_dataSource
				.getKicksForSession(_currentSession));
		notifyObservers(ON_ACTIVE_KICK_SESSION_KICK_COUNTED_NOTIFICATION);
	}

	public List<DateTime> getKicksForSession(KickCountSession session) {

		List<DateTime> kicksForSession = session.getKickList();
		// Reloads when the list length disagrees with the count, e.g. a session read from the
		// database has an empty list but count 5; a count of 0 with an empty list makes no query.
		if ((kicksForSession == null)
				|| (kicksForSession.size() != session.getKickCount())) {
			kicksForSession = _dataSource.getKicksForSession(session);

			session.setKickList(kicksForSession);

		}
		return kicksForSession;
	}

	public int currentSessionKickCount() {
		assert _currentSession != null;
		return _currentSession.getKickCount();
	}

	public DateTime currentSessionStartTime() {
		assert _currentSession != null;
		return _currentSession.getStartTime();

	}

	public int currentSessionElapsedSeconds() {
		assert _currentSession != null;
		return _currentSession.getElapsedTimeSeconds();
	}

	public List<DateTime> currentSessionKickList() {
		assert _currentSession != null;
		// Queried from the database on every call; the session's own list is not consulted.
		return _dataSource.getKicksForSession(_currentSession);
	}

	public void saveUpdatesForSession(KickCountSession session) {
		assert session != null;
		_dataSource.updateSession(session);

	}

	public void deleteCurrentSessionKick(DateTime kickTime) {
		assert _currentSession != null;
		deleteKickForSession(_currentSession, kickTime);
	}

	public void deleteKickForSession(KickCountSession session, DateTime kickTime) {
		_dataSource.deleteKick(session, kickTime);
		notifyObservers(ON_ACTIVE_KICK_SESSION_MODIFIED_NOTIFICATION);

	}

	public void addObserver(String notificationName, Observer observer) {
		KickCounterObservable anObservable = _observables.get(notificationName);
		if (anObservable == null) {
			anObservable = new KickCounterObservable();
			_observables.put(notificationName, anObservable);
		}
		anObservable.addObserver(observer);

	}

	private void notifyObservers(String notificationName) {
		// Skipped when the catch-all constant itself is passed, so its observers are not called
		// twice.
		if (notificationName != ON_ANY_NOTIFICATION) {
			KickCounterObservable anObservable = _observables
					.get(notificationName);
			if (anObservable != null) {
				anObservable.notifyObservers(notificationName);
			}

		}
		// notify listeners of all notifications
		KickCounterObservable anObservable = _observables
				.get(ON_ANY_NOTIFICATION);
		// Runs after the specific group and passes the same notification name, so one observer can
		// tell events apart.
		if (anObservable != null) {
			anObservable.notifyObservers(notificationName);
		}

	}

	public void removeObserver(String notificationName, Observer observer) {
		KickCounterObservable anObservable = _observables.get(notificationName);
		// Names with no observers registered are ignored.
		if (anObservable != null) {
			anObservable.deleteObserver(observer);

		}

	}

	public KickCountSession getSessionById(int sessionID) {
		return _dataSource.getSessionById(sessionID);

	}

}
