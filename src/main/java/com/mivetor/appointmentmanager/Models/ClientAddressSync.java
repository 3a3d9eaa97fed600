/*
 * Holds an address ID, a sync ID and a modified-date string.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAddressSync implements Serializable {
    public int iAddressSyncID;
    public int iAddressID;
    public String dModifiedDate;

    /**
     * The address ID comes first here, unlike the field order, and because both arguments are int,
     * swapping them still compiles.
     */
    public ClientAddressSync(int iAddressID,int iAddressSyncID, String dModifiedDate) {
        this.iAddressSyncID = iAddressSyncID;
        this.iAddressID = iAddressID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;

}
