/*
 * Starts NotifyIndicatorService from the receiving context each time a broadcast arrives. Nothing
 * from the incoming intent is passed on, so the started service gets a bare intent.
 */
package com.mivetor.appointmentmanager.NotificationService;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivetor.appointmentmanager.PushNotification.NotifyIndicatorService;

public class CreateApptAlarmReceiver extends BroadcastReceiver {

    NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent i=new Intent(context,  NotifyIndicatorService.class);
        context.startService(i);
    }
}
