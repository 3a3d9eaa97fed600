/*
 * Robolectric tests of the month calendar opened from MainActivity's menu. Appointments are
 * written with AppointmentsTest's helpers, and calenderview is built through its own controller.
 * The grid is read by walking every TextView under calendar_view. A day counts as marked when its
 * text is a number and its background is a ColorDrawable. Day cells and the "<" and ">" buttons
 * are found by their text, and the menu a day tap shows is worked with offered and choose.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.AppointmentsTest.appt;
import static com.mivetor.appointmentmanager.AppointmentsTest.choose;
import static com.mivetor.appointmentmanager.AppointmentsTest.client;
import static com.mivetor.appointmentmanager.AppointmentsTest.idle;
import static com.mivetor.appointmentmanager.AppointmentsTest.offered;
import static com.mivetor.appointmentmanager.AppointmentsTest.pick;
import static com.mivetor.appointmentmanager.AppointmentsTest.rows;
import static com.mivetor.appointmentmanager.AppointmentsTest.select;
import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.db;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.text;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Main.calenderview;
import com.mivetor.appointmentmanager.Main.newappointment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Read once when the class loads, while AppointmentsTest.day reads the clock on each call. The
     * two agree unless midnight passes in between.
     */
    private static final LocalDate TODAY = LocalDate.now();
    /** Another day of this month. */
    private static final LocalDate OTHER = TODAY.withDayOfMonth(TODAY.getDayOfMonth() == 1 ? 2 : 1);

    /** The month grid marks the days that hold the user's appointments, also after moving to the next month and back. */
    @Test
    public void monthGridMarksAppointmentDays() {
        MainActivity oMain = TestSupport.login();
        int iAnn = client("Ann", "", "");
        appt(iAnn, TODAY + " 08:00", "Low", "morning");
        // Two appointments on one day must give a single mark.
        appt(iAnn, TODAY + " 18:00", "High", "evening");
        appt(iAnn, TODAY.plusMonths(1).withDayOfMonth(15) + " 09:00", "Low", "next month");
        // This appointment on OTHER is soft-deleted, so OTHER must stay unmarked.
        appt(iAnn, OTHER + " 09:00", "Low", "deleted");
        db().execSQL("Update AppointmentsList Set IsDeleted = 1 where Notes = ?", new Object[]{"deleted"});

        calenderview oCalendar = calendar(oMain).get();
        assertEquals(Arrays.asList(TODAY.getDayOfMonth()), marked(oCalendar));
        find(oCalendar, ">").performClick();
        // ">" shows next month, where only the 15th is marked.
        assertEquals(Arrays.asList(15), marked(oCalendar));
        find(oCalendar, "<").performClick();
        assertEquals(Arrays.asList(TODAY.getDayOfMonth()), marked(oCalendar));

        // another user on this device sees only their own days, and a marked one opens
        MainActivity oSecond = TestSupport.login();
        // Cy's appointment is added after the second login, so it belongs to that user.
        appt(client("Cy", "", ""), OTHER + " 10:00", "High", "Cy's");
        oCalendar = calendar(oSecond).get();
        assertEquals(Arrays.asList(OTHER.getDayOfMonth()), marked(oCalendar));
        // Taps a marked day of the second user's calendar.
        find(oCalendar, String.valueOf(OTHER.getDayOfMonth())).performClick();
        choose("View Appointments");
        assertEquals(Arrays.asList("High: Cy Cy's " + OTHER + " 10:00:00"), rows(next(oCalendar, appointmenttlist.class)));
    }

    /** A marked day offers its appointments or a new one; another day offers a new one, its date preset. */
    @Test
    public void tapOnDayOffersItsListOrNewAppointment() throws Exception {
        TestSupport.registerSomeoneElse();
        MainActivity oMain = TestSupport.login();
        int iAnn = client("Ann", "", "");
        appt(iAnn, TODAY + " 08:00", "Low", "morning");
        appt(iAnn, TODAY + " 18:00", "High", "evening");
        // The controller is kept so that the calendar can be paused and resumed after the save.
        ActivityController<calenderview> oControl = calendar(oMain);
        calenderview oCalendar = oControl.get();

        find(oCalendar, String.valueOf(TODAY.getDayOfMonth())).performClick();
        // A marked day offers both items, in this order.
        assertEquals(Arrays.asList("View Appointments", "New Appointment"), offered());
        choose("View Appointments");
        appointmenttlist oList = next(oCalendar, appointmenttlist.class);
        // A list opened from a day hides the Add button and the date-range row.
        assertEquals(View.GONE, oList.findViewById(R.id.btnAppt).getVisibility());
        assertEquals(View.GONE, oList.findViewById(R.id.liApptDates).getVisibility());
        assertEquals(Arrays.asList("Low: Ann morning " + TODAY + " 08:00:00", "High: Ann evening " + TODAY + " 18:00:00"), rows(oList));

        find(oCalendar, String.valueOf(TODAY.getDayOfMonth())).performClick();
        choose("New Appointment");
        // The new appointment is preset to the tapped day at 00:00.
        assertEquals(TODAY + " 00:00", text(next(oCalendar, newappointment.class), R.id.txtappdate));

        find(oCalendar, String.valueOf(OTHER.getDayOfMonth())).performClick();
        // An unmarked day offers only a new appointment.
        assertEquals(Arrays.asList("New Appointment"), offered());
        choose("New Appointment");
        newappointment oNew = next(oCalendar, newappointment.class);
        assertEquals(OTHER + " 00:00", text(oNew, R.id.txtappdate));
        click(oNew, R.id.btnChangeapptDate);
        idle();
        DatePicker oPicker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker opens on the preset day; getMonth is zero-based, hence the plus one.
        assertEquals(OTHER, LocalDate.of(oPicker.getYear(), oPicker.getMonth() + 1, oPicker.getDayOfMonth()));
        pick(OTHER.toString(), 14, 30);
        select(oNew.findViewById(R.id.spinnerPriority), "Low");
        select(oNew.findViewById(R.id.spinnerClient), "Ann");
        type(oNew, R.id.txtnotes, "new");
        click(oNew, R.id.btnSaveAppt);
        assertTrue(oNew.isFinishing());
        // Resuming reloads the marks, so OTHER is now marked too.
        oControl.pause().resume();
        // marked lists days in grid order, and OTHER may fall before or after TODAY, so min and
        // max give the expected ascending pair.
        assertEquals(Arrays.asList(Math.min(TODAY.getDayOfMonth(), OTHER.getDayOfMonth()),
                Math.max(TODAY.getDayOfMonth(), OTHER.getDayOfMonth())), marked(oCalendar));
    }

    private static ActivityController<calenderview> calendar(MainActivity oMain) {
        oMain.onOptionsItemSelected(new RoboMenuItem(R.id.mnuCalendar));
        // Builds the calendar from the Intent the menu item started and brings it to resumed.
        return Robolectric.buildActivity(calenderview.class, shadowOf(oMain).getNextStartedActivity()).setup();
    }

    /** The day numbers of the shown month whose cells are marked. */
    private static List<Integer> marked(calenderview oCalendar) {
        List<Integer> lstDays = new ArrayList<Integer>();
        for (TextView oCell : cells(oCalendar.findViewById(R.id.calendar_view), new ArrayList<TextView>())) {
            // The digits-only test skips the "<" and ">" buttons and any non-numeric labels. A
            // mark is recognised only by its ColorDrawable background.
            if (oCell.getText().toString().matches("\\d+") && oCell.getBackground() instanceof ColorDrawable) {
                lstDays.add(Integer.valueOf(oCell.getText().toString()));
            }
        }
        return lstDays;
    }

    /** The calendar's cell or button showing this text. */
    private static TextView find(calenderview oCalendar, String strText) {
        // Returns the first match in tree order. Throwing AssertionError fails the test and names
        // the missing text.
        for (TextView oCell : cells(oCalendar.findViewById(R.id.calendar_view), new ArrayList<TextView>())) {
            if (oCell.getText().toString().equals(strText)) {
                return oCell;
            }
        }
        throw new AssertionError("no " + strText);
    }

    /**
     * Collects TextViews depth-first in layout order into the list passed in, and returns that
     * same list.
     */
    private static List<TextView> cells(View oView, List<TextView> lstCells) {
        if (oView instanceof TextView) {
            lstCells.add((TextView) oView);
        } else if (oView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++) {
                cells(((ViewGroup) oView).getChildAt(i), lstCells);
            }
        }
        return lstCells;
    }
}
