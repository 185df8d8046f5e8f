/*
 * Checks KickCounter's rules without screens: the kick-goal and session-time thresholds, keeping
 * the kick count and the stored kicks in step, restoring an active session from the database, and
 * the reminder path from receiver to service. KickCounter.setContext(app) acts as an app restart:
 * it rebuilds the shared instance, so whatever holds afterwards was read back from storage.
 * Preferences are written as strings and committed before the counter is asked.
 */
package com.gardavo.fullterm.kickcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;
import android.preference.PreferenceManager;

import com.gardavo.fulltermlib.kickcounter.KickCountSession;
import com.gardavo.fulltermlib.kickcounter.KickCounter;
import com.gardavo.fulltermlib.kickcounter.KickCounterDataSource;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class KickCounterRulesTest {
    /**
     * Both fields use the Robolectric application that the counter also reads from, so a committed
     * preference is seen on the next threshold check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void kickGoalIsReachedAtEqualityAndTimeLimitSparesExtendedSessions() {
        // With a goal of two, the first kick leaves the threshold unmet and the second reaches it,
        // so equality counts. After the session ends, no goal is reported.
        prefs.edit().putString("KCMaxKickCount", "2").commit();
        KickCounter kc = KickCounter.getInstance();
        kc.startSession();
        kick(kc);
        assertFalse(kc.hasReachedMaxKickCountThreshold());
        kick(kc);
        assertTrue(kc.hasReachedMaxKickCountThreshold());
        kc.endSession();
        assertFalse(kc.hasReachedMaxKickCountThreshold());

        // A session running for 90 s, as found in the database after a restart.
        new KickCounterDataSource(app).addSession(new KickCountSession(System.currentTimeMillis() - 90_000));
        // Rebuilding the counter picks up the 90 s session as the active one.
        KickCounter.setContext(app);
        kc = KickCounter.getInstance();
        // 90 s is under a two-minute limit and over a one-minute one. The limit is read from the
        // preference on each call, with no rebuild in between.
        prefs.edit().putString("KCMaxSessionTime", "2").commit();
        assertFalse(kc.hasReachedMaxSessionTimeThreshold());
        prefs.edit().putString("KCMaxSessionTime", "1").commit();
        assertTrue(kc.hasReachedMaxSessionTimeThreshold());
        // Extending the session silences the limit. The flag survives a rebuild, so it is stored
        // with the session.
        kc.setCurrentSessionExtended(true);
        assertFalse(kc.hasReachedMaxSessionTimeThreshold());
        KickCounter.setContext(app);
        assertFalse(KickCounter.getInstance().hasReachedMaxSessionTimeThreshold());
        assertTrue(KickCounter.getInstance().isCurrentSessionExtended());
    }

    @Test
    public void addedAndDeletedKicksKeepCountAndStoredKicksInStep() {
        KickCounter kc = KickCounter.getInstance();
        kc.startSession();
        kick(kc);
        kick(kc);
        kick(kc);
        List<DateTime> kicks = kc.currentSessionKickList();
        assertEquals(3, kicks.size());
        assertEquals(3, kc.currentSessionKickCount());
        // Deleting the middle kick by its time lowers both the count and the list to two.
        kc.deleteCurrentSessionKick(kicks.get(1));
        assertEquals(2, kc.currentSessionKickCount());
        List<DateTime> left = kc.currentSessionKickList();
        assertEquals(2, left.size());
        assertFalse(left.contains(kicks.get(1)));
        // The kick list read is checked for leaked cursors, and so is isSessionActive after the
        // session ends.
        assertClosesItsCursors(kc::currentSessionKickList);
        kc.endSession();

        assertClosesItsCursors(kc::isSessionActive);

        // A session read back from its row has the count but not yet the kicks.
        KickCountSession saved = kc.getSessionList().get(0);
        assertEquals(2, saved.getKickCount());
        // The kicks are loaded separately and match the list left in the session. Deleting one
        // through the saved session lowers the stored count, which is seen by reading the row
        // again by id.
        assertEquals(left, kc.getKicksForSession(saved));
        kc.deleteKickForSession(saved, left.get(0));
        KickCountSession reread = kc.getSessionById(saved.getId());
        assertEquals(1, reread.getKickCount());
        assertEquals(1, kc.getKicksForSession(reread).size());
    }

    @Test
    public void activeSessionIsRestoredFromTheDatabaseAfterRestart() {
        KickCounter kc = KickCounter.getInstance();
        assertFalse(kc.isSessionActive());
        kc.startSession();
        DateTime start = kc.currentSessionStartTime();
        kick(kc);
        kick(kc);

        KickCounter.setContext(app); // as after the app was killed and started again
        KickCounter restored = KickCounter.getInstance();
        assertTrue(restored.isSessionActive());
        // The restored session keeps its start time and its two kicks, and it accepts a third.
        assertEquals(start, restored.currentSessionStartTime());
        assertEquals(2, restored.currentSessionKickCount());
        kick(restored);
        assertEquals(3, restored.currentSessionKickCount());
        restored.endSession();

        // After the session ends and the counter is rebuilt again, nothing is active and one
        // session with all three kicks is stored.
        KickCounter.setContext(app);
        assertFalse(KickCounter.getInstance().isSessionActive());
        List<KickCountSession> sessions = KickCounter.getInstance().getSessionList();
        assertEquals(1, sessions.size());
        assertEquals(3, sessions.get(0).getKickCount());
        assertEquals(start, sessions.get(0).getStartTime());
    }

    @Test
    public void reminderServicePostsOnlyWhenOnAndSoundsOnlyWhenAsked() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reminders are off by default, so the service posts nothing.
        runReminder();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        prefs.edit().putBoolean("enableKCReminderNotifications", true).commit();
        // Once reminders are on, one notification with id 1 is posted with no sound. The next run
        // replaces it under the same id, now with the default notification sound.
        runReminder();
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(nm).getNotification(1).sound);

        prefs.edit().putBoolean("enableKCReminderSoundNotification", true).commit();
        runReminder();
        Notification withSound = shadowOf(nm).getNotification(1);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), withSound.sound);
    }

    /** Fails when the call leaves a cursor open: StrictMode reports it once the cursor is collected. */
    private static void assertClosesItsCursors(Runnable call) {
        // A thread-safe list, because the listener is called on whichever thread reports the
        // violation, such as the finalizer.
        List<Violation> leaks = new CopyOnWriteArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    if (v instanceof SqliteObjectLeakedViolation) leaks.add(v);
                }).build());
        call.run();
        // Leaked cursors are only reported when they are finalized, so this runs up to ten
        // collection rounds and stops as soon as a leak is seen.
        for (int i = 0; i < 10 && leaks.isEmpty(); i++) {
            System.gc();
            System.runFinalization();
        }
        // The policy is set back to LAX so it does not carry into other tests. Comparing with an
        // empty list puts any violations in the failure message.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(Collections.emptyList(), leaks);
    }

    /** The alarm's path: the receiver takes a wake lock, and the service must release it, posting or not. */
    private void runReminder() {
        new KCWakefulReceiver().onReceive(app, new Intent());
        // The receiver starts the service and the intent is captured. Calling onHandleIntent with
        // it does directly what the system would do.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(KCAlarmService.class, intent).create().get().onHandleIntent(intent);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static void kick(KickCounter kc) {
        try {
            Thread.sleep(3); // kicks are told apart by their millisecond time
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        kc.countKick();
    }
}
