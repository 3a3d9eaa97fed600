/*
 * Declares home fragment calls: filling today's appointments, preparing client appointments,
 * applying a typeface, removing ads, and reading an input stream into a byte array, which may
 * throw IOException.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.graphics.Typeface;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public interface IHomeFragment {
    void FillTodayAppointments();
    void prepareClientAppts();
    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    void RemoveAds();
    byte[] toByteArray(InputStream inputStream)
            throws IOException;
}
