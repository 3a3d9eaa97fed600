/*
 * Packs a user ID with lists of appointments, addresses and client details, plus three matching
 * lists of deletion records, into one Serializable object. Changed items and removed items are
 * therefore held side by side.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

public class SyncServerDeviceData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int iUserID;
    /**
     * The appointments here are ClientAppt1, not the ClientAppt type used by LinkDeviceServerData
     * and UnSavedDeviceData.
     */
    public List<ClientAppt1> lstClientAppt;
    public List<ClientAddress> lstClientAddress;
    public List<ClientDetails> lstClientDetails;
    public List<ClientApptDelete> lstClientApptDelete;
    public List<ClientAddressDelete> lstClientAddressDelete;
    public List<ClientDetailsDelete> lstClientDetailsDelete;

    /**
     * Every list is kept as the reference passed in, and null is accepted.
     */
    public SyncServerDeviceData (int iUserID, List<ClientAppt1> lstClientAppt, List<ClientAddress> lstClientAddress, List<ClientDetails> lstClientDetails,List<ClientApptDelete> lstClientApptDelete, List<ClientAddressDelete> lstClientAddressDelete,List<ClientDetailsDelete> lstClientDetailsDelete)
    {
        this.iUserID = iUserID;
        this.lstClientAppt = lstClientAppt;
        this.lstClientAddress = lstClientAddress;
        this.lstClientDetails = lstClientDetails;
        this.lstClientApptDelete = lstClientApptDelete;
        this.lstClientAddressDelete = lstClientAddressDelete;
        this.lstClientDetailsDelete = lstClientDetailsDelete;
    }
}
