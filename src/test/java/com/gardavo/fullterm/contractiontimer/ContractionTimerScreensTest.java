/*
 * Drives the contraction timer's screens under Robolectric and checks what they show and store:
 * the timer screen with its summary and chart pages, the list, the add screen and the edit screen.
 * Each test seeds or reads data through the shared ContractionTimer instance. reloaded() rebuilds
 * that instance from the database, so assertions made after it see stored values rather than
 * in-memory ones. Started intents are captured rather than followed. Queued main-looper work runs
 * only when idle() or idleFor() is called, so assertions come after the idle step that lets a
 * screen catch up.
 */
package com.gardavo.fullterm.contractiontimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.contractiontimer.activity.ContractionAddActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionEditActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionListActivity;
import com.gardavo.fullterm.contractiontimer.activity.ContractionTimerActivity;
import com.gardavo.fulltermlib.contractiontimer.Contraction;
import com.gardavo.fulltermlib.contractiontimer.ContractionIntensity;
import com.gardavo.fulltermlib.contractiontimer.ContractionTimer;
import com.gardavo.fulltermlib.util.FormatHelper;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Jobs 1-9 of the contraction timer, each driven from the screen a user opens. */
@RunWith(RobolectricTestRunner.class)
public class ContractionTimerScreensTest {
    /**
     * Taken once per test instance, so every seeded start time and every expected date string in
     * one test is measured from the same instant.
     */
    private final DateTime now = DateTime.now();

    @Test
    public void timerStartStopPromptsForIntensityAndMenuDeletesLast() {
        // With this switch on, stopping a contraction opens a dialog listing intensities; the test
        // picks an intensity from that dialog below.
        prefs().putBoolean("promptForIntensitySwitch", true).commit();
        add(now.minusMinutes(30), 40);
        ContractionTimerActivity activity = timerScreen();
        TextView toggle = activity.findViewById(R.id.contractionTimerToggleBtn);
        TextView counter = activity.findViewById(R.id.currentContractionCounterValueText);

        // The first click starts recording. Idling 600 ms of the paused looper clock lets the
        // screen's posted counter update run, so it shows 00:00 before the second click stops the
        // recording.
        toggle.performClick();
        idleFor(600);
        assertEquals("STOP", toggle.getText().toString());
        assertEquals("00:00", counter.getText().toString());
        toggle.performClick();
        assertEquals("START", toggle.getText().toString());
        assertEquals("", counter.getText().toString());
        // Two contractions: the one seeded thirty minutes ago plus the one just stopped.
        assertEquals(2, timer().contractionCount());

        // Item 3 of the intensity list is Strong. The click on it must be stored on the last
        // contraction, which reloaded() confirms from the database.
        ListView intensities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Strong", intensities.getAdapter().getItem(3));
        intensities.performItemClick(intensities.getAdapter().getView(3, null, intensities), 3, 3);
        assertEquals(ContractionIntensity.Strong, reloaded().getLastContraction().getIntensity());

        // Deleting through the menu removes the newest entry, so the 40 s seeded one is the only
        // entry left.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_delete_contraction));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, reloaded().contractionCount());
        assertEquals(40, timer().getLastContraction().getDurationSeconds());
    }

