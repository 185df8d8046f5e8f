/*
 * Calls setChanged before each broadcast, so every notifyObservers call reaches the registered
 * observers.
 */
package com.gardavo.fulltermlib.contractiontimer;

import java.util.Observable;

public class ContractionTimerObservable extends Observable {
	public void notifyObservers(String aNotification) {
		setChanged();
		super.notifyObservers(aNotification);
	}
}
