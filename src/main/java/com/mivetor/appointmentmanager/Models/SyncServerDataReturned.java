/*
 * Groups a user ID with the sync lists for client details, appointments and addresses in one
 * Serializable object; the constructor assigns them to public fields.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.List;

/**
 * With no declared serialVersionUID, any change to the fields changes the computed serialization
 * version.
 */
public class SyncServerDataReturned implements Serializable {

    public int iUserID;
    public List<ClientDetailsSync> lstClientDetailsSync;
    public List<ClientApptSync> lstClientApptSync;
    public List<ClientAddressSync> lstClientAddressSync;

    public SyncServerDataReturned(int iUserID, List<ClientDetailsSync> lstClientDetailsSync, List<ClientApptSync> lstClientApptSync, List<ClientAddressSync> lstClientAddressSync)
    {
        this.iUserID = iUserID;
        this.lstClientDetailsSync = lstClientDetailsSync;
        this.lstClientApptSync = lstClientApptSync;
        this.lstClientAddressSync = lstClientAddressSync;
    }
}
