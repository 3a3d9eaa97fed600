/*
 * Bundles the result lists for appointments, addresses, client details, error logs and archives
 * with a user ID in one Serializable object. The constructor fills these public fields in argument
 * order.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and any field change
 * alters it.
 */
public class SavedDeviceDataReturned implements Serializable {

    public List<ClientApptReturned> lstClientApptReturned;
    public List<ClientAddressReturned> lstClientAddressReturned;
    public List<ClientDetailsReturned> lstClientDetailsReturned;
    public List<AppErrorLogReturned> lstAppErrorLogReturned;
    public List<ArchiveReturned> lstArchiveReturned;
    public int iUserID;

    /**
     * Unlike UnSavedDeviceData, this constructor takes the user ID last; the lists are kept by
     * reference.
     */
    public SavedDeviceDataReturned (List<ClientApptReturned> lstClientApptReturned, List<ClientAddressReturned> lstClientAddressReturned, List<ClientDetailsReturned> lstClientDetailsReturned, List<AppErrorLogReturned> lstAppErrorLogReturned, List<ArchiveReturned> lstArchiveReturned, int iUserID)
    {
        this.lstClientApptReturned = lstClientApptReturned;
        this.lstClientAddressReturned = lstClientAddressReturned;
        this.lstClientDetailsReturned = lstClientDetailsReturned;
        this.lstAppErrorLogReturned = lstAppErrorLogReturned;
        this.lstArchiveReturned = lstArchiveReturned;
        this.iUserID = iUserID;
    }
}
