/*
 * Wraps a single client ID in a Serializable object, set by its one constructor.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientFavouritesReturned implements Serializable {

    public int iClientID;

    public ClientFavouritesReturned(int iClientID) {
        this.iClientID = iClientID;
    }

    private static final long serialVersionUID = 1L;
}
