/*
 * Pairs a contact ID with photo bytes, and the byte array is kept by reference rather than copied.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ContactItem implements Serializable {
    public String strContactID;
    public byte[] PhotoData;

    public ContactItem(String strContactID, byte[] photoData) {
        this.strContactID = strContactID;
        PhotoData = photoData;
    }

    private static final long serialVersionUID = 1L;
}
