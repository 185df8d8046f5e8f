/*
 * Marks itself changed before each broadcast, so every notify call reaches observers.
 */
package com.gardavo.fulltermlib.kickcounter;

import java.util.Observable;

public class KickCounterObservable extends Observable {

	public void notifyObservers(String notificationName) {
		setChanged();
		super.notifyObservers(notificationName);
	}
}
