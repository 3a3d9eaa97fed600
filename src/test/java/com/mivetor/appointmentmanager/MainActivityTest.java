/*
 * Robolectric tests that log in and then drive the home screen. They check the tables the login
 * leaves, the lists built from today's appointments and the client types, and the screens that the
 * floating button, list clicks and menu items start. They also cover the contacts import behind
 * the READ_CONTACTS permission, log-out, and the alarms and reminder forwarding done on start-up.
 * Rows are written straight into the app's SQLite database through the shared test helpers, and a
 * fresh MainActivity is then built so that its lists read them. Started screens are read back from
 * the shadow activity's record of started intents, so the assertions follow the order in which the
 * clicks are made.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.db;
import static com.mivetor.appointmentmanager.TestSupport.login;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.user;
import static com.mivetor.appointmentmanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.SocialLoginActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Main.calenderview;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.contactlist;
import com.mivetor.appointmentmanager.Main.newappointment;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.Models.Contacts;
import com.mivetor.appointmentmanager.NotificationService.AlarmReceiver;
import com.mivetor.appointmentmanager.NotificationService.CreateApptAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Joins today's date, as yyyy-MM-dd, with the given time. This gives the text form the test
     * stores in ApptDate for rows meant to fall on today.
     */
    private static String today(String strTime) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + strTime;
    }

    @Test
    public void homeScreenListsTodaysAppointmentsAndClientTypes() {
        MainActivity oMain = login();
        // Each of the nine tables must exist after login. sqlite_master holds one row per named
        // object, so a count of "1" shows the table is there exactly once.
        for (String strTable : new String[]{"Client", "AddressList", "AppointmentsList", "ClientType", "ClientFavourites",
                "ClientApptListNotified", "Archive", "Account", "AppErrorLog"}) {
            assertEquals(strTable, "1", query("Select count(*) from sqlite_master where name = ?", strTable));
        }
        // Toasts from earlier steps are cleared, so getTextOfLatestToast can only report the one
        // the button raises while no appointments exist.
        ShadowToast.reset();
        oMain.findViewById(R.id.fab).performClick();
        assertEquals("No Appointments found.", ShadowToast.getTextOfLatestToast());

        String strUser = user();
        // ClientTypeID 1 puts Ann Lee under the first client type, which the later click on row 0
        // expects to find under the child key "1".
        db().execSQL("Insert into Client(FirstName, LastName, ClientTypeID, AccountID) values ('Ann', 'Lee', 1, ?)", new Object[]{strUser});
        // Two rows fall on today and the third lies years in the past, so only two should reach
        // today's list. The two differ in Priority, so the list screen later gets one High group
        // and one Low group.
        db().execSQL("Insert into AppointmentsList(ClientID, ApptDate, Notes, Priority, AccountID) values "
                + "(1, ?, 'a', 'High', ?), (1, ?, 'b', 'Low', ?), (1, '2001-01-01 10:00', 'old', 'Low', ?)",
                new Object[]{today("09:00"), strUser, today("11:00"), strUser, strUser});
        // A new activity is built after the inserts because the one from login had already loaded
        // its lists. The controller is kept for the pause and resume at the end.
        ActivityController<MainActivity> oControl = Robolectric.buildActivity(MainActivity.class).setup();
        oMain = oControl.get();
        ListView lstToday = oMain.findViewById(R.id.lstTodayClientAppts);
        assertEquals(2, lstToday.getAdapter().getCount());
        // Row 0 is the 09:00 appointment, and its text must end with the client's full name.
        assertTrue(((TextView) lstToday.getAdapter().getView(0, null, lstToday).findViewById(R.id.txtApptText)).getText().toString().endsWith("Ann Lee"));
        ListView lstTypes = oMain.findViewById(R.id.lstClientTypes);
        // The test adds no client types, so these three are present from login; index 1 must read
        // Friends.
        assertEquals(3, lstTypes.getAdapter().getCount());
        assertEquals("Friends", ((TextView) lstTypes.getAdapter().getView(1, null, lstTypes).findViewById(R.id.txtClientType)).getText());

        // With appointments now present, the same button opens the appointment list instead of
        // showing the toast. It passes the rows grouped by Priority in ChildDataData.
        oMain.findViewById(R.id.fab).performClick();
        Intent oIntent = shadowOf(oMain).getNextStartedActivity();
        assertEquals(appointmenttlist.class.getName(), oIntent.getComponent().getClassName());
        assertEquals("ApptList", oIntent.getStringExtra("Mode"));
        HashMap<?, ?> mapAppts = (HashMap<?, ?>) oIntent.getSerializableExtra("ChildDataData");
        assertEquals(1, ((List<?>) mapAppts.get("High")).size());
        assertEquals(1, ((List<?>) mapAppts.get("Low")).size());
        // Building the list screen from that very intent checks that the two priority groups
        // become two expandable groups.
        ExpandableListView lstGroups = Robolectric.buildActivity(appointmenttlist.class, oIntent).setup().get().findViewById(R.id.lstOptions);
        assertEquals(2, lstGroups.getExpandableListAdapter().getGroupCount());

        // performItemClick with a null view still reaches the list's click listener; position 0 is
        // the Business type.
        lstTypes.performItemClick(null, 0, 0);
        oIntent = shadowOf(oMain).getNextStartedActivity();
        assertEquals(clientlist.class.getName(), oIntent.getComponent().getClassName());
        assertEquals("Business", ((ArrayList<ClientType>) oIntent.getSerializableExtra("HeaderData")).get(0).strClientTypeName);
        // Children are keyed by the client type id as text, here "1", the type Ann was stored
        // with.
        List<ClientDetails> lstClients = ((HashMap<String, List<ClientDetails>>) oIntent.getSerializableExtra("ChildDataData")).get("1");
        assertEquals("Ann", lstClients.get(0).strFirstName);

        // appointments deleted elsewhere leave today's list when the home screen resumes
        db().execSQL("Update AppointmentsList Set IsDeleted = 1");
        // Pausing and resuming the same activity must reload today's list. getAdapter is asked
        // again on the same view, so a replaced adapter also passes.
        oControl.pause().resume();
        assertEquals(0, lstToday.getAdapter().getCount());
    }

    /** Serves two phone contacts, the second with a photo and an e-mail. */
    public static class PhoneContacts extends TestSupport.QueryProvider {
        /**
         * Answers both queries the contacts import makes: the e-mail lookup by contact id and the
         * phone list. E-mail rows come back only when the first selection argument is "2", so
         * contact 1 gets an empty cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.equals(Email.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{Email.ADDRESS});
                if ("2".equals(selectionArgs[0])) {
                    c.addRow(new Object[]{"bo@example.com"});
                }
                return c;
            }
            // Contact 1 appears on two phone rows, yet the test expects two contacts in total, the
            // first holding 0555 1000. So rows sharing a CONTACT_ID must collapse into one entry
            // that keeps the first number.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI});
            c.addRow(new Object[]{"1", "Al Day", "0555 1000", null});
            c.addRow(new Object[]{"1", "Al Day", "0555 1001", null});
            // Only contact 2 has a thumbnail URI; the test maps that URI to a three-byte stream.
            c.addRow(new Object[]{"2", "Bo Ek", "+44 555 2000", "content://com.android.contacts/contacts/2/photo"});
            return c;
        }
    }

    @Test
    public void menuOpensCalendarNewAppointmentAndContacts() {
        MainActivity oMain = login();
        // Each menu item must start the screen class passed to next.
        shadowOf(oMain).clickMenuItem(R.id.mnuCalendar);
        next(oMain, calenderview.class);
        shadowOf(oMain).clickMenuItem(R.id.mnuNewAppt);
        assertEquals("NewAppt", next(oMain, newappointment.class).getIntent().getStringExtra("Mode"));

        // Registering PhoneContacts under the contacts authority makes the resolver send the
        // ContactsContract queries to it.
        ProviderInfo oInfo = new ProviderInfo();
        oInfo.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneContacts.class).create(oInfo);
        // The photo URI resolves to three bytes, which must arrive as a PhotoData array of length
        // 3.
        shadowOf(oMain.getContentResolver()).registerInputStream(Uri.parse("content://com.android.contacts/contacts/2/photo"),
                new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(oMain).clickMenuItem(R.id.mnuContacts);
        // The first tap only asks for READ_CONTACTS. Robolectric records the request as a started
        // ACTION_REQUEST_PERMISSIONS intent, and taking it here leaves the contacts screen as the
        // next started one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(oMain).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(oMain).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(oMain).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Granting alone does not call the activity back, so the result is delivered by hand with
        // request code 1 for the import to run.
        oMain.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        List<Contacts> lstContacts = (List<Contacts>) next(oMain, contactlist.class).getIntent().getSerializableExtra("ContactsData");
        assertEquals(2, lstContacts.size());
        assertEquals("0555 1000", lstContacts.get(0).strPhone);
        assertNull(lstContacts.get(0).PhotoData);
        // A contact without an e-mail gets an empty string, while a missing photo stays null.
        assertEquals("", lstContacts.get(0).strEmail);
        assertEquals(3, lstContacts.get(1).PhotoData.length);
        assertEquals("bo@example.com", lstContacts.get(1).strEmail);
    }

    @Test
    public void logOutReturnsToLoginScreenForGood() {
        MainActivity oMain = login(true);
        shadowOf(oMain).clickMenuItem(R.id.mnuLogout);
        // Log-out finishes the home screen and opens the social login screen with SocialAccount 1.
        // The default of 0 in getIntExtra makes a missing extra fail.
        assertTrue(oMain.isFinishing());
        assertEquals(1, next(oMain, SocialLoginActivity.class).getIntent().getIntExtra("SocialAccount", 0));
        // A fresh app launch must land on the login screen, so log-out has to drop whatever let
        // the earlier launch reach the home screen.
        assertEquals(SocialLoginActivity.class, TestSupport.launch().getClass());
    }

    @Test
    public void startSyncsSchedulesAlarmsAndForwardsReminders() {
        MainActivity oMain = login();
        // Reading alarms waits until the SecDiff preference has been written, treating that as the
        // point by which start-up has scheduled them.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(oMain).contains("SecDiff"));
        List<ShadowAlarmManager.ScheduledAlarm> lstAlarms = shadowOf(oMain.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly two alarms are expected, and each must repeat with a positive interval.
        assertEquals(2, lstAlarms.size());
        List<String> lstReceivers = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm oAlarm : lstAlarms) {
            assertTrue(oAlarm.interval > 0);
            // The receiver class is read from the intent saved inside each alarm's PendingIntent.
            lstReceivers.add(shadowOf(oAlarm.operation).getSavedIntent().getComponent().getClassName());
        }
        assertTrue(lstReceivers.contains(AlarmReceiver.class.getName()));
        assertTrue(lstReceivers.contains(CreateApptAlarmReceiver.class.getName()));

        ArrayList<String> lstPriorities = new ArrayList<String>();
        lstPriorities.add("High");
        // A reminder reopens MainActivity with list data in its extras. The activity must pass
        // this straight on to the appointment list, keeping HeaderData as given, even with an
        // empty ChildDataData map.
        Intent oReminder = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("CallingMode", "Multiple").putExtra("Mode", "ApptList")
                .putExtra("HeaderData", lstPriorities).putExtra("ChildDataData", new HashMap<String, Object>());
        MainActivity oFromReminder = Robolectric.buildActivity(MainActivity.class, oReminder).setup().get();
        Intent oList = shadowOf(oFromReminder).getNextStartedActivity();
        assertNotNull(oList);
        assertEquals(appointmenttlist.class.getName(), oList.getComponent().getClassName());
        assertEquals(lstPriorities, oList.getSerializableExtra("HeaderData"));
        assertEquals("ApptList", oList.getStringExtra("Mode"));
    }
}
