/*
 * Drives the kick counter screens and the reminder settings under Robolectric. It covers counting
 * kicks, ending sessions through the stop and time-limit dialogs, the session list and edit
 * screens, and the daily reminder from settings through alarm, receiver and service to the posted
 * notification. Data is seeded straight into the database with KickCounterDataSource, and
 * KickCounter.setContext then rebuilds the shared counter so the screens read it back. Queued
 * main-looper work runs only in the idle helpers.
 */
package com.gardavo.fullterm.kickcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavo.fullterm.AppPreferenceActivity;
import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.activity.KickCountSessionEditActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCountSessionListActivity;
import com.gardavo.fullterm.kickcounter.activity.KickCounterActivity;
import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.kickcounter.KickCounterDataSource;
import com.gardavo.fulltermlib.util.EmailHelper;
import com.gardavo.fulltermlib.util.FormatHelper;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KickCounterScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void releaseClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void counterCountsKicksAndStopDialogCancelsSavesOrDiscards() {
        // Before a session exists, the button starts one and the stop button is hidden. After that
        // first click, each click counts a kick.
        KickCounterActivity activity = Robolectric.buildActivity(KickCounterActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.kickCounterButton);
        View stop = activity.findViewById(R.id.stopCurrentKCSessionButton);
        assertEquals("START NEW SESSION", button.getText().toString());
        assertEquals(View.GONE, stop.getVisibility());
        button.performClick();
        kick(button);
        kick(button);
        // A one-second idle lets the elapsed time and the kick list update.
        idle(Duration.ofSeconds(1));
        assertEquals("KICK : 2", button.getText().toString());
        DateTime start = KickCounter.getInstance().currentSessionStartTime();
        assertEquals(FormatHelper.getTimeString(start), text(activity, R.id.currentKCSessionStartTimeValue));
        assertEquals(FormatHelper.getDateString(start), text(activity, R.id.currentKCSessionDateView));
        assertTrue(text(activity, R.id.currentKCSessionElapsedTimeValue).matches("00:\\d\\d"));
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Kicks are listed oldest first with a one-based index, so row 1 shows 2.
        RecyclerView kicks = recycler(activity, R.id.kickListRecyclerView);
        assertEquals(2, kicks.getChildCount());
        assertEquals("2", rowText(kicks.getChildAt(1), R.id.kick_list_card_index));

        // The stop dialog has three answers. Neutral cancels and keeps counting, positive saves
        // and resets the screen, and negative discards the session.
        stop.performClick();
        click(DialogInterface.BUTTON_NEUTRAL); // CANCEL
        assertTrue(KickCounter.getInstance().isSessionActive());
        assertEquals("KICK : 2", button.getText().toString());

        stop.performClick();
        click(DialogInterface.BUTTON_POSITIVE); // SAVE
        assertEquals("START NEW SESSION", button.getText().toString());
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals("--:--", text(activity, R.id.currentKCSessionElapsedTimeValue));
        assertEquals(0, kicks.getChildCount());
        // The saved session holds both kicks and is no longer marked as in progress.
        List<KickCountSession> saved = KickCounter.getInstance().getSessionList();
        assertEquals(1, saved.size());
        assertEquals(2, saved.get(0).getKickCount());
        assertFalse(saved.get(0).IsInProgress());

        // The discarded one-kick session leaves neither a session nor a kick row behind. KickEntry
        // keeps only the first session's two kicks.
        button.performClick();
        kick(button);
        stop.performClick();
        click(DialogInterface.BUTTON_NEGATIVE); // DISCARD
        assertFalse(KickCounter.getInstance().isSessionActive());
        assertEquals(1, KickCounter.getInstance().getSessionList().size());
        assertEquals(2, countRows("SELECT COUNT(*) FROM KickEntry"));
    }

    @Test
    public void kickRowDeleteLowersCountAndReachingGoalEndsSession() {
        // A goal of three kicks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KCMaxKickCount", "3").commit();
        KickCounterActivity activity = Robolectric.buildActivity(KickCounterActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.kickCounterButton);
        button.performClick();
        kick(button);
        kick(button);
        idle();
        RecyclerView kicks = recycler(activity, R.id.kickListRecyclerView);
        List<DateTime> stored = KickCounter.getInstance().currentSessionKickList();
        // Deleting row 0, the first kick, lowers the button count to one. The remaining row shows
        // the second stored kick's time.
        kicks.getChildAt(0).findViewById(R.id.kick_card_deleteKickEntryButton).performClick();
        idle();
        assertEquals("KICK : 1", button.getText().toString());
        assertEquals(1, kicks.getChildCount());
        assertEquals(FormatHelper.getTimeString(stored.get(1)), rowText(kicks.getChildAt(0), R.id.kick_list_card_time));
        assertEquals(1, KickCounter.getInstance().currentSessionKickList().size());

        // Two more kicks make three, which is the goal. A completion dialog opens, and the session
        // ends by itself and is saved with three kicks.
        kick(button);
        kick(button); // third kick: the goal
        AlertDialog goal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Session Complete", dialogText(goal, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("You have reached the goal of tracking 3 kicks in under 2 hours",
                dialogText(goal, android.R.id.message));
        assertEquals("START NEW SESSION", button.getText().toString());
        assertFalse(KickCounter.getInstance().isSessionActive());
        assertEquals(3, KickCounter.getInstance().getSessionList().get(0).getKickCount());
    }

    @Test
    public void timeLimitDialogShowsOnceAndContinueExtendsTheSession() {
        // An active session started five minutes ago with a one minute limit, restored on start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KCMaxSessionTime", "1").commit();
        new KickCounterDataSource(app).addSession(new KickCountSession(System.currentTimeMillis() - 5 * 60_000));
        // Rebuilding the counter makes the five-minute-old session the active one when the screen
        // starts.
        KickCounter.setContext(app);
        KickCounterActivity activity = Robolectric.buildActivity(KickCounterActivity.class).setup().get();
        assertEquals("KICK : 0", text(activity, R.id.kickCounterButton));
        // Idling 3 s lets the screen's time check run, and exactly one dialog must be shown.
        idle(Duration.ofSeconds(3));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Max Session Time Reached", dialogText(limit, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("Continue", limit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        limit.onBackPressed(); // only a button closes it
        assertTrue(limit.isShowing());
        // Continue extends the session. Three more seconds bring no second dialog, and the elapsed
        // time still counts from the start five minutes back.
        click(DialogInterface.BUTTON_NEUTRAL);
        idle(Duration.ofSeconds(3));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(KickCounter.getInstance().isCurrentSessionExtended());
        assertTrue(text(activity, R.id.currentKCSessionElapsedTimeValue).matches("05:[0-5]\\d"));
    }

    @Test
    public void timeLimitDialogEndSessionSavesIt() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KCMaxSessionTime", "1").commit();
        // This session is 90 s into a one-minute limit, so the dialog is up after one second.
        new KickCounterDataSource(app).addSession(new KickCountSession(System.currentTimeMillis() - 90_000));
        KickCounter.setContext(app);
        KickCounterActivity activity = Robolectric.buildActivity(KickCounterActivity.class).setup().get();
        idle(Duration.ofSeconds(1));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("End Session", limit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // End Session saves the session and resets the button.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(KickCounter.getInstance().isSessionActive());
        assertEquals(1, KickCounter.getInstance().getSessionList().size());
        assertEquals("START NEW SESSION", text(activity, R.id.kickCounterButton));
    }

    @Test
    public void sessionListShowsRowsOpensEditDeletesAndEmails() {
        long now = System.currentTimeMillis();
        // The older session runs 25:30 and has four kicks; the newer one lasts 5 s and has one
        // kick. The list shows the older one first.
        KickCountSession older = saveSession(now - 3 * 3600_000L, 25 * 60_000 + 30_000, 10_000, 20_000, 30_000, 40_000);
        saveSession(now - 3600_000L, 5_000, 1_000);
        // The list is reached through the counter's menu, and the captured intent then builds the
        // list screen.
        KickCounterActivity counter = Robolectric.buildActivity(KickCounterActivity.class).setup().get();
        counter.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_kick_session_list));
        Intent open = shadowOf(counter).getNextStartedActivity();
        assertEquals(KickCountSessionListActivity.class.getName(), open.getComponent().getClassName());

        KickCountSessionListActivity list = Robolectric.buildActivity(KickCountSessionListActivity.class, open).setup().get();
        idle();
        RecyclerView rows = recycler(list, R.id.kickSessionListRecyclerView);
        assertEquals(2, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals(FormatHelper.getTimeString(older.getStartTime()), rowText(row, R.id.kick_session_card_startTime));
        assertEquals(FormatHelper.getDateString(older.getStartTime()), rowText(row, R.id.kick_session_card_startDate));
        assertEquals("25:30", rowText(row, R.id.kick_session_card_elapsedTime));
        assertEquals("4", rowText(row, R.id.kick_session_card_kickCount));

        // A down and an up 50 ms and a few pixels apart form a tap, which opens the edit screen
        // with the session's id.
        long t = SystemClock.uptimeMillis();
        row.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 30, 0));
        row.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 105, 33, 0));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(KickCountSessionEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(older.getId(), edit.getIntExtra(KickCountSessionEditActivity.KEY_KICK_SESSION_ID, -1));

        // The email body must equal the rendered list HTML converted to text, so it includes the
        // 25:30 duration.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_email));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertEquals(Html.fromHtml(EmailHelper.RenderKickCounterEmailHtml()).toString(), body);
        assertTrue(body.contains("25:30"));

        // Deleting the older row leaves only the one-kick session, both on screen and in storage.
        row.findViewById(R.id.kick_card_deleteKickSessionButton).performClick();
        idle();
        assertEquals(1, rows.getChildCount());
        assertEquals("1", rowText(rows.getChildAt(0), R.id.kick_session_card_kickCount));
        assertEquals(1, KickCounter.getInstance().getSessionList().size());
        assertNull(KickCounter.getInstance().getSessionById(older.getId()));
    }

    @Test
    public void sessionEditShowsKicksStoresNoteEmailsAndDeletesOnYes() {
        long start = System.currentTimeMillis() - 2 * 3600_000L;
        // A 3:05 session with kicks 30 s and 90 s after its start. Each kick row shows its offset
        // from the start, so row 1 shows 01:30.
        KickCountSession session = saveSession(start, 3 * 60_000 + 5_000, 30_000, 90_000);
        Intent intent = new Intent(app, KickCountSessionEditActivity.class)
                .putExtra(KickCountSessionEditActivity.KEY_KICK_SESSION_ID, session.getId());
        KickCountSessionEditActivity activity = Robolectric.buildActivity(KickCountSessionEditActivity.class, intent).setup().get();
        idle();
        assertEquals(FormatHelper.getTimeString(new DateTime(start)), text(activity, R.id.sessionStartTimeValue));
        assertEquals(FormatHelper.getDateString(new DateTime(start)), text(activity, R.id.sessionDateView));
        assertEquals("03:05", text(activity, R.id.sessionElapsedTimeValue));
        RecyclerView kicks = recycler(activity, R.id.kickListRecyclerView);
        assertEquals(2, kicks.getChildCount());
        assertEquals("01:30", rowText(kicks.getChildAt(1), R.id.kick_list_card_elapsedTime));

        // Pressing Done stores the note, which is then read back by id.
        EditText note = activity.findViewById(R.id.sessionNoteText);
        note.setText("strong kicks after lunch");
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("strong kicks after lunch", KickCounter.getInstance().getSessionById(session.getId()).getNote());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_email));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body.contains("strong kicks after lunch"));
        // The email body must equal the session's rendered HTML as text, read after the note was
        // stored.
        assertEquals(Html.fromHtml(EmailHelper.RenderKickCountSessionEmailHtml(
                KickCounter.getInstance().getSessionById(session.getId()))).toString(), body);

        // NO keeps both the session and the screen. YES deletes the session, closes the screen and
        // removes its kick rows, leaving KickEntry empty.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_deleteCurrent));
        click(DialogInterface.BUTTON_NEGATIVE); // NO
        assertNotNull(KickCounter.getInstance().getSessionById(session.getId()));
        assertFalse(activity.isFinishing());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_operation_deleteCurrent));
        click(DialogInterface.BUTTON_POSITIVE); // YES
        assertNull(KickCounter.getInstance().getSessionById(session.getId()));
        assertTrue(activity.isFinishing());
        assertEquals(0, countRows("SELECT COUNT(*) FROM KickEntry"));
    }

    @Test
    public void settingsScheduleDailyReminderThatPostsTheNotification() throws Exception {
        // Throws NameNotFoundException, which fails the test, unless the service is declared in
        // the manifest.
        app.getPackageManager().getServiceInfo(new ComponentName(app, KCAlarmService.class), 0);

        // The settings screen reads the time through Joda: fix it at 10:30 today, so the reminder
        // at 11 is due today and the one at 10 tomorrow.
        DateTime now = DateTime.now().withTime(10, 30, 0, 0);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());

        // The preference fragment sits in preferenceContainer. The changes below are made on its
        // preferences, and those changes drive the scheduling.
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferenceContainer);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ((ListPreference) fragment.findPreference("dailyKCReminderTime")).setValue("11");
        idle();
        // Choosing a time while reminders are off schedules nothing.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());

        ((SwitchPreference) fragment.findPreference("enableKCReminderNotifications")).setChecked(true);
        idle();
        // Switching reminders on schedules one alarm: 11:00 today, since 10:30 is before it. The
        // alarm repeats daily, wakes the device and is aimed at KCWakefulReceiver.
        ScheduledAlarm alarm = onlyAlarm(am);
        assertEquals(now.withTime(11, 0, 0, 0).getMillis(), alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(KCWakefulReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        ((ListPreference) fragment.findPreference("dailyKCReminderTime")).setValue("10");
        idle();
        // Changing the time replaces the alarm. At 10:30, 10:00 has already passed, so the alarm
        // moves to tomorrow.
        alarm = onlyAlarm(am);
        assertEquals(now.plusDays(1).withTime(10, 0, 0, 0).getMillis(), alarm.getTriggerAtMs());

        // The alarm fires the receiver, which starts the service with a wake lock held.
        shadowOf(am).fireAlarm(alarm);
        // Firing the alarm runs the receiver, which starts KCAlarmService with a wake lock held.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KCAlarmService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // onHandleIntent is called directly. It must post one notification that opens
        // KickCounterActivity, and it must release the wake lock.
        KCAlarmService service = Robolectric.buildIntentService(KCAlarmService.class, started).create().get();
        service.onHandleIntent(started);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Full Term", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Time to start a kick count session!", shadowOf(posted.get(0)).getContentText().toString());
        PendingIntent open = posted.get(0).contentIntent;
        assertEquals(KickCounterActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        ((SwitchPreference) fragment.findPreference("enableKCReminderNotifications")).setChecked(false);
        // Switching reminders off cancels the alarm.
        idle();
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

    /**
     * Fails unless exactly one alarm is scheduled, so each settings change must replace the old
     * alarm rather than add another.
     */
    private static ScheduledAlarm onlyAlarm(AlarmManager am) {
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /**
     * Stores a finished session straight into the database, with kicks at the given offsets from
     * its start. The guid is built from the start time, so sessions with different starts get
     * different values. Callers then use the returned session's getId() as the stored id.
     */
    private KickCountSession saveSession(long start, long durationMs, long... kickOffsetsMs) {
        KickCounterDataSource source = new KickCounterDataSource(app);
        KickCountSession session = new KickCountSession(-1, "guid-" + start, start, start + durationMs, "", 0, false);
        source.addSession(session);
        for (long offset : kickOffsetsMs) {
            source.addKick(session, new DateTime(start + offset));
        }
        return session;
    }

    /**
     * Counts rows by opening kickCounter.db read-only, outside the app's data source. The cursor
     * and the database are closed even when the read fails.
     */
    private int countRows(String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.getDatabasePath("kickCounter.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(query, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }

    private static void kick(TextView button) {
        try {
            Thread.sleep(3); // kicks are told apart by their millisecond time
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        button.performClick();
    }

    /**
     * Presses a button of the latest dialog and lets its result run on the main looper.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Each list screen wraps its RecyclerView in a SuperRecyclerView.
     */
    private static RecyclerView recycler(android.app.Activity activity, int id) {
        return ((SuperRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, running the delayed tasks that fall due, such as the
     * screens' elapsed-time updates.
     */
    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
