/*
 * Pairs a client ID with a client sync ID, two public integers assigned from the constructor in
 * their declared order.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientDetailsReturned implements Serializable {
    public int iClientID;
    public int iClientSyncID;

    public ClientDetailsReturned(int iClientID, int iClientSyncID) {
        this.iClientID = iClientID;
        this.iClientSyncID = iClientSyncID;
    }

    private static final long serialVersionUID = 1L;

}
