/*
 * Mirrors ClientAppt field for field, except that dApptDate is a String rather than a
 * java.util.Date. No date parsing or formatting happens here, so any text, including null, is
 * accepted as the appointment date.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAppt1 implements Serializable {
    public int iAppointmentID;
    public int iClientID;
    public String dApptDate;
    public String strNotes;
    public String strPriority;
    public int iAccountID;
    public int iAppointmentSyncID;
    public int IsDeleted;
    public int IsSavedOffline;
    public String dModifiedDate;

    /**
     * In the full constructor the account ID comes last, after the modified date.
     */
    public ClientAppt1(int iAppointmentID, int iClientID, String dApptDate, String strNotes, String strPriority,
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
     * The short constructor leaves iAppointmentSyncID, IsDeleted and IsSavedOffline at 0 and
     * dModifiedDate at null, matching the short ClientAppt constructor.
     */
    public ClientAppt1(int iAppointmentID, int iClientID, String dApptDate, String strNotes, String strPriority, int iAccountID) {
        this.iAppointmentID = iAppointmentID;
        this.iClientID = iClientID;
        this.dApptDate = dApptDate;
        this.strNotes = strNotes;
        this.strPriority = strPriority;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;
}
