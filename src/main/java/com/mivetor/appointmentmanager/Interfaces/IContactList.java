/*
 * Declares the contact import screen's calls: checking whether a client name exists, rebinding and
 * saving contact lists, getting a maximum value, applying a typeface, saving one item's photos,
 * and dismissing views.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.mivetor.appointmentmanager.Models.ContactItem;
import com.mivetor.appointmentmanager.Models.Contacts;

import java.util.ArrayList;

public interface IContactList {
    boolean CheckIfClientExists(String strName);
    void RebindContactList(ArrayList<Contacts> lstContacts);
    int GetMax();
    void SaveClient(ArrayList<Contacts> lstContacts);
    void DismissViews();
    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    /**
     * SaveThread calls contactlist's SaveImages and DismissViews, which have these signatures, as
     * each photo finishes.
     */
    void SaveImages(ContactItem oItem);
}
