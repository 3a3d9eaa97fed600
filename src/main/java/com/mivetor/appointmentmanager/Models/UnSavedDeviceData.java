/*
 * Collects a user ID with appointment, address, client-detail, error-log and archive lists in one
 * Serializable object; the constructor only assigns them.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

public class UnSavedDeviceData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int iUserID;
    public List<ClientAppt> lstClientAppt;
    public List<ClientAddress> lstClientAddress;
    public List<ClientDetails> lstClientDetails;
    public List<AppErrorLog> lstAppErrorLog;
    public List<Archive> lstArchive;

    /**
     * The field types match the lists in SavedDeviceDataReturned without the Returned suffix, but
     * here the user ID comes first rather than last.
     */
    public UnSavedDeviceData (int iUserID, List<ClientAppt> lstClientAppt, List<ClientAddress> lstClientAddress, List<ClientDetails> lstClientDetails, List<AppErrorLog> lstAppErrorLog, List<Archive> lstArchive)
    {
        this.iUserID = iUserID;
        this.lstClientAppt = lstClientAppt;
        this.lstClientAddress = lstClientAddress;
        this.lstClientDetails = lstClientDetails;
        this.lstAppErrorLog = lstAppErrorLog;
        this.lstArchive = lstArchive;
    }
}
