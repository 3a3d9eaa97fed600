/*
 * Declares new client calls: saving a client, getting a maximum value, clearing values, applying a
 * typeface, getting a size name for a context, and preparing client list data.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

public interface INewClientActivity {
    void SaveClientNew();
    int GetMax();
    void ClearValues();
    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    String getSizeName(Context context);
    void prepareClientListData();
}
