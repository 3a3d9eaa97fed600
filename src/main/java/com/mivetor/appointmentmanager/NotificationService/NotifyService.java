/*
 * Posts appointment reminders. Each start reads the user and the reminder window from default
 * shared preferences, then queries the local AppointmentManager SQLite database for that user's
 * undeleted appointments that fall due within the window and are not yet listed in
 * ClientApptListNotified. It records each found appointment in that table so it is not announced
 * again, and groups them by priority. One priority group yields a notification titled with a
 * client name and time, while several groups yield a count; either one opens MainActivity with the
 * priority headers and grouped lists as extras. A receiver registered in onCreate lets a broadcast
 * stop the service and clear its notifications.
 */
package com.mivetor.appointmentmanager.NotificationService;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NotifyService  extends Service {

    private NotificationManager notificationManager;
    /**
     * Every post shares this ID, so each new reminder replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 790;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while this service
     * instance exists.
     */
    NotifyServiceReceiver notifyServiceReceiver;
    /**
     * Reopened on every start that runs a reminder pass and closed at the end of that pass.
     */
    public static SQLiteDatabase db;
    /**
     * Read from the LocalUserID preference on every start; it is 0 when that key is missing.
     */
    int iUserID;

    /**
     * A broadcast to ACTION must carry this int extra equal to RQS_STOP_SERVICE for the receiver
     * to stop the service.
     */
    static final String STOP_SERVICE_BROADCAST_KEY = "StopServiceBroadcastKey";
    static final int RQS_STOP_SERVICE = 1;
    private PendingIntent pendingIntent;
    static final String ACTION = "NotifyServiceAction";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService.
        return null;
    }

    @Override
    public void onCreate() {

        notifyServiceReceiver = new NotifyServiceReceiver();
        // onCreate runs once per service instance, so later starts reuse this registration until
        // onDestroy removes it.
        registerReceiver(notifyServiceReceiver, new IntentFilter(ACTION));
        super.onCreate();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Context context = getApplicationContext();
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the last reminder before checking again, so if nothing is due now the old
        // notification just disappears.
        notificationManager.cancel(NOTIFICATION_ID);


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        iUserID = settings.getInt("LocalUserID",0);


        // The pass runs when AppStarted is "1" (also the value used when the key is absent) or
        // when no foreground process lists this package. Otherwise the start only clears the old
        // reminder.
        if(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("AppStarted", "1").equals("1") || isAppIsInBackground(context)){

            String sReminderInMins = "";

            // ReminderType maps to a window in minutes: 1 gives 5, 2 gives 15, 3 gives 30, 4 gives
            // 60, 5 gives 180 and 6 gives 360. A missing setting counts as 2, so the window is 15
            // minutes.
            String nReminderType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ReminderType", "2");

            if (nReminderType.equals("1") == true)
                sReminderInMins = "5";
            else if (nReminderType.equals("2") == true)
                sReminderInMins = "15";
            else if (nReminderType.equals("3") == true)
                sReminderInMins = "30";
            else if (nReminderType.equals("4") == true)
                sReminderInMins = "60";
            else if (nReminderType.equals("5") == true)
                sReminderInMins = "180";
            else if (nReminderType.equals("6") == true)
                sReminderInMins = "360";

            // Declared outside the loops, so afterwards it holds the last appointment read; the
            // single-group title uses that appointment's date.
            ClientAppt clientAppt = null;

            ArrayList<String> headers = new ArrayList<String>();
            HashMap<String, List<ClientAppt>> childData = new HashMap<String, List<ClientAppt>>();

            // Ends as the client of the last appointment read, which is the client the
            // single-group title looks up.
            int nClientID = 0;

            db = openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
            // ApptDate text must begin with this pattern to parse. A row that fails to parse gets
            // no ClientApptListNotified entry.
            SimpleDateFormat fmtDateAndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // Computes minutes until the appointment. Both timestamps are read in the same zone,
            // their second counts are subtracted, and the result is divided by 60 with integer
            // truncation. For example, at 14:05:30 an appointment at 14:20 is 870 seconds away,
            // which gives 14 and falls inside a 15-minute window. An appointment 30 seconds past
            // gives -30/60, which truncates to 0, so it still matches.
            final Cursor cFilterPriority = db.rawQuery("Select distinct Priority  " +
                    " from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " " +
                    " and  (strftime('%s',ApptDate) - strftime('%s',datetime('now','localtime'))) / (60)  between 0 and " + sReminderInMins + " " +
                    " and AppointmentID not in (select AppointmentID from  ClientApptListNotified where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " ) " , null);

            // Each distinct priority is collected once, and these become the group headers.
            if((cFilterPriority!=null) && (cFilterPriority.moveToFirst())){

                do{
                    headers.add(cFilterPriority.getString(cFilterPriority.getColumnIndex("Priority")));
                }while(cFilterPriority.moveToNext());
            }
            cFilterPriority.close();

            // Runs one query per priority with the same window and exclusion. A row has a single
            // Priority, so no appointment lands in two groups.
            for(String priority : headers) {

                List<ClientAppt> lstAppt = new ArrayList<ClientAppt>();
                final Cursor cAppointments = db.rawQuery("Select * " +
                        " from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " " +
                        " and  (strftime('%s',ApptDate) - strftime('%s',datetime('now','localtime'))) / (60)  between 0 and " + sReminderInMins + " " +
                        " and AppointmentID not in (select AppointmentID from  ClientApptListNotified where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " ) " +
                        " and Priority=?", new String[]{String.valueOf(priority)});


                if ((cAppointments != null) && (cAppointments.moveToFirst())) {

                    do {

                        clientAppt = null;
                        try {
                            clientAppt = new ClientAppt(cAppointments.getInt(cAppointments.getColumnIndex("AppointmentID")), cAppointments.getInt(cAppointments.getColumnIndex("ClientID")), fmtDateAndTime.parse(cAppointments.getString(cAppointments.getColumnIndex("ApptDate")))
                                    , cAppointments.getString(cAppointments.getColumnIndex("Notes")), cAppointments.getString(cAppointments.getColumnIndex("Priority")), cAppointments.getInt(cAppointments.getColumnIndex("AccountID"))
                            );

                            // Insert into ClientApptListNotified table
                            ContentValues valuesAppt = new ContentValues();
                            valuesAppt.put("AppointmentID", clientAppt.iAppointmentID);
                            valuesAppt.put("AccountID", iUserID);

                            // Both queries exclude IDs found in this table, which keeps later
                            // passes from announcing the same appointment. The insert happens
                            // before any post, so an appointment counts as notified even if no
                            // notification follows.
                            db.insert("ClientApptListNotified", null, valuesAppt);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        nClientID = clientAppt.iClientID;

                        lstAppt.add(clientAppt);
                    } while (cAppointments.moveToNext());
                }
                cAppointments.close();

                // Map of priority to appointments. It is a HashMap, so its iteration order need
                // not follow headers.
                childData.put(priority, lstAppt);

            }

                // With exactly one priority group, the title names one appointment even if the
                // group holds several, using the client and date of the last row read. With
                // nothing due the map is empty, and neither branch posts.
                if (childData.size() == 1) {

                    // Retrieve Current client
                    final Cursor cClient = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + nClientID, null);

                    String strClientName = "";

                    // Keeps the name from the last matching row. If the client row is missing, the
                    // name stays empty and the title begins with a space.
                    if ((cClient.getCount() > 0) && (cClient != null) && (cClient.moveToFirst())) {

                        do {
                            strClientName = cClient.getString(cClient.getColumnIndex("FirstName")) + " " + cClient.getString(cClient.getColumnIndex("LastName"));

                        } while (cClient.moveToNext());
                    }
                    cClient.close();

                    Intent apptListIntent = new Intent(this, com.mivetor.appointmentmanager.Main.MainActivity.class);
                    apptListIntent.putExtra("CallingMode", "Multiple");
                    apptListIntent.putExtra("Mode", "ApptList");
                    // Both branches send the same extras, the header list and the grouped map, so
                    // MainActivity can rebuild the appointment list.
                    apptListIntent.putExtra("HeaderData",headers);
                    apptListIntent.putExtra("ChildDataData",childData);
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // finishes activities above an existing MainActivity in that task.
                    apptListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    apptListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    // Request code 0 with FLAG_UPDATE_CURRENT makes every post update one shared
                    // pending intent, replacing its extras with this pass's data.
                    pendingIntent = PendingIntent.getActivity(context, 0, apptListIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(NotifyService.this);
                    // hh is the 12-hour clock that the AM/PM marker a goes with, giving for example "02:30 PM".
                    builder.setContentTitle(strClientName + " " + new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault()).format(clientAppt.dApptDate));
                    builder.setContentText("Tap here to View Appointment");

                    builder.setSmallIcon(R.drawable.ic_launcher);
                    // Tapping opens MainActivity and dismisses the notification.
                    builder.setAutoCancel(true);

                    builder.setContentIntent(pendingIntent);

                    // ModeType selects delivery, with a default of 2: 2 posts with the builder's
                    // defaults, 3 adds vibration, and 4 adds the default notification sound. Any
                    // other value posts nothing.
                    String strModeType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ModeType", "2");

                    if (strModeType.equals("2") == true) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                    // Not chained to the check above with else, but the values exclude each other,
                    // so at most one branch posts.
                    if (strModeType.equals("3") == true) {

                        // A vibration pattern starts with a delay and then alternates on and off,
                        // so this waits 1000 ms, vibrates, pauses, then vibrates again, each step
                        // lasting 1000 ms.
                        long[] v = {1000, 1000, 1000, 1000, 1000};
                        builder.setVibrate(v);


                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);

                    } else if (strModeType.equals("4") == true) {

                        // The system's default notification sound.
                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        builder.setSound(soundUri);

                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }

                }
                else if(childData.size() > 1)
                {
                    Intent apptListIntent = new Intent(this, com.mivetor.appointmentmanager.Main.MainActivity.class);
                    apptListIntent.putExtra("CallingMode", "Multiple");
                    apptListIntent.putExtra("Mode", "ApptList");
                    apptListIntent.putExtra("HeaderData",headers);
                    apptListIntent.putExtra("ChildDataData",childData);
                    apptListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    apptListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                    pendingIntent = PendingIntent.getActivity(context, 0, apptListIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(NotifyService.this);
                    // Counts appointments across all groups; for example, two in one group and one
                    // in another give "View Appointments (3)".
                    int iApptCount = 0;
                    for (List<ClientAppt> lstAppts : childData.values()) {
                        iApptCount += lstAppts.size();
                    }
                    builder.setContentTitle("View Appointments (" + iApptCount + ")");
                    builder.setContentText("Tap here to View Appointments");
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setAutoCancel(true);
                    builder.setContentIntent(pendingIntent);

                    String strModeType = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("ModeType", "2");

                    if (strModeType.equals("2") == true) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                    if (strModeType.equals("3") == true) {

                        long[] v = {1000, 1000, 1000, 1000, 1000};
                        builder.setVibrate(v);

                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);

                    } else if (strModeType.equals("4") == true) {

                        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        builder.setSound(soundUri);

                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        Notification notification = builder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }
            // Closed only here, inside the same guarded block where it was opened.
            db.close();

        }

        // Returns the default Service start result. The pass never calls stopSelf, so the service
        // stays until the stop broadcast arrives or the system ends it.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(notifyServiceReceiver);
        super.onDestroy();
    }

    public class NotifyServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra reads as 0 and is ignored.
            int rqs = intent.getIntExtra(STOP_SERVICE_BROADCAST_KEY, 0);

            if (rqs == RQS_STOP_SERVICE){
                // Stops the service and then removes every notification this app has posted, not
                // just the reminder.
                stopSelf();

                NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.cancelAll();
            }
        }
    }

    /**
     * Returns false only when some process of foreground importance lists this package in pkgList.
     * Otherwise it returns true, including when the process list is empty.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for(String activeProcess : processInfo.pkgList) {
                    if(activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

}
