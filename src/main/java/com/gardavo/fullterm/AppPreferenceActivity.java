/*
 * Hosts a preference fragment built from app_preferences inside the drawer layout, and listens to
 * the default SharedPreferences only while the screen is resumed. A change to either kick count
 * reminder key cancels the daily alarm and, if reminders are on, sets it again for the next
 * occurrence of the chosen hour.
 */
package com.gardavo.fullterm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.gardavo.fullterm.kickcounter.KCWakefulReceiver;
import com.gardavo.fullterm.util.FullTermBaseAppCompatActivity;
import com.gardavo.fulltermlib.util.AppSettings;

import org.joda.time.DateTime;

/**
 * Settings screen. The preferences are stored in the default SharedPreferences, where AppSettings
 * reads them. Changing the kick count reminder sets or cancels its daily alarm.
 */
public class AppPreferenceActivity extends FullTermBaseAppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Public and static, so the framework can recreate it after a configuration change without an
     * outer activity instance.
     */
    public static class AppPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_preference);
        setupNavigationDrawer(R.id.nav_settings);

        // On recreation the FragmentManager restores the fragment it already had; replacing it
        // here would throw that one away for a fresh instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferenceContainer, new AppPreferenceFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The literal goes first so that a null key can't throw; changes to any other key need no
        // action here.
        if ("enableKCReminderNotifications".equals(key) || "dailyKCReminderTime".equals(key)) {
            scheduleKickCountReminder();
        }
    }

    /**
     * Replaces the daily alarm that fires KCWakefulReceiver: set at the reminder hour when
     * reminders are on, cancelled when they are off.
     */
    private void scheduleKickCountReminder() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The context, request code 0 and explicit intent are the same on every call, so this
        // PendingIntent matches the one the alarm was set with and cancel can find it.
        PendingIntent reminderIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, KCWakefulReceiver.class), 0);
        alarmManager.cancel(reminderIntent);

        AppSettings settings = AppSettings.getInstance();
        if (settings.IsKCRemindersEnabled()) {
            // Today at the reminder hour. For example, with hour 20 at 14:30 this is 20:00 today,
            // but at 21:10, or at exactly 20:00, the time is not after now and moves to 20:00
            // tomorrow.
            DateTime nextReminder = DateTime.now().withTime(settings.KCReminderHour(), 0, 0, 0);
            if (!nextReminder.isAfterNow()) {
                nextReminder = nextReminder.plusDays(1);
            }
            // Wall-clock time that wakes the device, then every 24 hours from that first trigger.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextReminder.getMillis(),
                    AlarmManager.INTERVAL_DAY, reminderIntent);
        }
    }
}
