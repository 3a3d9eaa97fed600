/*
 * Robolectric tests of the appointment screens that tap views, spinners and dialogs and read the
 * results from the expandable list, toasts and the database. Each test logs in, writes clients and
 * appointments straight into the Client and AppointmentsList tables, then reaches the list from
 * MainActivity's menu, its fab or a client's screen. The static helpers at the end are shared with
 * CalendarTest. rows renders the list as "priority: client notes date" strings, rowMenu and choose
 * work a row's action menu, and pick drives the chained date and time pickers. Each dialog helper
 * must run after the tap that opens its dialog.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.db;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.text;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static com.mivetor.appointmentmanager.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.newappointment;
import com.mivetor.appointmentmanager.Main.newclientactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /** A new appointment from MainActivity's menu shows in the home button's list, by priority; search, dates, Clear. */
    @Test
    public void newAppointmentFromMenuThenListFiltersSearchesAndClears() {
        MainActivity oMain = TestSupport.login();
        // Ann's appointment 40 days out is absent from the first list below and appears only once
        // the date range covers it, while Bob's appointment 3 days out shows at once.
        int iAnn = client("Ann", "555", "ann@example.com");
        appt(client("Bob", "", ""), day(3) + " 09:00", "Low", "Bob soon");
        appt(iAnn, day(40) + " 09:00", "Medium", "Ann later");

        // a screen over 14 inches, with no font size stored
        RuntimeEnvironment.setQualifiers("w2000dp-h1500dp");
        oMain.onOptionsItemSelected(new RoboMenuItem(R.id.mnuNewAppt));
        newappointment oNew = next(oMain, newappointment.class);
        select(oNew.findViewById(R.id.spinnerPriority), "High");
        select(oNew.findViewById(R.id.spinnerClient), "Ann");
        click(oNew, R.id.btnChangeapptDate);
        // Sets today at 10:00. The list later shows the saved time with ":00" seconds appended.
        pick(day(0), 10, 0);
        type(oNew, R.id.txtnotes, "Ann today");
        click(oNew, R.id.btnSaveAppt);
        assertEquals("Appointment for Ann saved successfully.", ShadowToast.getTextOfLatestToast());
        // Saving closes the screen itself, so the test can return to oMain without navigating
        // back.
        assertTrue(oNew.isFinishing());

        click(oMain, R.id.fab);
        appointmenttlist oList = next(oMain, appointmenttlist.class);
        // The prefix is the group label from the adapter. The High row comes first, and the day-40
        // row is not listed.
        assertEquals(Arrays.asList("High: Ann Ann today " + day(0) + " 10:00:00", "Low: Bob Bob soon " + day(3) + " 09:00:00"), rows(oList));

        // The filter reacts to the typed text alone, with no button tap; "Bo" leaves only Bob's
        // row.
        type(oList, R.id.inputSearch, "Bo");
        assertEquals(Arrays.asList("Low: Bob Bob soon " + day(3) + " 09:00:00"), rows(oList));
        click(oList, R.id.btnClear);
        assertEquals("", text(oList, R.id.inputSearch));
        assertEquals(2, rows(oList).size());

        // A start of day 35 at 00:00 and an end of day 45 at 23:59 bracket only the day-40
        // appointment. The start field shows "yyyy-MM-dd HH:mm" without seconds.
        click(oList, R.id.btnChangeStartDate);
        pick(day(35), 0, 0);
        click(oList, R.id.btnChangeEndDate);
        pick(day(45), 23, 59);
        assertEquals(day(35) + " 00:00", text(oList, R.id.txtStartDate));
        assertEquals(Arrays.asList("Medium: Ann Ann later " + day(40) + " 09:00:00"), rows(oList));
        click(oList, R.id.btnChangeEndDate);
        // Moving the end to day 36 at 08:00 leaves nothing in range, which both toasts and empties
        // the list.
        pick(day(36), 8, 0);
        assertEquals("No Appointments found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(oList).size());
        // Clear resets the dates as well as the search, and the list returns to its two default
        // rows.
        click(oList, R.id.btnClear);
        assertEquals("", text(oList, R.id.txtStartDate));
        assertEquals(2, rows(oList).size());
    }

    /** The list's Add dialog names each missing field, then saves and lists the appointment. */
    @Test
    public void addFromListDialogNeedsEveryField() {
        MainActivity oMain = TestSupport.login();
        // One appointment already exists, so after the save the list holds two rows, Low before
        // Medium.
        appt(client("Ann", "", ""), day(0) + " 08:00", "Low", "first");
        click(oMain, R.id.fab);
        appointmenttlist oList = next(oMain, appointmenttlist.class);
        click(oList, R.id.btnAppt);
        Dialog oDialog = ShadowDialog.getLatestDialog();
        // liClient is hidden here while the client spinner is still used below. In the
        // client-scoped dialog of the last test, liClientList is hidden instead.
        assertEquals(View.GONE, oDialog.findViewById(R.id.liClient).getVisibility());
        // Each save tap must toast the first missing field and leave the dialog open. The fields
        // are checked in the order priority, client, date, notes.
        save(oDialog, "Appointment Priority is Mandatory.");
        select(oDialog.findViewById(R.id.spinnerPriority), "Medium");
        save(oDialog, "Client is Mandatory.");
        select(oDialog.findViewById(R.id.spinnerClient), "Ann");
        save(oDialog, "Appt Date is Mandatory.");
        oDialog.findViewById(R.id.btnChangeapptDate).performClick();
        // A negative hour cancels the time picker, yet the chosen date is kept with a 00:00 time,
        // as the next assertion shows.
        pick(day(1), -1, 0);
        assertEquals(day(1) + " 00:00", ((TextView) oDialog.findViewById(R.id.txtappdate)).getText().toString());
        oDialog.findViewById(R.id.btnChangeapptDate).performClick();
        pick(day(1), 9, 5);
        assertEquals(day(1) + " 09:05", ((TextView) oDialog.findViewById(R.id.txtappdate)).getText().toString());
        save(oDialog, "Notes are Mandatory.");
        ((TextView) oDialog.findViewById(R.id.txtnotes)).setText("second");
        // With all four fields filled, the save dismisses the dialog instead of toasting.
        oDialog.findViewById(R.id.btnSaveAppt).performClick();
        assertFalse(oDialog.isShowing());
        assertEquals(Arrays.asList("Low: Ann first " + day(0) + " 08:00:00", "Medium: Ann second " + day(1) + " 09:05:00"), rows(oList));
    }

    /** Row menu: View is read-only, Edit saves into the list, Delete asks and removes. */
    @Test
    public void rowMenuViewsEditsAndDeletes() {
        MainActivity oMain = TestSupport.login();
        appt(client("Ann", "555", ""), day(0) + " 08:00", "Low", "first");
        click(oMain, R.id.fab);
        // The list gets its own controller so that it can be paused and resumed after the edit.
        // The Intent the fab started is reused.
        ActivityController<appointmenttlist> oListControl = Robolectric.buildActivity(appointmenttlist.class,
                shadowOf(oMain).getNextStartedActivity()).setup();
        appointmenttlist oList = oListControl.get();

        rowMenu(oList, "first", "View");
        newappointment oView = next(oList, newappointment.class);
        assertEquals(View.GONE, oView.findViewById(R.id.btnSaveAppt).getVisibility());
        assertFalse(oView.findViewById(R.id.btnChangeapptDate).isEnabled());
        MaterialSpinner oPriority = oView.findViewById(R.id.spinnerPriority);
        // Index 1 is where the stored "Low" sits among the spinner's items; the spinner is also
        // disabled.
        assertEquals(1, oPriority.getSelectedIndex());
        assertFalse(oPriority.isEnabled());
        assertEquals("Ann", text(oView, R.id.txtClientName));
        assertEquals("first", text(oView, R.id.txtnotes));
        assertFalse(oView.findViewById(R.id.txtnotes).isFocusable());

        rowMenu(oList, "first", "Edit");
        newappointment oEdit = next(oList, newappointment.class);
        // Edit preloads the stored date without seconds.
        assertEquals(day(0) + " 08:00", text(oEdit, R.id.txtappdate));
        select(oEdit.findViewById(R.id.spinnerPriority), "High");
        type(oEdit, R.id.txtnotes, "changed");
        click(oEdit, R.id.btnSaveAppt);
        // The expected text has two spaces before "edited" and must match the toast exactly.
        assertEquals("Appointment for Ann  edited successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(oEdit.isFinishing());
        // The list reloads on resume, and the single changed row expected next depends on that.
        oListControl.pause().resume();
        assertEquals(Arrays.asList("High: Ann changed " + day(0) + " 08:00:00"), rows(oList));

        rowMenu(oList, "changed", "Delete");
        AlertDialog oConfirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this appointment?", shadowOf(oConfirm).getMessage());
        oConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the list is read.
        idle();
        assertEquals(0, rows(oList).size());
        // Delete is soft: the row stays in the table with IsDeleted set to 1, and the single row
        // makes the query return one value.
        assertEquals("1", query("Select IsDeleted from AppointmentsList"));
    }

    /** Row menu Call, SMS, Email and Social reach the client, or say what is missing. */
    @Test
    public void rowMenuCallsTextsMailsAndShares() {
        MainActivity oMain = TestSupport.login();
        appt(client("Ann", "555", "ann@example.com"), day(0) + " 08:00", "Low", "Ann's");
        // Bob has no phone and no email, so every contact action for him must end in a toast.
        appt(client("Bob", "", ""), day(0) + " 09:00", "Low", "Bob's");
        click(oMain, R.id.fab);
        appointmenttlist oList = next(oMain, appointmenttlist.class);

        // Call and SMS share the missing-phone toast, while Email has its own.
        for (String strAction : new String[]{"Call", "SMS", "Email"}) {
            rowMenu(oList, "Bob's", strAction);
            assertEquals(strAction.equals("Email") ? "Email not saved for this client." : "Please enter a Phone number for the client.",
                    ShadowToast.getTextOfLatestToast());
        }
        // None of Bob's three taps may have started an activity.
        assertNull(shadowOf(oList).getNextStartedActivity());

        rowMenu(oList, "Ann's", "Call");
        Intent oIntent = shadowOf(oList).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
        assertEquals(Intent.ACTION_DIAL, oIntent.getAction());
        assertEquals("tel:555", oIntent.getDataString());
        rowMenu(oList, "Ann's", "Email");
        // Email and Social start a chooser, and the message Intent sits in its EXTRA_INTENT.
        oIntent = shadowOf(oList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.com", oIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Dear Ann", oIntent.getStringExtra(Intent.EXTRA_TEXT));
        rowMenu(oList, "Ann's", "Social");
        oIntent = shadowOf(oList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", oIntent.getType());
        assertEquals("Dear Ann", oIntent.getStringExtra(Intent.EXTRA_TEXT));

        // the device's SMS app
        TestSupport.installSmsApp();
        rowMenu(oList, "Ann's", "SMS");
        TestSupport.sendSms(oList, "555", "See you");
    }

    /** A client's Appointments button lists that client's appointments, also by dates; its Add dialog takes that client. */
    @Test
    public void clientsAppointmentsButtonListsAndAddsForThatClient() {
        MainActivity oMain = TestSupport.login();
        appt(client("Ann", "", ""), day(0) + " 08:00", "Low", "first");
        appt(client("Bob", "", ""), day(0) + " 09:00", "High", "Bob's");
        ((ListView) oMain.findViewById(R.id.lstClientTypes)).performItemClick(null, 0, 0);
        clientlist oClients = next(oMain, clientlist.class);
        // Lets the client list lay out its rows before they are scanned.
        idle();
        ExpandableListView oRows = oClients.findViewById(R.id.lstOptions);
        // Only the views on screen are scanned. Rows without txtTagNumber, such as headers, are
        // skipped, and there is no break, so every row named Ann would be tapped.
        for (int i = 0; i < oRows.getChildCount(); i++) {
            View oRow = oRows.getChildAt(i);
            if (oRow.findViewById(R.id.txtTagNumber) != null && "Ann".equals(text(oRow, R.id.txtTagNumber))) {
                oRow.findViewById(R.id.btnAction).performClick();
            }
        }
        choose("View");
        newclientactivity oClient = next(oClients, newclientactivity.class);
        idle();
        click(oClient, R.id.btnAppts);
        appointmenttlist oList = next(oClient, appointmenttlist.class);
        // Listing one client's appointments hides the search field.
        assertEquals(View.GONE, oList.findViewById(R.id.liAutoComplete).getVisibility());
        // Bob's appointment is left out.
        assertEquals(Arrays.asList("Low: Ann first " + day(0) + " 08:00:00"), rows(oList));

        click(oList, R.id.btnAppt);
        Dialog oDialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, oDialog.findViewById(R.id.liClientList).getVisibility());
        // The trailing space goes with the empty LastName that the client helper stores.
        assertEquals("Ann ", ((TextView) oDialog.findViewById(R.id.txtClientName)).getText().toString());
        select(oDialog.findViewById(R.id.spinnerPriority), "High");
        oDialog.findViewById(R.id.btnChangeapptDate).performClick();
        pick(day(2), 11, 0);
        ((TextView) oDialog.findViewById(R.id.txtnotes)).setText("second");
        oDialog.findViewById(R.id.btnSaveAppt).performClick();
        assertFalse(oDialog.isShowing());
        assertEquals(Arrays.asList("Low: Ann first " + day(0) + " 08:00:00", "High: Ann second " + day(2) + " 11:00:00"), rows(oList));

        // dates filter this client's appointments only; Clear lists them all again
        click(oList, R.id.btnChangeStartDate);
        // A range covering the whole of today leaves out Ann's day-2 appointment.
        pick(day(0), 0, 0);
        click(oList, R.id.btnChangeEndDate);
        pick(day(0), 23, 59);
        assertEquals(Arrays.asList("Low: Ann first " + day(0) + " 08:00:00"), rows(oList));
        click(oList, R.id.btnClear);
        assertEquals(2, rows(oList).size());
    }

    // ---- steps shared with CalendarTest ----

    /** Inserts a client as newclientactivity's save does; returns its ClientID. */
    static int client(String strFirstName, String strPhone, String strEmail) {
        // Writes the columns the app's own save writes, all tied to the logged-in user through
        // AccountID, so it must run after login.
        ContentValues oValues = new ContentValues();
        oValues.put("ClientTypeID", 1);
        oValues.put("FirstName", strFirstName);
        oValues.put("LastName", "");
        oValues.put("Sex", "None");
        oValues.put("Designation", "");
        // An empty phone leaves Phone1 unset instead of storing "", which is how Bob ends up with
        // no phone number.
        if (!strPhone.isEmpty()) {
            oValues.put("Phone1", strPhone);
        }
        oValues.put("Likes", "");
        oValues.put("Dislikes", "");
        oValues.put("Interests", "");
        oValues.put("Email", strEmail);
        oValues.put("IsSavedOffline", 1);
        oValues.put("ModifiedDate", day(0) + " 00:00:00");
        oValues.put("AccountID", user());
        // insert returns the new row id, or -1 on failure, narrowed here from long to int.
        return (int) db().insert("Client", null, oValues);
    }

    /** Inserts an appointment as the list's Add dialog does. */
    static void appt(int iClientID, String strDate, String strPriority, String strNotes) {
        ContentValues oValues = new ContentValues();
        oValues.put("ClientID", iClientID);
        // Dates go in as "yyyy-MM-dd HH:mm" without seconds; the list shows them with ":00" added.
        oValues.put("ApptDate", strDate);
        oValues.put("Notes", strNotes);
        oValues.put("Priority", strPriority);
        oValues.put("IsSavedOffline", 1);
        oValues.put("ModifiedDate", day(0) + " 00:00:00");
        oValues.put("AccountID", user());
        db().insert("AppointmentsList", null, oValues);
    }

    /** Today plus the given days, "yyyy-MM-dd". */
    static String day(int iDays) {
        // Reads the clock on each call in the default zone. day(0) is today, and day(-1) would be
        // yesterday.
        return LocalDate.now().plusDays(iDays).toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted dialogs, loads and handlers finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each appointment the list shows: "priority: client notes date". */
    static List<String> rows(appointmenttlist oList) {
        // Walks every group and child through the adapter instead of the on-screen views, so
        // scrolled-off rows count. An empty list gives an empty result.
        ExpandableListView oView = oList.findViewById(R.id.lstOptions);
        ExpandableListAdapter oAdapter = oView.getExpandableListAdapter();
        List<String> lstRows = new ArrayList<String>();
        for (int g = 0; g < oAdapter.getGroupCount(); g++) {
            for (int c = 0; c < oAdapter.getChildrenCount(g); c++) {
                // A null convertView makes the adapter build a fresh row for each child.
                View oRow = oAdapter.getChildView(g, c, false, null, oView);
                lstRows.add(oAdapter.getGroup(g) + ": " + text(oRow, R.id.txtClientName) + " " + text(oRow, R.id.txtNotes)
                        + " " + text(oRow, R.id.txtApptDateTime));
            }
        }
        return lstRows;
    }

    /** Taps the Action button of the list's row with these notes and picks the item from its menu. */
    static void rowMenu(appointmenttlist oList, String strNotes, String strItem) {
        ExpandableListView oView = oList.findViewById(R.id.lstOptions);
        // Unlike rows, this helper needs real on-screen views whose buttons can be clicked.
        // setSelection scrolls item i into view, idle lays it out, and the child index is offset
        // by the first visible position.
        for (int i = 0; i < oView.getCount(); i++) {
            oView.setSelection(i);
            idle();
            View oRow = oView.getChildAt(i - oView.getFirstVisiblePosition());
            // Header rows have no txtNotes and are skipped. Only the first row with matching notes
            // is used.
            if (oRow.findViewById(R.id.txtNotes) != null && strNotes.equals(text(oRow, R.id.txtNotes))) {
                oRow.findViewById(R.id.btnAction).performClick();
                choose(strItem);
                return;
            }
        }
        // Reached only when no row has these notes.
        fail("no row " + strNotes);
    }

    /** The items of the context menu on screen. */
    static List<String> offered() {
        idle();
        // Expects the latest dialog to be an AlertDialog with a list. Any other kind throws
        // ClassCastException.
        ListView oItems = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> lstItems = new ArrayList<String>();
        for (int i = 0; i < oItems.getAdapter().getCount(); i++) {
            lstItems.add(oItems.getAdapter().getItem(i).toString());
        }
        return lstItems;
    }

    /** Taps an item of the context menu on screen. */
    static void choose(String strItem) {
        // indexOf gives -1 for an item that is not offered, and the assertion names it.
        int i = offered().indexOf(strItem);
        assertTrue(strItem + " not offered", i >= 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        idle();
    }

    /** Sets the open date picker, confirms, then the time picker it chains to; a negative hour cancels that. */
    static void pick(String strDate, int iHour, int iMinute) {
        idle();
        LocalDate oDate = LocalDate.parse(strDate);
        DatePickerDialog oDatePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one. For example, pick(day(1), 9, 5)
        // yields "09:05" on tomorrow.
        oDatePicker.updateDate(oDate.getYear(), oDate.getMonthValue() - 1, oDate.getDayOfMonth());
        oDatePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the date opens the time picker, which then becomes the latest dialog.
        idle();
        TimePickerDialog oTimePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (iHour < 0) {
            oTimePicker.cancel();
        } else {
            oTimePicker.updateTime(iHour, iMinute);
            oTimePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the chosen date and time reach the screen's fields before the caller reads them.
        idle();
    }

    /** Taps the item of a priority or client spinner. */
    static void select(MaterialSpinner oSpinner, String strItem) {
        // The index comes from the spinner's own item list, so the text must match an item
        // exactly.
        TestSupport.pick(oSpinner, oSpinner.getItems().indexOf(strItem));
    }

    /**
     * Asserts that the save was refused: the toast names the field and the dialog stays open.
     */
    private static void save(Dialog oDialog, String strToast) {
        oDialog.findViewById(R.id.btnSaveAppt).performClick();
        assertEquals(strToast, ShadowToast.getTextOfLatestToast());
        assertTrue(oDialog.isShowing());
    }
}
