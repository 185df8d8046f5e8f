/*
 * Application subclass that, as the process starts, hands the application context to
 * ContractionTimer, KickCounter and AppSettings so those shared classes hold a context that
 * outlives any single activity.
 */
package com.gardavo.fullterm;

import android.support.multidex.MultiDexApplication;

import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.util.AppSettings;

/**
 * Subclassed Application to initialize various context for classes like ContractionTimer, KickCounter etc
 */

public class FullTermApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ContractionTimer.setContext(getApplicationContext());
        KickCounter.setContext(getApplicationContext());
        AppSettings.setContext(getApplicationContext());
    }
}
