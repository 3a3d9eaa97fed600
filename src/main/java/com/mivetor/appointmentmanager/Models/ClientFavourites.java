/*
 * Pairs a client ID with an account ID, both public integers set by the constructor.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientFavourites implements Serializable {
    public int iClientID;
    public int iAccountID;

    public ClientFavourites(int iClientID, int iAccountID) {
        this.iClientID = iClientID;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;
}
