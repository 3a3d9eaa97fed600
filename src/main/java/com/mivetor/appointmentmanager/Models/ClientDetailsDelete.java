/*
 * Pairs a client ID with a modified-date string, both public and assigned by the constructor.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientDetailsDelete implements Serializable {
    public int iClientID;
    public String dModifiedDate;

    public ClientDetailsDelete(int iClientID, String dModifiedDate) {
        this.iClientID = iClientID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;

}