    @Test
    public void summaryPageShowsLastContractionWindowsAndEditButton() {
        // Sets the second summary window to four hours, so all three seeded contractions fall
        // inside it, including the oldest at three hours back.
        prefs().putString("customHoursSummaryList", "4").commit();
        add(now.minusHours(3), 40);
        add(now.minusMinutes(70), 50);
        add(now.minusMinutes(10), 70);
        setLastIntensity(ContractionIntensity.Strong);
        ContractionTimerActivity activity = timerScreen();
        idleFor(1000);

        // The last contraction lasts 70 s, shown as 01:10. It started 60 minutes after the
        // previous one, shown as 01:00:00. The elapsed text is read after a one-second idle and
        // reads about ten minutes, so it counts from the last start; the pattern allows a few
        // seconds of slack.
        assertEquals("01:10", text(activity, R.id.lastContractionDurationValueText));
        assertEquals("01:00:00", text(activity, R.id.lastContractionFrequencyValueText));
        assertEquals(FormatHelper.getDateTimeString(now.minusMinutes(10)),
                text(activity, R.id.lastContractionDetailsView));
        assertTrue(text(activity, R.id.lastContractionTimeElapsedText).matches("10:0[0-5]"));
        ImageView meter = activity.findViewById(R.id.lastContraction_intensity_meter);
        assertEquals(R.drawable.contraction_intensity_meter_strong,
                shadowOf(meter.getDrawable()).getCreatedFromResId());

        // Only the contraction ten minutes ago is inside the last hour, so the average duration is
        // its own 70 s and there is no gap to average, giving 00:00. Over four hours, (40 + 50 +
        // 70) / 3 = 53.3 s shows as 00:53, and the gaps of 110 and 60 minutes average 85 minutes,
        // shown as 01:25:00.
        assertEquals("01:10", text(activity, R.id.lastHourAvgDurationValueText));
        assertEquals("00:00", text(activity, R.id.lastHourAvgFrequencyValueText));
        assertEquals("1 Contraction", text(activity, R.id.lastHourContractionDetailsView));
        assertEquals("Last 4 Hours", text(activity, R.id.lastNHoursContractionsTextView));
        assertEquals("00:53", text(activity, R.id.lastNHoursAvgDurationValueText));
        assertEquals("01:25:00", text(activity, R.id.lastNHoursAvgFrequencyValueText));
        assertEquals("3 Contractions", text(activity, R.id.lastNHoursContractionDetailsView));

        // The edit button targets the last contraction, which is at zero-based position 2 of the
        // three.
        activity.findViewById(R.id.lastContractionEditButton).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractionEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, -1));
    }

    @Test
    public void graphPagesShowLatestFortyAndRedrawOnAdd() {
        // Pages 1 to 3 of the pager hold the duration, frequency and intensity charts in that
        // order. With nothing stored, each chart has no data at all rather than an empty set.
        ContractionTimerActivity activity = timerScreen();
        ViewPager pager = activity.findViewById(R.id.timerDataViewPager);
        int[] charts = {R.id.contractionTimerDurationChart, R.id.contractionTimerFrequencyChart,
                R.id.contractionTimerIntensityChart};
        for (int page = 1; page <= 3; page++) {
            pager.setCurrentItem(page, false);
            idle();
            assertNull(chart(activity, charts[page - 1]).getData());
        }

        // 41 contractions 5 minutes apart, lasting 10..50 s; pages 2 and 3 are showing meanwhile.
        for (int i = 0; i <= 40; i++) {
            // Index 0 lasts 10 s and index 40 lasts 50 s, so a chart holding only the latest forty
            // entries starts at 11 s.
            add(now.minusHours(5).plusMinutes(5 * i), 10 + i);
        }
        setLastIntensity(ContractionIntensity.Strong);
        // The pager still sits on page 3 here, so one idle must be enough for the charts already
        // on screen to pick up the new entries without their page being reopened.
        idle();

        // Forty of the 41 entries are plotted. The last one, set to Strong, plots as 4, and the
        // left axis labels 4 as Strong. Each frequency value is the 300 s gap between starts, and
        // its axis labels are in minutes and seconds.
        List<? extends Entry> intensity = values(chart(activity, R.id.contractionTimerIntensityChart));
        assertEquals(40, intensity.size());
        assertEquals(4f, intensity.get(39).getVal(), 0f);
        assertEquals("Strong", chart(activity, R.id.contractionTimerIntensityChart).getAxisLeft().getFormattedLabel(4));
        assertAxisLabelsInTextColor(chart(activity, R.id.contractionTimerIntensityChart));
        List<? extends Entry> frequency = values(chart(activity, R.id.contractionTimerFrequencyChart));
        assertEquals(40, frequency.size());
        assertEquals(300f, frequency.get(0).getVal(), 0f);
        assertEquals("05:00", chart(activity, R.id.contractionTimerFrequencyChart).getAxisLeft().getFormattedLabel(5));

        // Returning to page 1 shows the duration chart. Its entries run from 11 s, the second
        // contraction, to 50 s, the last one.
        pager.setCurrentItem(1, false);
        idle();
        List<? extends Entry> duration = values(chart(activity, R.id.contractionTimerDurationChart));
        assertEquals(40, duration.size());
        assertEquals(11f, duration.get(0).getVal(), 0f);
        assertEquals(50f, duration.get(39).getVal(), 0f);
        assertEquals("00:50", chart(activity, R.id.contractionTimerDurationChart).getAxisLeft().getFormattedLabel(5));
        assertAxisLabelsInTextColor(chart(activity, R.id.contractionTimerDurationChart));
        assertAxisLabelsInTextColor(chart(activity, R.id.contractionTimerFrequencyChart));
    }

    /** Axis labels take the theme's primary text colour: a colour, not a transparent string index. */
    private static void assertAxisLabelsInTextColor(Chart<?> chart) {
        int textColor = chart.getResources().getColor(R.color.lightTheme_textColorPrimary);
        // The left, right and x axes must all use the same colour.
        for (AxisBase axis : new AxisBase[] {chart.getAxisLeft(), chart.getAxisRight(), chart.getXAxis()}) {
            assertEquals(textColor, axis.getTextColor());
        }
    }

    @Test
    public void listShowsNewestFirstTapEditsAndDeleteButtonRemoves() {
        // Seeded oldest first, ten minutes apart, lasting 30, 40 and 50 s.
        add(now.minusMinutes(30), 30);
        add(now.minusMinutes(20), 40);
        add(now.minusMinutes(10), 50);
        ActivityController<ContractionListActivity> controller = listScreen();
        ContractionListActivity list = controller.get();
        // By default the list is newest first: row 0 is the 50 s entry and row 2 is the 30 s one.
        assertEquals("00:50", rowText(list, 0, R.id.contraction_card_duration));
        assertEquals("00:30", rowText(list, 2, R.id.contraction_card_duration));

        View row = row(list, 0);
        // A down and an up a few pixels apart form a tap on the row. The tap opens the edit screen
        // with the row's stored position, 2, not its list position, 0.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 15, 12, 0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(ContractionEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, -1));

        // Row 2 is the oldest entry, 30 s. After its delete button runs, position 0 in the timer
        // holds the 40 s entry and the adapter has two items.
        row(list, 2).findViewById(R.id.contraction_card_deleteContractionButton).performClick();
        idle();
        assertEquals(2, reloaded().contractionCount());
        assertEquals(40, timer().getContractionAtPosition(0).getDurationSeconds());
        assertEquals(2, recycler(list).getAdapter().getItemCount());

        // Turning reversed order off and cycling pause and resume makes the list reread the
        // preference, so the oldest remaining entry, 40 s, moves to row 0.
        prefs().putBoolean("reverseContractionOrderCheckBox", false).commit();
        controller.pause().resume();
        idle();
        assertEquals("00:40", rowText(list, 0, R.id.contraction_card_duration));
    }

    @Test
    public void listMenuAddsEmailsAndDeletesAll() {
        add(now.minusMinutes(20), 40);
        add(now.minusMinutes(10), 50);
        ContractionListActivity list = listScreen().get();

        // The add item only starts ContractionAddActivity; the intent is captured, not followed.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_add_contraction));
        assertEquals(ContractionAddActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // The email item wraps an ACTION_SENDTO intent in a chooser. The body text carries the
        // history heading and the date of the stored entries.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_email));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("Detailed Contraction History"));
        assertTrue(body.contains(FormatHelper.getDateString(now.minusMinutes(10))));

        // Delete-all asks first. The positive answer must empty both the database and the list
        // adapter.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_delete_all_contractions));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, reloaded().contractionCount());
        assertEquals(0, recycler(list).getAdapter().getItemCount());
    }

    @Test
    public void addScreenStepsDurationAndSavesPickedEntry() {
        // The duration starts at 00:30 and steps by 5 s. Five decrements give 00:05, the lowest
        // value, where the minus button stops being clickable.
        ContractionAddActivity add = Robolectric.buildActivity(ContractionAddActivity.class).setup().get();
        View minus = add.findViewById(R.id.decrement_new_duration_button);
        View plus = add.findViewById(R.id.increment_new_duration_button);
        for (int i = 0; i < 5; i++) minus.performClick();
        assertEquals("00:05", text(add, R.id.newContractionDurationValue));
        assertFalse(minus.isClickable());
        // 35 increments from 00:05 add 175 s and reach 180 s, shown as 03:00. There the plus
        // button is disabled and the minus button is enabled again.
        for (int i = 0; i < 35; i++) plus.performClick();
        assertEquals("03:00", text(add, R.id.newContractionDurationValue));
        assertFalse(plus.isClickable());
        assertTrue(minus.isClickable());

        // Seconds and milliseconds are cleared because the pickers set only the date, hour and
        // minute. The date picker's month is zero-based, hence the minus one.
        DateTime start = now.minusHours(2).withSecondOfMinute(0).withMillisOfSecond(0);
        add.onDateSet(null, start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        add.onTimeSet(null, start.getHourOfDay(), start.getMinuteOfHour());
        add.findViewById(R.id.saveNewContractionButton).performClick();

        // A valid save finishes the screen and stores exactly the picked start and the 180 s
        // duration.
        assertTrue(add.isFinishing());
        Contraction saved = reloaded().getLastContraction();
        assertEquals(start.getMillis(), saved.getStartTimeMillis());
        assertEquals(180, saved.getDurationSeconds());
    }

    @Test
    public void addScreenRefusesOverlapFutureAndRunningEntriesAndCancels() {
        DateTime start = now.minusHours(2).withSecondOfMinute(0).withMillisOfSecond(0);
        // The stored entry runs from start + 20 s to start + 60 s.
        add(start.plusSeconds(20), 40);
        ContractionAddActivity add = Robolectric.buildActivity(ContractionAddActivity.class).setup().get();

        add.findViewById(R.id.saveNewContractionButton).performClick(); // now + 30 s: the future
        assertRefused(add, "Invalid contraction entry");
        // With the default 30 s duration, picking this date and minute gives an entry from start
        // to start + 30 s, which overlaps start + 20 s to start + 60 s.
        add.onDateSet(null, start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
        add.onTimeSet(null, start.getHourOfDay(), start.getMinuteOfHour());
        add.findViewById(R.id.saveNewContractionButton).performClick(); // ends inside the stored one
        assertRefused(add, "Invalid contraction entry");
        // A recording in progress gets its own refusal title. The count checked in assertRefused
        // stays at one.
        timer().startRecordingContraction();
        add.findViewById(R.id.saveNewContractionButton).performClick();
        assertRefused(add, "Contraction in progress");

        // Cancel finishes the screen without asking.
        add.findViewById(R.id.cancelNewContractionButton).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void editScreenStepsTimesStoresIntensityNoteAndDeletes() {
        // Three one-minute contractions; the middle one, position 1, is the one edited.
        add(now.minusMinutes(30), 60);
        add(now.minusMinutes(20), 60);
        add(now.minusMinutes(10), 60);
        long start = timer().getContractionAtPosition(1).getStartTimeMillis();
        long end = timer().getContractionAtPosition(1).getEndTimeMillis();
        ContractionEditActivity edit = editScreen(1);

        // Each step button moves its time by 10 s and writes it to the database at once. Read back
        // through reloaded(), the result is start - 10 s and end + 20 s.
        edit.findViewById(R.id.decrement_StartTime_button).performClick();
        edit.findViewById(R.id.increment_EndTime_button).performClick();
        edit.findViewById(R.id.increment_EndTime_button).performClick();
        assertEquals(start - 10000, reloaded().getContractionAtPosition(1).getStartTimeMillis());
        assertEquals(end + 20000, timer().getContractionAtPosition(1).getEndTimeMillis());
        EditText note = edit.findViewById(R.id.contractionNoteText);
        note.setText("back pain"); // typed, Done not pressed yet: the steps keep it
        // Stepping back gives an entry from start to end + 10 s, 70 s in all, shown as 01:10. The
        // note typed before the steps still shows in the field.
        edit.findViewById(R.id.increment_StartTime_button).performClick();
        edit.findViewById(R.id.decrement_EndTime_button).performClick();
        assertEquals(start, reloaded().getContractionAtPosition(1).getStartTimeMillis());
        assertEquals(end + 10000, timer().getContractionAtPosition(1).getEndTimeMillis());
        assertEquals("01:10", text(edit, R.id.contractionDurationValue));
        assertEquals("back pain", note.getText().toString());

        // Slider position 2 maps to Mild. Calling onStopTrackingTouch, as when the finger lifts,
        // is what stores the value.
        SeekBar slider = edit.findViewById(R.id.intensitySlider);
        slider.setProgress(2);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // Pressing Done on the keyboard stores the note alongside the intensity.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Contraction stored = reloaded().getContractionAtPosition(1);
        assertEquals(ContractionIntensity.Mild, stored.getIntensity());
        assertEquals("back pain", stored.getNote());

        // After the delete is confirmed, the screen finishes and the entry from ten minutes ago
        // moves to position 1.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_deleteCurrent));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(2, reloaded().contractionCount());
        assertEquals(now.minusMinutes(10).getMillis(), timer().getContractionAtPosition(1).getStartTimeMillis());
    }

    @Test
    public void everyScreenOpensWithNoContractions() {
        // With an empty database: zero counts, a 00:00 duration, a hidden edit button, no chart
        // data, an empty list and the add screen's 00:30 default.
        ContractionTimerActivity activity = timerScreen();
        assertEquals("0 Contractions", text(activity, R.id.lastHourContractionDetailsView));
        assertEquals("00:00", text(activity, R.id.lastContractionDurationValueText));
        assertEquals(View.GONE, activity.findViewById(R.id.lastContractionEditButton).getVisibility());
        assertNull(chart(activity, R.id.contractionTimerDurationChart).getData());
        assertEquals(0, recycler(listScreen().get()).getAdapter().getItemCount());
        assertEquals("00:30", text(Robolectric.buildActivity(ContractionAddActivity.class).setup().get(),
                R.id.newContractionDurationValue));
    }

    @Test
    public void runningContractionSurvivesRestartAndStopsThere() {
        // Kept as a controller, so the first screen can be destroyed while a contraction is still
        // recording.
        ActivityController<ContractionTimerActivity> first =
                Robolectric.buildActivity(ContractionTimerActivity.class).setup();
        first.get().findViewById(R.id.contractionTimerToggleBtn).performClick();
        TextView firstCounter = first.get().findViewById(R.id.currentContractionCounterValueText);
        first.pause().stop().destroy(); // as on rotation: the closed screen's timer stops
        // A marker is written into the destroyed screen's counter before idling 1.5 s. If the
        // marker survives, no counter update still reaches that screen.
        firstCounter.setText("closed");
        idleFor(1500);
        assertEquals("closed", firstCounter.getText().toString());
        ContractionTimer.setContext(RuntimeEnvironment.getApplication()); // as after a restart
        assertTrue(timer().isCurrentlyContracting());

        // A new screen finds the recording still running and shows STOP. Stopping there stores
        // exactly one contraction.
        TextView toggle = timerScreen().findViewById(R.id.contractionTimerToggleBtn);
        assertEquals("STOP", toggle.getText().toString());
        toggle.performClick();
        assertEquals("START", toggle.getText().toString());
        assertFalse(reloaded().isCurrentlyContracting());
        assertEquals(1, timer().contractionCount());
    }

    /**
     * Returns the shared instance; after reloaded() it is the rebuilt one.
     */
    private static ContractionTimer timer() {
        return ContractionTimer.getInstance();
    }

    /** A fresh timer over the same database, so values come from what was stored. */
    private static ContractionTimer reloaded() {
        ContractionTimer.setContext(RuntimeEnvironment.getApplication());
        return timer();
    }

    /**
     * Fails the test at once if the timer refuses a seeded entry, so later counts never rest on a
     * silent rejection.
     */
    private static void add(DateTime start, int seconds) {
        assertTrue(timer().addNewContraction(start, seconds));
    }

    /**
     * Changes the last contraction in memory and writes it back through updateContraction, so
     * reloaded() sees the new intensity.
     */
    private static void setLastIntensity(ContractionIntensity intensity) {
        Contraction last = timer().getLastContraction();
        last.setIntensity(intensity);
        timer().updateContraction(last);
    }

    /**
     * Callers must commit() the returned editor before opening a screen that reads the default
     * preferences.
     */
    private static android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    /**
     * Runs the tasks already due on the paused main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock by the given time, running the delayed tasks that fall due
     * on the way.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so its views exist and
     * can be clicked.
     */
    private static ContractionTimerActivity timerScreen() {
        return Robolectric.buildActivity(ContractionTimerActivity.class).setup().get();
    }

    /**
     * Opens the list the way a user does. The timer screen's menu item must start
     * ContractionListActivity, and that same intent builds the list. The final idle lets the list
     * load its rows.
     */
    private static ActivityController<ContractionListActivity> listScreen() {
        ContractionTimerActivity activity = timerScreen();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_contractionList));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContractionListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ContractionListActivity> controller =
                Robolectric.buildActivity(ContractionListActivity.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Builds the edit screen directly with a stored position, without going through another
     * screen.
     */
    static ContractionEditActivity editScreen(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractionEditActivity.class)
                .putExtra(ContractionEditActivity.KEY_CONTRACTION_INDEX, index);
        return Robolectric.buildActivity(ContractionEditActivity.class, intent).setup().get();
    }

    /**
     * Presses a button of the most recently shown dialog and lets its result run on the main
     * looper.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Checks a rejected save: the latest dialog is showing with the given title, the screen stays
     * open, and the database still holds only the one seeded entry.
     */
    private static void assertRefused(Activity screen, String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.dismiss();
        assertFalse(screen.isFinishing());
        assertEquals(1, reloaded().contractionCount());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Chart<?> chart(Activity activity, int id) {
        return (Chart<?>) activity.findViewById(id);
    }

    /**
     * The y values of the chart's data set, in plotted order.
     */
    private static List<? extends Entry> values(Chart<?> chart) {
        return chart.getData().getDataSet().getYVals();
    }

    /**
     * The list screen wraps its RecyclerView inside a SuperRecyclerView.
     */
    private static android.support.v7.widget.RecyclerView recycler(ContractionListActivity list) {
        return ((SuperRecyclerView) list.findViewById(R.id.contractionListRecyclerView)).getRecyclerView();
    }

    /**
     * Works only for positions already laid out. For any other position,
     * findViewHolderForAdapterPosition gives null and this throws.
     */
    private static View row(ContractionListActivity list, int position) {
        return recycler(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(ContractionListActivity list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
