/*
 * Groups an address ID, its client ID and a sync ID as three public integers, assigned in the same
 * order as the constructor parameters.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAddressReturned implements Serializable {
    public int iAddressID;
    public int iClientID;
    public int iAddressSyncID;

    public ClientAddressReturned(int iAddressID, int iClientID, int iAddressSyncID) {
        this.iAddressID = iAddressID;
        this.iClientID = iClientID;
        this.iAddressSyncID = iAddressSyncID;
    }

    private static final long serialVersionUID = 1L;

}
