/*
 * Gathers five lists of the returned-ID types, covering appointments, addresses, client details,
 * favourites and notified appointments, into one Serializable object together with a user ID.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here, so Java computes one from the class shape, and adding or
 * renaming members changes it.
 */
public class LinkDeviceDataReturned implements Serializable {
    public List<ClientApptReturned> lstClientApptReturned;
    public List<ClientAddressReturned> lstClientAddressReturned;
    public List<ClientDetailsReturned> lstClientDetailsReturned;
    public List<ClientFavouritesReturned> lstClientFavouritesReturned;
    public List<ApptNotifiedReturned> lstApptNotifiedReturned;
    public int iUserID;

    /**
     * Each list is kept by reference as passed and a null list is accepted, so code that reads
     * these fields must check for null before iterating.
     */
    public LinkDeviceDataReturned(List<ClientApptReturned> lstClientApptReturned,
                                  List<ClientAddressReturned> lstClientAddressReturned,
                                  List<ClientDetailsReturned> lstClientDetailsReturned,
                                  List<ClientFavouritesReturned> lstClientFavouritesReturned,
                                  List<ApptNotifiedReturned> lstApptNotifiedReturned, int iUserID) {
        this.lstClientApptReturned = lstClientApptReturned;
        this.lstClientAddressReturned = lstClientAddressReturned;
        this.lstClientDetailsReturned = lstClientDetailsReturned;
        this.lstClientFavouritesReturned = lstClientFavouritesReturned;
        this.lstApptNotifiedReturned = lstApptNotifiedReturned;
        this.iUserID = iUserID;
    }
}
