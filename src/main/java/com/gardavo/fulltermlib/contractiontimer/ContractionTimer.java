/*
 * Keeps the app-wide record of contractions: a list of completed ones, reloaded from the
 * SQLite-backed data source after every change, plus the one being recorded, if any. setContext
 * must run before getInstance returns anything but null. Each mutating method writes through the
 * data source first, then reloads the list, then notifies observers registered under that
 * notification name and under ON_ANY_NOTIFICATION. The statistics methods read the list in
 * start-time order and filter by a Period counted back from now.
 */
package com.gardavo.fulltermlib.contractiontimer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observer;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class ContractionTimer {
	public static final String ON_CONTRACTION_STARTED_NOTIFICATION = "ON_CONTRACTION_STARTED_NOTIFICATION";
	public static final String ON_CONTRACTION_STOPPED_NOTIFICATION = "ON_CONTRACTION_STOPPED_NOTIFICATION";
	public static final String ON_CONTRACTION_ADDED_NOTIFICATION = "ON_CONTRACTION_ADDED_NOTIFICATION";
	public static final String ON_CONTRACTION_MODIFIED_NOTIFICATION = "ON_CONTRACTION_MODIFIED_NOTIFICATION";
	public static final String ON_CONTRACTION_DELETED_NOTIFICATION = "ON_CONTRACTION_DELETED_NOTIFICATION";
	public static final String ON_ANY_NOTIFICATION = "ON_ANY_NOTIFICATION";

	/**
	 * Null until setContext runs; each call builds a fresh instance from the database, and
	 * observers registered on the old instance stay behind with it.
	 */
	private static ContractionTimer _instance;
	
	private ContractionTimerDataSource _dataSource;
	private Contraction _currentContraction = null;
	/**
	 * Holds completed contractions only, ordered by start time, and is replaced wholesale on each
	 * reload.
	 */
	private List<Contraction> _contractionList = new ArrayList<Contraction>();
	
	/**
	 * One Observable per notification name, created lazily by addObserver.
	 */
	HashMap<String, ContractionTimerObservable> _observables;

	// private for initialization; class implements a singleton
	private ContractionTimer(Context aContext) {
		_dataSource = new ContractionTimerDataSource(aContext);
		// Completed contractions are loaded into the list. A row still running (end time 0), left
		// by an earlier run of the app, becomes the current contraction again; with none it stays null.
		_contractionList = _dataSource.getAllContractions();
		_currentContraction = _dataSource.getCurrentContraction();
		_observables = new HashMap<>();
	}
	
	public static void setContext(Context aContext) {
		_instance = new ContractionTimer(aContext);
	}

	public static ContractionTimer getInstance() {
		return _instance;
	}
	
	public boolean isCurrentlyContracting() {
		return (_currentContraction != null);
	}
	
	/**
	 * Returns false and stores nothing when the entry fails isValidContractionEntry. Otherwise it
	 * stores the entry, reloads so the entry lands in its start-time position, and notifies ADDED.
	 * The duration is in seconds.
	 */
	public boolean addNewContraction(DateTime startTime, int duration) {
		boolean result = false;
		if ( !isValidContractionEntry(startTime, duration)) {
			result = false;
		} else {
			// This is a valid contraction entry; i.e. it does not overlap an
			// existing contraction
			
			Contraction newContraction = Contraction.Create(startTime, duration);
			_dataSource.addContraction(newContraction);
			
			reloadContractionData();

			// notify observers
			notifyObservers(ContractionTimer.ON_CONTRACTION_ADDED_NOTIFICATION);
			
			result = true;
		}

		return result;
	}
	
	/**
	 * Rejects entries that end after now, any entry while a recording runs, and any entry that
	 * overlaps a neighbour. Example with millisecond ranges 100–200 and 500–600: start 300, end
	 * 400 gives idx 1; the previous end, 200, is not after 300, and 400 < 500, so the result is
	 * true. Start 150 fails because the previous end, 200, is after it.
	 */
	private boolean isValidContractionEntry(DateTime startTime, int duration) {
		boolean result = false;
		long startTimeMillis = startTime.getMillis();
		long endTimeMillis = startTime.plusSeconds(duration).getMillis();
		long currTimeMillis = System.currentTimeMillis(); 

		// is contraction in the future ? 
		if (currTimeMillis < startTimeMillis || currTimeMillis < endTimeMillis) {
			result = false;
		}

		// is a recording in progress?
		else if (this.isCurrentlyContracting()) {
			result = false;
		}
		
		// does contraction fit into global contraction sequence?
		else {
			// idx ends as the count of contractions starting at or before the new start, which is
			// the insertion point.
			int idx = 0;
			for (Contraction aContraction : _contractionList) {
				if (aContraction.getStartTimeMillis() > startTimeMillis) {
					break;
				}
				idx++;
			}
			
			// check if the previous one ends before this one starts
			if (idx > 0) {
				Contraction prevContraction = _contractionList.get(idx-1);
				if (prevContraction.getEndTimeMillis() > startTimeMillis) {
					return false;
				}
			}
			
			// check if it ends before the next one starts
			result = ((_contractionList.size() == idx) || (endTimeMillis < _contractionList.get(idx).getStartTimeMillis()));
		}

		return result;
	}
	
	/**
	 * The running contraction is stored at once with end time 0, so it survives a restart and the
	 * constructor picks it up; it stays out of _contractionList until stopped.
	 */
	public void startRecordingContraction() {
		assert(_currentContraction == null);
		
		_currentContraction = Contraction.startContraction();
		_dataSource.addContraction(_currentContraction);

		// notify observers
		notifyObservers(ContractionTimer.ON_CONTRACTION_STARTED_NOTIFICATION);
	}
	
	/**
	 * The end time is set before completeContraction writes it, and the reload afterwards brings
	 * the now-completed row into the list.
	 */
	public void stopRecordingContraction() {
		assert(_currentContraction != null);
		_currentContraction.endContraction();
		_dataSource.completeContraction(_currentContraction);
		_currentContraction = null;
		
		reloadContractionData();

		// notify observers
		notifyObservers(ContractionTimer.ON_CONTRACTION_STOPPED_NOTIFICATION);
	}
	
	public void updateContraction(Contraction aContraction) {
		assert(aContraction != null);
		
		_dataSource.updateContraction(aContraction);
		reloadContractionData();
		
		// notify observers
		notifyObservers(ContractionTimer.ON_CONTRACTION_MODIFIED_NOTIFICATION);
	}
	
	/**
	 * Removes the contraction with the latest start time; with an empty list it still reloads and
	 * notifies DELETED.
	 */
	public void deleteLastContraction() {
		if (_contractionList.size()> 0)
			_dataSource.deleteContraction(_contractionList.get(_contractionList.size()-1));

		reloadContractionData();
		
		// notify observers
		notifyObservers(ContractionTimer.ON_CONTRACTION_DELETED_NOTIFICATION);
	}
	
	public void deleteContraction(int aContractionIndex) {
		_dataSource.deleteContraction(getContractionAtPosition(aContractionIndex));

		reloadContractionData();
		
		// notify observers
		notifyObservers(ContractionTimer.ON_CONTRACTION_DELETED_NOTIFICATION);
	}	
	
	/**
	 * Any running recording is stopped first, which fires STOPPED, so observers then see both
	 * STOPPED and DELETED.
	 */
	public void deleteAllContractions() {
		if (isCurrentlyContracting())
			stopRecordingContraction();
		_dataSource.deleteAllContractions();

		// reload data
		reloadContractionData();
		
		// notify observers
		this.notifyObservers(ContractionTimer.ON_CONTRACTION_DELETED_NOTIFICATION);
	}
	
	public List<Contraction> getAllContractions() {
		return new ArrayList<Contraction>(_contractionList);
	}
	
	public int getLastContractionIndex() {
		return (_contractionList.size() - 1); 
	}
	
	public Contraction getLastContraction() {
		Contraction aContraction = null;
		
		if (_contractionList.size() > 0) {
			aContraction = _contractionList.get(_contractionList.size()-1); 
		}
		
		return aContraction;
	}

	/**
	 * Maps a position to the opposite end of the list; with 5 contractions, position 0 becomes 4.
	 */
	public int getReversePositionIndex(int position) {
		ContractionTimer ctimer = ContractionTimer.getInstance();
		return ctimer.contractionCount() - position - 1;
	}
	
	/**
	 * Spacing runs from start to start in whole seconds; position 0 has no predecessor and yields
	 * 0.
	 */
	public int getSpacingAtPosition(int position) {
		int result = 0;
		
		if (position == 0) {
			result = 0;
		} else {
			Contraction curContraction = _contractionList.get(position);
			Contraction prevContraction = _contractionList.get(position - 1);
			result = (int)((curContraction.getStartTimeMillis() - prevContraction.getStartTimeMillis())/1000);
		}
		
		return result;
	}
	
	public Contraction getContractionAtPosition(int position) {
		assert(position < _contractionList.size());
		return _contractionList.get(position);
	}
	
	public int getLastContractionDuration() {
		assert(this.contractionCount() > 0);
		Contraction aContraction = _contractionList.get(_contractionList.size() - 1);
		return aContraction.getDurationSeconds();
	}
	
	/**
	 * Start-to-start spacing of the last two contractions in seconds, or 0 when there are fewer
	 * than two.
	 */
	public int getLastContractionFrequency() {
		assert(this.contractionCount() > 0);
		int result = 0;
		
		if (this.contractionCount() > 1) {
			Contraction last = getLastContraction();
			Contraction prevToLast = _contractionList.get(_contractionList.size()-2);
			result = (int)((last.getStartTimeMillis() - prevToLast.getStartTimeMillis()) / 1000); 
		}

		return result; 
	}
	
	/**
	 * The cutoff is now minus the period's length measured from the epoch, so a one-hour Period
	 * subtracts 3,600,000 ms. Contractions starting at or after the cutoff are averaged in
	 * truncated seconds, and the result is 0 when none qualify.
	 */
	public int getAverageContractionDuration(Period period) {
		long duration = 0, cutoff = System.currentTimeMillis() - period.toDurationFrom(new DateTime(0)).getMillis();
		int countedContractions = 0;
		
		for (Contraction aCont : _contractionList) {
			if (cutoff <= aCont.getStartTimeMillis()) {
				duration += aCont.getDurationMillis();
				countedContractions++;
			}
		}

		return (countedContractions == 0) ? 0 : (int)((duration / 1000) / countedContractions);
	}
	 
	public int getContractionCount(Period period) {
		int count = 0;
		long cutoff = System.currentTimeMillis() - period.toDurationFrom(new DateTime(0)).getMillis();
		 
		for (Contraction aCont : _contractionList) {
			if (cutoff <= aCont.getStartTimeMillis()) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Adds a start-to-start gap for each qualifying contraction after the first; the first one
	 * contributes none, even if an earlier contraction exists. With three contractions 10 and 14
	 * minutes apart, the sum is 1440 s and the result is 720. With two contractions the single gap
	 * is returned, and with fewer the result is 0.
	 */
	public int getAverageContractionFrequency(Period period) {
		long durationSum = 0, count = 0;
		long cutoff = System.currentTimeMillis() - period.toDurationFrom(new DateTime(0)).getMillis();
		int result = 0;
		
		for(Contraction aCont : _contractionList) {
			// does the contraction start within the period?
			if (cutoff <= aCont.getStartTimeMillis()) {
				if (count > 0) {
					// get spacing from prev contraction
					int currObjIndex = _contractionList.indexOf(aCont);
					Contraction aPrevCont = _contractionList.get(currObjIndex-1);
					long freq = aCont.getStartTimeMillis() - aPrevCont.getStartTimeMillis();
					durationSum += freq;						
				}
				
				count++;
			}
		}
		
		if (count > 2) {
			result = (int)((durationSum/1000)/(count-1));
		} else {
			result = (int)(durationSum/1000); 
		}
		
		return result;
	}

	public int contractionCount() {
		return _contractionList.size();
	}

	public Contraction getCurrentContraction() {
		assert(_currentContraction != null);
		return _currentContraction; 
	}
	
	/**
	 * Only completed rows come back, so the running contraction never appears in the list.
	 */
	private void reloadContractionData() {
		_contractionList = _dataSource.getAllContractions();
	}
	
	//-----------------------------------------
	//		Observers
	//-----------------------------------------
	public void addObserver(String aNotification, Observer anObserver) {
		// get or create observable
		ContractionTimerObservable anObservable = _observables.get(aNotification);
		if (anObservable == null) {
			anObservable = new ContractionTimerObservable();
			_observables.put(aNotification, anObservable);
		}
		// add observer 
		anObservable.addObserver(anObserver); 
	}
	
	/**
	 * Does nothing when no observer was ever registered under that name.
	 */
	public void removeObserver(String aNotification, Observer anObserver) {
		// get observable
		ContractionTimerObservable anObservable = _observables.get(aNotification);
		if (anObservable != null) {
			// remove this observer
			anObservable.deleteObserver(anObserver);
		}
	}
	
	/**
	 * Fires the specific observable, then the ON_ANY one with the same name as argument, so an
	 * observer registered under both is called twice.
	 */
	private void notifyObservers(String aNotification) {
		// fire notification of specific type
		if (aNotification != ContractionTimer.ON_ANY_NOTIFICATION) {
			ContractionTimerObservable anObservable = _observables.get(aNotification);
			if (anObservable != null) {
				anObservable.notifyObservers(aNotification);
			}
		}

		// fire notification for listeners of generic change
		ContractionTimerObservable anObservable = _observables.get(ContractionTimer.ON_ANY_NOTIFICATION);
		if (anObservable != null) {
			anObservable.notifyObservers(aNotification);
		}
	}
	
}
