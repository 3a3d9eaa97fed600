/*
 * Starts NotifyService on each broadcast it receives, ignoring the incoming intent's action and
 * extras, so each delivery triggers one reminder pass in that service.
 */
package com.mivetor.appointmentmanager.NotificationService;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i=new Intent(context, NotifyService.class);
        context.startService(i);
    }
}
