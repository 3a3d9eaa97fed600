/*
 * Declares new appointment calls: saving the appointment, filling the client spinner and applying
 * a typeface.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.graphics.Typeface;
import android.view.ViewGroup;

public interface INewAppointment {
    void SaveAppt();
    void BindClientSpinner();

    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
}
