/*
 * Pairs an appointment ID with an account ID. Both are public integers, assigned from the
 * constructor in the same order.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientApptListNotified implements Serializable {
    public int iAppointmentID;
    public int iAccountID;


    public ClientApptListNotified(int iAppointmentID, int iAccountID) {
        this.iAppointmentID = iAppointmentID;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;
}
