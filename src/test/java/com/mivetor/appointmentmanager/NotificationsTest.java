/*
 * Robolectric tests for the reminder path. An alarm that MainActivity scheduled is fired, its
 * receiver starts a service, the service is run by hand, and the notification it posts is read
 * back by id. The reminder test sets the app in front or behind through the activity lifecycle and
 * the shadow ActivityManager's process list. It then checks which appointments are notified, that
 * each is notified only once, and where a tap leads. Every test that fires an alarm logs in first
 * so the alarms exist; the push test checks only the log lines of the Firebase message service.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.NotificationService.AlarmReceiver;
import com.mivetor.appointmentmanager.NotificationService.CreateApptAlarmReceiver;
import com.mivetor.appointmentmanager.NotificationService.NotifyService;
import com.mivetor.appointmentmanager.PushNotification.MyFirebaseMessagingService;
import com.mivetor.appointmentmanager.PushNotification.NotifyIndicatorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Fires MainActivity's alarm for the receiver and runs the service that the receiver starts. */
    private Notification fire(Class<?> receiver, Class<? extends Service> service, int id) {
        // Alarms are matched by the receiver class in their saved intent, since MainActivity
        // schedules two different ones.
        ShadowAlarmManager oAlarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm oAlarm : oAlarms.getScheduledAlarms()) {
            if (shadowOf(oAlarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                oAlarms.fireAlarm(oAlarm);
            }
        }
        // The broadcast reaches the receiver on the main looper, so the looper is idled before the
        // service start can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent oIntent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), oIntent.getComponent().getClassName());
        // Only the first started service is checked and run, with start id 1, and it is destroyed
        // before the notification is read. A null result means nothing was posted under that id.
        Robolectric.buildService(service, oIntent).create().startCommand(0, 1).destroy();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Taps the notification; returns the activity it opens. */
    private MainActivity tap(Notification oNotification) throws Exception {
        // Earlier started activities are cleared, so the next started one is the activity the
        // PendingIntent opens.
        shadowOf(app).clearNextStartedActivities();
        // Sending the content PendingIntent stands for the user's tap.
        oNotification.contentIntent.send();
        Intent oIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), oIntent.getComponent().getClassName());
        // The new MainActivity is built from that intent, so its handling of the reminder extras
        // runs in setup.
        return Robolectric.buildActivity(MainActivity.class, oIntent).setup().get();
    }

    private static String title(Notification oNotification) {
        // Title and text are joined with " / " so that one string assertion covers both.
        return oNotification.extras.getString(Notification.EXTRA_TITLE) + " / " + oNotification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** An appointment as newappointment saves it, the given minutes from now; returns its ApptDate. */
    private static String appointment(long lClientID, int iMinutes, String strPriority, String strUserID) {
        // Minutes become milliseconds in long arithmetic, and ApptDate is stored at minute
        // precision in local time.
        String strDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + iMinutes * 60000L));
        ContentValues values = new ContentValues();
        values.put("ClientID", lClientID);
        values.put("ApptDate", strDate);
        values.put("Notes", "Checkup");
        values.put("Priority", strPriority);
        values.put("IsSavedOffline", 1);
        values.put("AccountID", strUserID);
        TestSupport.db().insert("AppointmentsList", null, values);
        return strDate;
    }

    @Test
    public void reminderPostsDueAppointmentsOnceAndOpensTheirList() throws Exception {
        MainActivity oMain = TestSupport.login();
        String strUserID = TestSupport.user();
        ContentValues oClient = new ContentValues();
        oClient.put("FirstName", "Ann");
        oClient.put("LastName", "Lee");
        oClient.put("ClientTypeID", 1);
        oClient.put("IsSavedOffline", 1);
        oClient.put("AccountID", strUserID);
        long lClientID = TestSupport.db().insert("Client", null, oClient);
        String strDate = appointment(lClientID, 10, "High", strUserID);

        // While the app is in front (HomeFragment wrote AppStarted "0") no reminder is posted.
        assertNull(fire(AlarmReceiver.class, NotifyService.class, 790));

        // The user leaves the app: its screen stops and the process serves only the reminder.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(oMain);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(oMain);
        // The shadow process list reports this package at service importance, so a check of
        // running processes finds the app not in front.
        ActivityManager.RunningAppProcessInfo oProcess = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        oProcess.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(oProcess));

        // The notification shows the time in 12-hour form with AM or PM, so the stored 24-hour
        // ApptDate is reformatted; for example, 14:05 becomes 02:05 PM.
        String strTime = new SimpleDateFormat("yyyy-MM-dd hh:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(strDate));
        assertEquals("Ann Lee " + strTime + " / Tap here to View Appointment", title(fire(AlarmReceiver.class, NotifyService.class, 790)));
        // The next alarm finds the same appointment already notified.
        assertNull(fire(AlarmReceiver.class, NotifyService.class, 790));

        // Three new appointments in two priority groups give one notification; one beyond 15 minutes waits.
        appointment(lClientID, 5, "Low", strUserID);
        appointment(lClientID, 12, "Medium", strUserID);
        appointment(lClientID, 13, "Medium", strUserID);
        appointment(lClientID, 40, "High", strUserID);
        // The count is 3 rather than 4 because the High appointment was already notified and the
        // 40-minute one is not yet due.
        Notification oNotification = fire(AlarmReceiver.class, NotifyService.class, 790);
        assertEquals("View Appointments (3) / Tap here to View Appointments", title(oNotification));
        // The daily create-appointments nudge leaves the reminder's tap working.
        fire(CreateApptAlarmReceiver.class, NotifyIndicatorService.class, 1200);

        // The tap hands the notified groups on to the list, which shows the coming month's appointments;
        // the tap's new home screen replaces the old one.
        MainActivity oHome = tap(oNotification);
        // The original activity is destroyed only after the new one exists. This checks that its
        // teardown leaves the new screen's database use working, which the button click below
        // relies on.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(oMain);
        // HeaderData is copied and sorted because only the set of groups is asserted, not their
        // order. It must hold Low and Medium, without the earlier High.
        ArrayList<String> arrGroups = new ArrayList<String>((List<String>) shadowOf(oHome).peekNextStartedActivity().getSerializableExtra("HeaderData"));
        Collections.sort(arrGroups);
        assertEquals("[Low, Medium]", arrGroups.toString());
        ExpandableListView oGroups = next(oHome, appointmenttlist.class).findViewById(R.id.lstOptions);
        // The list screen loads the month's appointments itself, so the High appointment adds a
        // third group beside Low and Medium.
        assertEquals(3, oGroups.getExpandableListAdapter().getGroupCount());
        // Back on the new home screen, its Appointments button still reads the database.
        oHome.findViewById(R.id.fab).performClick();
        next(oHome, appointmenttlist.class);
        // No error rows may have been logged anywhere along this path.
        assertEquals("0", TestSupport.query("Select count(*) from AppErrorLog"));
    }

    @Test
    public void dailyAlarmPostsCreateAppointmentsWhichOpensHome() throws Exception {
        TestSupport.login();
        // The create-appointments notification needs no appointments in the database.
        Notification oNotification = fire(CreateApptAlarmReceiver.class, NotifyIndicatorService.class, 1200);
        assertEquals("Create Appointments / Start your day with new appointments", title(oNotification));
        // Its tap opens the home screen without passing on to a list, so nothing further is
        // started.
        assertNull(shadowOf(tap(oNotification)).peekNextStartedActivity());
    }

    @Test
    public void pushMessageIsLogged() {
        Bundle oMessage = new Bundle();
        oMessage.putString("from", "4711");
        oMessage.putString("gcm.n.e", "1");
        oMessage.putString("gcm.n.body", "New offer");
        // RemoteMessage reads the sender and the body text from the bundle keys; the service is
        // created and called directly, without a delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(oMessage));
        // The service logs under the tag "FCM Service", with the sender first and the body second;
        // get(0) and get(1) rely on that order.
        assertEquals("From: 4711", ShadowLog.getLogsForTag("FCM Service").get(0).msg);
        assertEquals("Notification Message Body: New offer", ShadowLog.getLogsForTag("FCM Service").get(1).msg);
    }
}
