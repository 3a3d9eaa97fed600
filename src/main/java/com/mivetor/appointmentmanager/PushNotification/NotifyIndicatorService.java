/*
 * Runs as a started service that posts a reminder notification about creating appointments, and
 * listens for a broadcast that stops it. onCreate registers an inner receiver for ACTION, and
 * onDestroy unregisters it, so the two calls pair over the service's lifetime. Each onStartCommand
 * cancels the earlier notification under NOTIFICATION_ID and posts a new one, styled by the
 * ModeType preference, whose tap opens MainActivity. A broadcast with ACTION whose
 * STOP_SERVICE_BROADCAST_KEY extra equals RQS_STOP_SERVICE stops the service and clears the app's
 * notifications.
 */
package com.mivetor.appointmentmanager.PushNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.R;

public class NotifyIndicatorService extends Service {

    /**
     * Created in onCreate and unregistered in onDestroy, so it is non-null between those two
     * calls.
     */
    NotifyIndicatorServiceReceiver notifyServiceReceiver;

    static final String ACTION = "NotifyServiceAction";
    //Notification ID
    private static final int NOTIFICATION_ID = 1200;
    // Extra key of the stop service broadcast Intent
    static final String STOP_SERVICE_BROADCAST_KEY = "StopServiceBroadcastKey";
    // Request value that stops the service
    static final int RQS_STOP_SERVICE = 1;
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.notifyServiceReceiver = new NotifyIndicatorServiceReceiver();
        this.registerReceiver(this.notifyServiceReceiver, new IntentFilter(ACTION));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Context context = this.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means repeated starts replace the single notification instead of
        // stacking copies, because the same ID is reused when posting below.
        notificationManager.cancel(NOTIFICATION_ID);

        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NOTIFICATION_ID also serves as the request code, so every start asks for the same
        // PendingIntent that opens MainActivity.
        pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setContentTitle("Create Appointments");
        builder.setContentText("Start your day with new appointments");
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // A missing preference counts as "2", the plain notification. Any value other than "2",
        // "3" or "4" posts nothing, although the old notification was already cancelled above.
        String strModeType = sharedPreferences.getString("ModeType", "2");

        // Mode "2" posts with neither vibration nor sound. This if stands apart from the chain
        // below, but the three values exclude each other, so at most one notify runs.
        if (strModeType.equals("2")) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        if (strModeType.equals("3")) {
            // Mode "3": the pattern alternates wait and vibrate times in milliseconds, so it waits
            // 1 s, vibrates 1 s, pauses 1 s, vibrates 1 s and pauses 1 s.
            builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else if (strModeType.equals("4")) {
            // Mode "4" adds the device's default notification sound instead of vibration.
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //BroadcastReceiver that stops the service and clears its notifications.
    public class NotifyIndicatorServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as 0, which is not RQS_STOP_SERVICE, so it is
            // ignored.
            int rqs = intent.getIntExtra(STOP_SERVICE_BROADCAST_KEY, 0);

            if (rqs == RQS_STOP_SERVICE) {
                // Stops the enclosing service instance; its onDestroy then unregisters this
                // receiver.
                NotifyIndicatorService.this.stopSelf();
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // cancelAll removes every notification this app has posted, not only the one under
                // NOTIFICATION_ID.
                notificationManager.cancelAll();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Must pair with the registerReceiver call in onCreate; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        this.unregisterReceiver(this.notifyServiceReceiver);
        super.onDestroy();
    }

}
