/*
 * Reads user preferences from the app's default SharedPreferences through one shared instance that
 * setContext creates and getInstance hands out. setContext must run before any caller uses
 * getInstance, which otherwise returns null. Each getter reads the preferences again on every
 * call, so changes show up at once. Numeric settings are stored as strings and parsed with
 * Integer.parseInt, and a stored zero falls back to the getter's default.
 */
package com.gardavo.fulltermlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings
{
	private Context _context;
	private static AppSettings _instance = null;
	
	public AppSettings(Context context)
	{
		_context = context;
	}
	
	/**
	 * Replaces any earlier shared instance, so later getInstance calls see only the newest
	 * context.
	 */
	public static void setContext(Context context)
	{
		_instance = new AppSettings(context);
	}
	
	static public AppSettings getInstance()
	{
		return _instance;		
	}
	
	public int getCustomSummaryDurationInMinutesForContractions()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		// The list preference stores hours as text, and a non-numeric value makes parseInt throw
		// NumberFormatException. With "3" the result is 180 minutes, while "0" is treated like the
		// default 6, giving 360.
		int numHours = Integer.parseInt(prefs.getString("customHoursSummaryList", "6"));
		if (numHours == 0)
		{
			numHours = 6;
		}
		return numHours * 60;
	}
	
	public boolean shouldPromptForContractionIntensity()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("promptForIntensitySwitch", false);
	}
	
	public boolean showContractionsInReverseOrder()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("reverseContractionOrderCheckBox", true);
	}
	
	public boolean useDarkTheme()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("useDarkTheme", false);
	}
	
	public int KCMaxKickCountPerSession()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		int maxKicks = Integer.parseInt(prefs.getString("KCMaxKickCount", "10"));
		if (maxKicks == 0)
		{
			maxKicks = 10;
		}
			
		return maxKicks;
	}
	
	public int KCMaxSessionLengthMinutes()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		int maxSessionLen = Integer.parseInt(prefs.getString("KCMaxSessionTime", "120"));
		if (maxSessionLen == 0)
		{
			maxSessionLen = 120;
		}
		
		return maxSessionLen;
	}
	
	public boolean IsKCRemindersEnabled()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("enableKCReminderNotifications", false);
	}
	
	public boolean IsKCReminderSoundEnabled()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		return prefs.getBoolean("enableKCReminderSoundNotification", false);
	}
	
	public int KCReminderHour()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		int hour = Integer.parseInt(prefs.getString("dailyKCReminderTime", "19"));
		// A stored "0" becomes 19 just as a missing value does, so this getter never returns 0.
		if (hour == 0)
		{
			hour = 19;
		}
		
		return hour;
	}
}
