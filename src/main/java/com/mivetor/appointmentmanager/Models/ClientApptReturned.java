/*
 * Groups an appointment ID, its client ID and a sync ID as three public integers. The constructor
 * takes them in the declared field order and assigns each one directly.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientApptReturned implements Serializable {
    public int iAppointmentID;
    public int iClientID;
    public int iAppointmentSyncID;

    public ClientApptReturned(int iAppointmentID, int iClientID, int iAppointmentSyncID) {
        this.iAppointmentID = iAppointmentID;
        this.iClientID = iClientID;
        this.iAppointmentSyncID = iAppointmentSyncID;
    }

    private static final long serialVersionUID = 1L;

}
