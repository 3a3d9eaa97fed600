/*
 * Wraps a single appointment ID in a Serializable object, and the one constructor argument is its
 * only state.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ApptNotifiedReturned implements Serializable {

    public int iAppointmentID;

    public ApptNotifiedReturned(int iAppointmentID) {
        this.iAppointmentID = iAppointmentID;
    }

    private static final long serialVersionUID = 1L;
}
