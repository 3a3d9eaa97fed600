/*
 * Holds a client ID, a sync ID and a modified-date string. Unlike the address and appointment sync
 * classes, its constructor takes them in declared order.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientDetailsSync implements Serializable {

    public int iClientID;
    public int iClientSyncID;
    public String dModifiedDate;

    public ClientDetailsSync(int iClientID,int iClientSyncID, String dModifiedDate) {
        this.iClientID = iClientID;
        this.iClientSyncID = iClientSyncID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;

}
