/*
 * Holds one client appointment, keeping the date as a java.util.Date alongside notes, a priority
 * string and sync bookkeeping fields. ClientApptMode groups lists of these, and ClientApptAddrMode
 * pairs one with an address and a client.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAppt implements Serializable {
    public int iAppointmentID;
    public int iClientID;
    /**
     * The Date is stored by reference without a copy, and Date is mutable, so if the caller later
     * changes that object, this appointment's date changes too.
     */
    public java.util.Date dApptDate;
    public String strNotes;
    public String strPriority;
    public int iAccountID;
    public int iAppointmentSyncID;
    public int IsDeleted;
    public int IsSavedOffline;
    public String dModifiedDate;

    public ClientAppt(int iAppointmentID, int iClientID, java.util.Date dApptDate, String strNotes, String strPriority,
                      int iAppointmentSyncID, int isDeleted, int isSavedOffline, String dModifiedDate,int iAccountID) {
        this.iAppointmentID = iAppointmentID;
        this.iClientID = iClientID;
        this.dApptDate = dApptDate;
        this.strNotes = strNotes;
        this.strPriority = strPriority;
        this.iAppointmentSyncID = iAppointmentSyncID;
        IsDeleted = isDeleted;
        IsSavedOffline = isSavedOffline;
        this.dModifiedDate = dModifiedDate;
        this.iAccountID = iAccountID;
    }

    /**
     * The short form leaves the sync ID, IsDeleted and IsSavedOffline at 0 and dModifiedDate at
     * null.
     */
    public ClientAppt(int iAppointmentID, int iClientID, java.util.Date dApptDate, String strNotes, String strPriority, int iAccountID) {
        this.iAppointmentID = iAppointmentID;
        this.iClientID = iClientID;
        this.dApptDate = dApptDate;
        this.strNotes = strNotes;
        this.strPriority = strPriority;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;
}
