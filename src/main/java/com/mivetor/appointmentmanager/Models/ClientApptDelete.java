/*
 * Pairs an appointment ID with a modified-date string as public fields set by the constructor. The
 * class is Serializable with serialVersionUID 1L.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientApptDelete implements Serializable {
    public int iAppointmentID;
    public String dModifiedDate;

    public ClientApptDelete(int iAppointmentID, String dModifiedDate) {
        this.iAppointmentID = iAppointmentID;
        this.dModifiedDate = dModifiedDate;
    }

    private static final long serialVersionUID = 1L;
}
