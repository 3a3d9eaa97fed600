/*
 * Holds one contact's name, ID, photo bytes, phone and email as public fields. It repeats
 * ContactItem's ID and photo fields rather than inheriting them, and it keeps the photo array by
 * reference.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class Contacts implements Serializable {
    public String strName;
    public String strContactID;
    public byte[] PhotoData;
    public String strPhone;
    public String strEmail;

    public Contacts(String strName, String strContactID, byte[] photoData, String strPhone, String strEmail) {
        this.strName = strName;
        this.strContactID = strContactID;
        PhotoData = photoData;
        this.strPhone = strPhone;
        this.strEmail = strEmail;
    }

    private static final long serialVersionUID = 1L;
}
