/*
 * Keeps one user ID together with lists of appointments, addresses, client details, favourites and
 * notified-appointment records in a single Serializable object. The constructor only stores what
 * it is given, and every field is public, so callers read and change the fields directly.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

public class LinkDeviceServerData implements Serializable {

    /**
     * An explicit serialization version keeps serialized forms compatible across changes that Java
     * treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    public int iUserID;
    public List<ClientAppt> lstClientAppt;
    public List<ClientAddress> lstClientAddress;
    public List<ClientDetails> lstClientDetails;
    public List<ClientFavourites> lstClientFavourites;
    public List<ClientApptListNotified> lstClientApptListNotified;

    /**
     * Each list is stored as the same reference the caller passed, with no copy or null check.
     */
    public LinkDeviceServerData (int iUserID, List<ClientAppt> lstClientAppt, List<ClientAddress> lstClientAddress, List<ClientDetails> lstClientDetails,List<ClientFavourites> lstClientFavourites,List<ClientApptListNotified> lstClientApptListNotified)
    {
        this.iUserID = iUserID;
        this.lstClientAppt = lstClientAppt;
        this.lstClientAddress = lstClientAddress;
        this.lstClientDetails = lstClientDetails;
        this.lstClientFavourites = lstClientFavourites;
        this.lstClientApptListNotified = lstClientApptListNotified;
    }
}
