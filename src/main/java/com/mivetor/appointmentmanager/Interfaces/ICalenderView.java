/*
 * Declares calendar calls to load appointments for a month and year given as strings, and to
 * rebind the calendar.
 */
package com.mivetor.appointmentmanager.Interfaces;

public interface ICalenderView {
    void GetAppointmentsbyMonth(String strMonth, String strYear);
    void RebindCalender();
}
