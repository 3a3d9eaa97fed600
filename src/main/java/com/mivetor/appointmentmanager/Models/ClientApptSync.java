/*
 * Holds an appointment ID, a sync ID and a modified-date string.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientApptSync implements Serializable {
    public int iAppointmentSyncID;
    public int iAppointmentID;
    public String dModifiedDate;

    /**
     * The appointment ID comes first here, unlike the field order, and because both arguments are
     * int, a swap compiles silently.
     */
    public ClientApptSync(int iAppointmentID,int iAppointmentSyncID, String dModifiedDate) {
        this.iAppointmentSyncID = iAppointmentSyncID;
        this.iAppointmentID = iAppointmentID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;

}
