/*
 * Posts the kick-count reminder notification when the wakeful receiver hands this service an
 * intent, but only if reminders are switched on in app settings. onHandleIntent reads both
 * reminder settings and builds a notification that opens KickCounterActivity. It adds the default
 * notification sound only when the sound setting is on. It calls completeWakefulIntent on the same
 * intent on both the early-return path and the posting path.
 */
package com.gardavo.fullterm.kickcounter;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.gardavo.fullterm.R;
import com.gardavo.fullterm.kickcounter.activity.KickCounterActivity;
import com.gardavo.fulltermlib.util.AppSettings;

public class KCAlarmService extends IntentService {

    /**
     * IntentService needs a worker thread name passed to super; onHandleIntent runs on that worker
     * thread, one intent at a time.
     */
    public KCAlarmService() {
        super("KCAlarmService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // No binding is offered; work arrives only through started intents.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        boolean isAlarmEnabled = AppSettings.getInstance().IsKCRemindersEnabled();
        // Reminders switched off in settings post nothing, but still release the wake lock.
        if(!isAlarmEnabled) {
            KCWakefulReceiver.completeWakefulIntent(intent);
            return;
        }
        boolean isAlarmSoundEnabled = AppSettings.getInstance().IsKCReminderSoundEnabled();

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(getApplicationContext(), KickCounterActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle("Full Term")
                .setContentText("Time to start a kick count session!")
                .setContentIntent(pendingIntent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.babyfeetwhite);
        } else {
            builder.setSmallIcon(R.drawable.fullterm_icon);
        }

        if(isAlarmSoundEnabled) {
            builder.setSound(sound);
        }

        Notification notification = builder.build();
        // A fixed id means each new reminder replaces any earlier one still showing instead of
        // stacking beside it.
        int NOTIFICATION_ID = 1;

        notificationManager.notify(NOTIFICATION_ID, notification);

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        KCWakefulReceiver.completeWakefulIntent(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
