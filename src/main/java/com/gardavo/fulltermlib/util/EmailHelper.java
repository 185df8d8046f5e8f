/*
 * Builds HTML email bodies from the contraction timer and kick counter singletons, formatting
 * every duration and time through FormatHelper. The contraction email joins, in order, a one-hour
 * summary, a summary over the user's chosen window and a history of each contraction. The kick
 * emails list either every session or the kicks of one given session. Notes are added only when
 * non-empty. AppSettings.setContext must have run first, since the custom window and the history
 * order come from AppSettings.getInstance().
 */
package com.gardavo.fulltermlib.util;

import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class EmailHelper
{		
	/**
	 * Averages and count are all taken over the last hour. Duration and frequency are seconds that
	 * GetCounterString turns into "mm:ss" or "hh:mm:ss", so an average of 75 seconds shows as
	 * "01:15".
	 */
	private static String RenderLastHourContractionSummaryHtml()
    {
		ContractionTimer c = ContractionTimer.getInstance();
		
		final Period oneHour = new Period().plusHours(1);
		
		int dur = c.getAverageContractionDuration(oneHour);
		int freq = c.getAverageContractionFrequency(oneHour);
		int count = c.getContractionCount(oneHour);
    	
		final String durStr = FormatHelper.GetCounterString(dur);
        final String freqStr = FormatHelper.GetCounterString(freq);
        
        String resultString = "<p>";
        resultString += "<b>Last Hour Summary</b><br/>";
    	
    	// The runs of &nbsp; entities pad each label so the colons roughly line up when the mail
    	// is shown.
    	resultString += "<font color=\"#CCCCCC\">Avg. Duration</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; :&nbsp; ";
    	resultString += "<font color=\"#FF6600\">" + String.format("<u>%s</u>", durStr) + "</font>";
    	resultString += "<br />";
    	resultString += "<font color=\"#CCCCCC\">Avg. Frequency</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; :&nbsp; ";
    	resultString += "<font color=\"blue\">" + String.format("<u>%s</u>", freqStr) + "</font>"; 
    	resultString += "<br />";
    	resultString += "<font color=\"#CCCCCC\">Contraction Count</font>&nbsp;:&nbsp;&nbsp;";
    	resultString += String.format("%d<br />", count);
    	resultString += "</p>";
        
        return resultString;
    }
    
    
    
    /**
     * The window length comes from the preference in minutes. With the default of 6 hours that is
     * 360 minutes, and the heading prints "Last 6-Hour Summary".
     */
    private static String RenderUserSpecHourContractionSummaryHtml()
    {
    	AppSettings settings = AppSettings.getInstance();
    	int minutes = settings.getCustomSummaryDurationInMinutesForContractions();
    	
    	ContractionTimer c = ContractionTimer.getInstance();
    	final Period userSpecHours = new Period().plusMinutes(minutes);
    	
    	int dur = c.getAverageContractionDuration(userSpecHours);
    	int freq = c.getAverageContractionFrequency(userSpecHours);
		int count = c.getContractionCount(userSpecHours);
    	
    	final String durStr = FormatHelper.GetCounterString(dur);
    	final String freqStr = FormatHelper.GetCounterString(freq);
    	
    	String resultString = "<p>";
    	
    	// toStandardHours keeps whole hours only, which loses nothing here because the preference
    	// getter always returns a multiple of 60 minutes.
    	resultString += String.format("<b>Last %d-Hour Summary</b><br/>", userSpecHours.toStandardHours().getHours());     	
    	resultString += "<font color=\"#CCCCCC\">Avg. Duration</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; :&nbsp; ";
    	resultString += "<font color=\"#FF6600\">" + String.format("<u>%s</u>", durStr) + "</font>";
    	resultString += "<br />";
    	resultString += "<font color=\"#CCCCCC\">Avg. Frequency</font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; :&nbsp; ";
    	resultString += "<font color=\"blue\">" + String.format("<u>%s</u>", freqStr) + "</font>"; 
    	resultString += "<br />";
    	resultString += "<font color=\"#CCCCCC\">Contraction Count</font>&nbsp;:&nbsp;&nbsp;";    	
    	resultString += String.format("%d<br />", count);
    	resultString += "</p>";
    	
        return resultString;
    }

    private static String RenderDetailedContractionHistoryHtml()
    {
		ContractionTimer c = ContractionTimer.getInstance();
		
		StringBuilder resultString = new StringBuilder();
		resultString.append("<p>")
		            .append("<b>Detailed Contraction History</b><br/><br/>");
		
		List<Contraction> contractionHistory = c.getAllContractions();
		// When reverse order is on, the list returned by getAllContractions is reversed in place
		// so the newest entry is written first.
		if (AppSettings.getInstance().showContractionsInReverseOrder())
		{
			Collections.reverse(contractionHistory);
		}
		
		int count = contractionHistory.size();
		for (int i = 0; i < count; i++)
		{			
			Contraction aContraction = contractionHistory.get(i);
			final DateTime startTime = aContraction.getStartTime();
			
	        final String durationStr = FormatHelper.GetCounterString(aContraction.getDurationSeconds());
	        
	        // Spacing is looked up by chronological position, so in reverse order the display
	        // index is mapped back. With 5 contractions, i = 0 (the newest, shown first) gives pos
	        // = 5 - 0 - 1 = 4. This relies on contractionCount() matching the size of the list
	        // above.
	        int pos = i;
			if (AppSettings.getInstance().showContractionsInReverseOrder())
			{							
				pos = ContractionTimer.getInstance().contractionCount() - pos - 1;
			}
	        
	        final String frequencyStr = FormatHelper.GetCounterString(c.getSpacingAtPosition(pos));
	        final String noteStr = aContraction.getNote();
	        
	        resultString.append("--------------------<br/>")
	        			.append(String.format("Date &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", FormatHelper.getDateString(startTime)))
	        			.append(String.format("Start Time &nbsp;:&nbsp; %s<br/>", FormatHelper.getTimeString(startTime)))
	        			.append(String.format("Duration &nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", durationStr))
	        			.append(String.format("Frequency &nbsp;:&nbsp; %s<br/>", frequencyStr))
	        			.append(String.format("Intensity &nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", aContraction.getIntensity().toString()));

	        // Null or empty notes are skipped so no blank "Note" row appears.
	        if (noteStr != null && noteStr.length() > 0)
	        {
	        	resultString.append(String.format("Note &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;%s<br/>", noteStr));	   
	        }
        }
		resultString.append("</p>");
		
		return resultString.toString();
    }

	/**
	 * Concatenates the three sections in fixed order: last hour, custom window, then the full
	 * history.
	 */
	public static String RenderContractionTimerEmailHtml()
    {
        return RenderLastHourContractionSummaryHtml() 
        		+ RenderUserSpecHourContractionSummaryHtml() 
        		+ RenderDetailedContractionHistoryHtml();
    }
    
    
    
    
    
    
    // Kick History HTML rendering
    private static String RenderKickSessionHistoryHtml()
    {
    	// Sessions are written in the order getSessionList returns them, one dashed block per
    	// session with start date and time, elapsed time, kick count and an optional note.
    	final KickCounter kc = KickCounter.getInstance();
		
		StringBuilder resultString = new StringBuilder();
		resultString.append("<p>");
		List<KickCountSession> sessionList = kc.getSessionList();		
		
		int count = sessionList.size();		
		for (int i = 0; i < count; i++)
		{
			KickCountSession aSession = sessionList.get(i);
			final DateTime startTime = aSession.getStartTime();
			
	        final String elapsedTimeStr = FormatHelper.GetCounterString(aSession.getElapsedTimeSeconds());	        	        
	        final String noteStr = aSession.getNote();
	        
	        resultString.append("--------------------<br/>")
	        			.append(String.format("Date &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", FormatHelper.getDateString(startTime)))
	        			.append(String.format("Start Time &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", FormatHelper.getTimeString(startTime)))
	        			.append(String.format("Elapsed Time &nbsp;:&nbsp; %s<br/>", elapsedTimeStr))
	        			.append(String.format("Kick Count &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", aSession.getKickCount()));
	        
	        if (noteStr != null && noteStr.length() > 0)
	        {
	        	resultString.append(String.format("Note &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp;%s<br/>", noteStr));	   
	        }
        }
		resultString.append("</p>");
		
		return resultString.toString();
    }

	/**
	 * Public entry for the kick counter email, whose body is only the session history.
	 */
	public static String RenderKickCounterEmailHtml()
    {
        return RenderKickSessionHistoryHtml();        		
    }
	
	/**
	 * Writes a header for one session (start date, start time, duration, kicks counted, optional
	 * note), then one block for each kick timestamp from getKicksForSession.
	 */
	private static String RenderKickSessionDetailsHtml(KickCountSession kcs)
	{
		final KickCounter kc = KickCounter.getInstance();
		StringBuilder resultString = new StringBuilder();		
		
		// Get all the kick timestamps for this session
		List<DateTime> kickList = kc.getKicksForSession(kcs);
		// The loop runs over the stored timestamps, while the header's "Kicks Counted" comes from
		// the session's own getKickCount.
		int kickCount = kickList.size();
		
		// Let's summarize some details of this session
		String sessionStartDateTxt = FormatHelper.getDateString(kcs.getStartTime());
		String sessionStartTimeTxt = FormatHelper.getTimeString(kcs.getStartTime());
		String sessionDurationTxt = FormatHelper.GetCounterString(kcs.getElapsedTimeSeconds());
		int sessionKicksCounted = kcs.getKickCount();
		
		resultString.append(String.format("<br />Start Date : %s<br />", sessionStartDateTxt));
		resultString.append(String.format("<br />Start Time : %s<br />", sessionStartTimeTxt));
		resultString.append(String.format("<br />Session Duration : %s<br />", sessionDurationTxt));
		resultString.append(String.format("<br />Kicks Counted : %s<br />", sessionKicksCounted));
		
		String noteStr = kcs.getNote();
		if (noteStr != null && noteStr.length() > 0)
		{
			resultString.append(String.format("<br />Note : %s<br />", kcs.getNote()));
		}
		
		for (int i = 0; i < kickCount; i++)
		{	
			String startTimeTxt = FormatHelper.getTimeString(kickList.get(i));
			
			// Each kick's offset from the session start is a millisecond difference divided by
			// 1000, dropping the fraction. A kick 95,500 ms after the start becomes 95 seconds and
			// prints as "01:35".
			long millisSinceStart = kickList.get(i).getMillis() - kcs.getStartTime().getMillis();
			int secs = (int) millisSinceStart / 1000;
			String sessionTimeTxt = FormatHelper.GetCounterString(secs);
			
			// Kicks are numbered from 1 through i+1.
			resultString.append("--------------------<br/>")
	        			.append(String.format("# &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %d<br/>", i+1))
	        			.append(String.format("Time &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;:&nbsp; %s<br/>", startTimeTxt))
	        			.append(String.format("Session Time &nbsp;:&nbsp; %s<br/>", sessionTimeTxt));	   	       	        
		}
		
		return resultString.toString();
	}
	
	/**
	 * kcs must be non-null, since its start time, note and kick count are read directly.
	 */
	public static String RenderKickCountSessionEmailHtml(KickCountSession kcs)
	{
		return RenderKickSessionDetailsHtml(kcs);
	}
	
}
