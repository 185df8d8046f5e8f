/*
 * Each test builds its contractions at offsets from a fixed now, then checks what ContractionTimer
 * answers and, for the edit steppers, which buttons of the edit screen can be clicked. The timer
 * is the shared singleton, and every count asserted here assumes that it starts each test empty.
 */
package com.gardavo.fullterm.contractiontimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.activity.ContractionEditActivity;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the contraction timer's screens rest on, through ContractionTimer's public methods. */
@RunWith(RobolectricTestRunner.class)
public class ContractionTimerRulesTest {
    /**
     * Fixed once per test instance, so every offset below is measured from the same instant.
     */
    private final DateTime now = DateTime.now();
    private final ContractionTimer timer = ContractionTimer.getInstance();

    @Test
    public void newEntryMustNotOverlapNeighboursLieInTheFutureOrComeWhileRecording() {
        DateTime previous = now.minusMinutes(60);
        DateTime next = now.minusMinutes(50);
        // previous runs from 60 to 59 minutes ago and next from 50 to 49 minutes ago, leaving a
        // 9-minute gap between them.
        assertTrue(timer.addNewContraction(previous, 60));
        assertTrue(timer.addNewContraction(next, 60));

        // In numbers: starting 30 s into previous for 20 s lies within its 60 s; starting 30 s
        // before next for 40 s ends 10 s into it; starting 10 s ago for 60 s ends 50 s from now.
        assertFalse(timer.addNewContraction(previous.plusSeconds(30), 20));  // inside the previous
        assertFalse(timer.addNewContraction(next.minusSeconds(30), 40));     // runs into the next
        assertFalse(timer.addNewContraction(now.minusSeconds(10), 60));      // ends in the future
        // Rejected adds store nothing.
        assertEquals(2, timer.contractionCount());

        // Starting exactly where the previous one ends is allowed; it is kept in start order.
        assertTrue(timer.addNewContraction(previous.plusSeconds(60), 60));
        // The new entry sits at position 1, between previous at 0 and next at 2, even though it
        // was added third.
        assertEquals(previous.plusSeconds(60).getMillis(), timer.getContractionAtPosition(1).getStartTimeMillis());

        timer.startRecordingContraction();
        // While a recording runs, any add is refused, even one that is clear of every other
        // contraction.
        assertFalse(timer.addNewContraction(now.minusMinutes(20), 30));
        timer.stopRecordingContraction();
        // Three successful adds plus the recording just stopped make four.
        assertEquals(4, timer.contractionCount());
    }

    @Test
    public void averagesAndSpacingCountOnlyContractionsStartingInTheWindow() {
        Period hour = new Period().plusHours(1);
        Period fourHours = new Period().plusHours(4);
        // With nothing stored, both averages come back as 0.
        assertEquals(0, timer.getAverageContractionFrequency(hour));
        assertEquals(0, timer.getAverageContractionDuration(hour));

        DateTime a = now.minusMinutes(40);
        // Three hours ago falls outside the one-hour window but inside the four-hour one.
        timer.addNewContraction(now.minusHours(3), 30);
        timer.addNewContraction(a, 40);
        // One contraction in the window: no spacing, even with an earlier one outside it.
        assertEquals(1, timer.getContractionCount(hour));
        assertEquals(0, timer.getAverageContractionFrequency(hour));

        timer.addNewContraction(a.plusSeconds(300), 50);
        // Frequency is the start-to-start spacing in seconds, so a followed by a + 300 s gives
        // 300.
        assertEquals(300, timer.getAverageContractionFrequency(hour));

        timer.addNewContraction(a.plusSeconds(540), 61);
        // The spacings 300 and 240 (540 − 300) average 270; the durations 40, 50 and 61 total 151,
        // and 151 / 3 gives 50 with the fraction dropped.
        assertEquals(270, timer.getAverageContractionFrequency(hour));
        assertEquals(50, timer.getAverageContractionDuration(hour));
        assertEquals(3, timer.getContractionCount(hour));
        // Over four hours the first spacing runs from 3 h ago to a, which is 140 minutes or 8400
        // s, so the mean is 8940 / 3 = 2980; the durations 30, 40, 50 and 61 total 181, and 181 /
        // 4 gives 45.
        assertEquals((8400 + 300 + 240) / 3, timer.getAverageContractionFrequency(fourHours));
        assertEquals(45, timer.getAverageContractionDuration(fourHours));
        assertEquals(4, timer.getContractionCount(fourHours));

        // The last spacing is 540 − 300 = 240; position 0 has no predecessor, so its spacing is 0,
        // and position 2 (a + 300) follows a at position 1.
        assertEquals(240, timer.getLastContractionFrequency());
        assertEquals(0, timer.getSpacingAtPosition(0));
        assertEquals(300, timer.getSpacingAtPosition(2));
    }

    @Test
    public void editSteppersAreDisabledWithinTenSecondsOfABound() {
        timer.addNewContraction(now.minusMinutes(30), 60);
        DateTime start = now.minusMinutes(29).plusSeconds(5);        // 5 s after the previous end
        timer.addNewContraction(start, 60);
        timer.addNewContraction(start.plusSeconds(60 + 15), 60);     // 15 s after this one ends
        timer.addNewContraction(now.minusMinutes(5), 8);             // shorter than one step

        // Position 1 starts only 5 s after the previous one ends, inside the 10 s margin, so its
        // start can't move earlier; its end is 15 s before the next start, so it can move later
        // once.
        ContractionEditActivity edit = ContractionTimerScreensTest.editScreen(1);
        assertFalse(clickable(edit, R.id.decrement_StartTime_button));
        assertTrue(clickable(edit, R.id.increment_StartTime_button));
        assertTrue(clickable(edit, R.id.decrement_EndTime_button));
        assertTrue(clickable(edit, R.id.increment_EndTime_button));
        // One step moves the end 10 s later, to 70 s after the start, leaving only 5 s to the next
        // start, so the increment is disabled.
        edit.findViewById(R.id.increment_EndTime_button).performClick();
        assertFalse(clickable(edit, R.id.increment_EndTime_button));
        assertEquals(start.plusSeconds(70).getMillis(), timer.getContractionAtPosition(1).getEndTimeMillis());

        // Position 3 lasts only 8 s, so moving its start later or its end earlier would leave less
        // than one step; those two buttons are disabled.
        ContractionEditActivity shortOne = ContractionTimerScreensTest.editScreen(3);
        assertTrue(clickable(shortOne, R.id.decrement_StartTime_button));
        assertFalse(clickable(shortOne, R.id.increment_StartTime_button));
        assertFalse(clickable(shortOne, R.id.decrement_EndTime_button));
        assertTrue(clickable(shortOne, R.id.increment_EndTime_button));
    }

    @Test
    public void deleteAllWhileRecordingStopsTheTimerAndLeavesNothingToRestore() {
        timer.addNewContraction(now.minusMinutes(10), 40);
        timer.startRecordingContraction();
        // Deleting everything during a recording also ends that recording.
        timer.deleteAllContractions();
        assertFalse(timer.isCurrentlyContracting());
        assertEquals(0, timer.contractionCount());

        // After setContext with the application, the instance obtained again is still empty and
        // not recording, so nothing stored brings back either the contractions or the recording.
        ContractionTimer.setContext(RuntimeEnvironment.getApplication());
        assertFalse(ContractionTimer.getInstance().isCurrentlyContracting());
        assertEquals(0, ContractionTimer.getInstance().contractionCount());
    }

    private static boolean clickable(ContractionEditActivity edit, int id) {
        return edit.findViewById(id).isClickable();
    }
}
