/*
 * Turns second counts and Joda DateTime values into display strings, using a counter form for
 * durations and fixed patterns for date, time and date-time text.
 */
package com.gardavo.fulltermlib.util;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormatHelper 
{
	public static final String DEBUG_TAG = "FULL_TERM";
	
	/**
	 * Minutes and seconds are split first, then hours are taken from the minutes. For example, 125
	 * gives "02:05", and 3725 gives 62 minutes, 1 hour and "01:02:05". The hour field appears only
	 * from 3600 seconds on.
	 */
	public static String GetCounterString(int durationInSecs)
	{
		int mins = durationInSecs / 60;
		int secs = durationInSecs % 60;
		
		int hrs = mins / 60;

		if (hrs == 0)
		{
			return String.format("%02d:%02d", mins, secs);
		}
		else
		{
			return String.format("%02d:%02d:%02d", hrs, mins % 60, secs);  
		}	   	
    }
	
	public static String getDateTimeString(DateTime aTime)
	{
		// "hh" is the 12-hour clock, paired with the "a" AM/PM marker.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd hh:mm:ss a");
		return fmt.print(aTime);
	}	
	
	public static String getTimeString(DateTime aTime)
	{
		DateTimeFormatter fmt = DateTimeFormat.forPattern("hh:mm a");
        return fmt.print(aTime);
	}
	
	public static String getLongTimeString(DateTime aTime)
	{
		DateTimeFormatter fmt = DateTimeFormat.forPattern("hh:mm:ss a");
        return fmt.print(aTime);
	}
	
	public static String getDateString(DateTime aDate)
	{		
		DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd, yyyy");
		return fmt.print(aDate);
	}	
}
