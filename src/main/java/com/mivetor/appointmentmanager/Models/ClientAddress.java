/*
 * Holds one client address: its text parts, a latitude and longitude pair as doubles, bookkeeping
 * integers and a modified-date string. Two constructors fill it, and the short one sets only the
 * address content and the account ID.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientAddress implements Serializable {

    public int iAddressID;
    public int iClientID;
    public String strFullAddress;
    public String strAddress;
    public String strCity;
    public String strState;
    public String strCountry;
    public double dLatitude;
    public double dLongitude;
    public int iAccountID;
    public int iAddressSyncID;
    public int IsDeleted;
    public int IsSavedOffline;
    public String dModifiedDate;

    /**
     * In the full constructor the account ID comes last, although its field is declared before the
     * sync ID, so callers must follow this parameter order and not the field order.
     */
    public ClientAddress(int iAddressID, int iClientID, String strFullAddress, String strAddress,
                         String strCity, String strState, String strCountry, double dLatitude,
                         double dLongitude, int iAddressSyncID, int isDeleted, int isSavedOffline, String dModifiedDate,int iAccountID) {
        this.iAddressID = iAddressID;
        this.iClientID = iClientID;
        this.strFullAddress = strFullAddress;
        this.strAddress = strAddress;
        this.strCity = strCity;
        this.strState = strState;
        this.strCountry = strCountry;
        this.dLatitude = dLatitude;
        this.dLongitude = dLongitude;
        this.iAddressSyncID = iAddressSyncID;
        IsDeleted = isDeleted;
        IsSavedOffline = isSavedOffline;
        this.dModifiedDate = dModifiedDate;
        this.iAccountID = iAccountID;
    }

    /**
     * The short constructor leaves iAddressSyncID, IsDeleted and IsSavedOffline at Java's default
     * of 0 and dModifiedDate at null, so an instance built here has no sync or deletion state
     * until those fields are assigned.
     */
    public ClientAddress(int iAddressID, int iClientID, String strFullAddress, String strAddress,
                         String strCity, String strState, String strCountry, double dLatitude,
                         double dLongitude,int iAccountID) {
        this.iAddressID = iAddressID;
        this.iClientID = iClientID;
        this.strFullAddress = strFullAddress;
        this.strAddress = strAddress;
        this.strCity = strCity;
        this.strState = strState;
        this.strCountry = strCountry;
        this.dLatitude = dLatitude;
        this.dLongitude = dLongitude;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;
}
