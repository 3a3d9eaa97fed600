/*
 * Declares the calls an appointment list screen exposes: binding in full, for one date, one client
 * or a date range, rebinding after edits, filling the client spinner, joining values with a
 * delimiter, and showing an action menu.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.view.View;

import java.util.Collection;

public interface IAppointmentList {
    void BindListView();
    String join(Collection<?> stringCollection, String delimiter);
    void CurrentDateBindListView(String strDate);
    void RebindApptList(int clientID);
    void RebindEditApptList();
    void BindClientSpinner();
    void FilterApptsbyDate(String startDate, String endDate);
    void ShowActionMenu(View view);


}
