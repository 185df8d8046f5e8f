package com.gardavo.fullterm.kickcounter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the daily kick count reminder alarm and starts KCAlarmService, holding a wake lock
 * until the service calls completeWakefulIntent.
 */
public class KCWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(context, KCAlarmService.class));
    }
}
