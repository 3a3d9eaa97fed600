/*
 * Carries one account record as ten public, mutable fields that the constructor sets once and any
 * caller can reassign afterwards. The class implements Serializable, so every field, the String
 * ones included, is written out when an instance is serialized.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class Account implements Serializable {
    public int iAccountID;
    public int iAccountIDSync;
    public String strFirst_Name;
    public String strLast_Name;
    public String strEmailAddress;
    public String strPassword;
    public int iSocialAccount;
    public int IsPaid;
    public int iSubscriptionTypeID;
    public String dEditedOn;

    public Account(int iAccountID, int iAccountIDSync, String strFirst_Name,  String strLast_Name, String strEmailAddress, String strPassword, int iSocialAccount, int isPaid, int iSubscriptionTypeID, String dEditedOn) {
        this.iAccountID = iAccountID;
        this.iAccountIDSync = iAccountIDSync;
        this.strFirst_Name = strFirst_Name;
        this.strLast_Name = strLast_Name;
        this.strEmailAddress = strEmailAddress;
        this.strPassword = strPassword;
        this.iSocialAccount = iSocialAccount;
        // The parameter isPaid lands in the field IsPaid, and the different capital letter is why
        // this line needs no this prefix.
        IsPaid = isPaid;
        this.iSubscriptionTypeID = iSubscriptionTypeID;
        this.dEditedOn = dEditedOn;
    }
    private static final long serialVersionUID = 1L;
}
