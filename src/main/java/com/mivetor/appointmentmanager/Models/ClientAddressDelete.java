/*
 * Pairs an address ID with a modified-date string, both public and set by the constructor. The
 * class is Serializable with serialVersionUID 1L.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAddressDelete implements Serializable {
    public int iAddressID;
    public String dModifiedDate;

    public ClientAddressDelete(int iAddressID, String dModifiedDate) {
        this.iAddressID = iAddressID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;

}
