/*
 * Holds one client's profile: type ID, names, photo and image-data strings, sex, designation,
 * likes, dislikes, interests, email and a phone value. It also holds sync bookkeeping integers, a
 * favourite flag and a modified-date string. The full constructor sets all nineteen fields, while
 * the short one sets only the profile content and the account ID.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientDetails implements Serializable {

    public int iClientID;
    public int iClientTypeID;
    public String strFirstName;
    public String strLastName;
    public String strPhoto;
    public String strSex;
    public String strDesignation;
    public String strLikes;
    public String strDislikes;
    public String strInterests;
    public String strEmail;
    /**
     * The phone value is a String, so it is kept exactly as passed, including any leading zeros or
     * symbols.
     */
    public String iPhone;
    public int iAccountID;
    public int iClientSyncID;
    public int IsDeleted;
    public int IsSavedOffline;
    public int IsFavourite;
    /**
     * Image data is held as a String here, unlike the byte[] PhotoData in Contacts, so it is
     * stored exactly as the caller encoded it.
     */
    public String arrImageData;
    public String dModifiedDate;

    /**
     * In the full constructor the four flag integers and the image data follow the phone, and the
     * account ID comes last, away from the position of its declared field.
     */
    public ClientDetails(int iClientID, int iClientTypeID, String strFirstName, String strLastName,
                         String strPhoto, String strSex, String strDesignation, String strLikes,
                         String strDislikes, String strInterests, String strEmail, String iPhone,
                         int iClientSyncID, int isDeleted, int isSavedOffline, int isFavourite, String arrImageData, String dModifiedDate,
                         int iAccountID) {
        this.iClientID = iClientID;
        this.iClientTypeID = iClientTypeID;
        this.strFirstName = strFirstName;
        this.strLastName = strLastName;
        this.strPhoto = strPhoto;
        this.strSex = strSex;
        this.strDesignation = strDesignation;
        this.strLikes = strLikes;
        this.strDislikes = strDislikes;
        this.strInterests = strInterests;
        this.strEmail = strEmail;
        this.iPhone = iPhone;
        this.iClientSyncID = iClientSyncID;
        IsDeleted = isDeleted;
        IsSavedOffline = isSavedOffline;
        IsFavourite = isFavourite;
        this.arrImageData = arrImageData;
        this.dModifiedDate = dModifiedDate;
        this.iAccountID = iAccountID;
    }

    /**
     * The short constructor leaves iClientSyncID, IsDeleted, IsSavedOffline and IsFavourite at 0,
     * and arrImageData and dModifiedDate at null.
     */
    public ClientDetails(int iClientID, int iClientTypeID, String strFirstName, String strLastName,
                         String strPhoto, String strSex, String strDesignation, String strLikes,
                         String strDislikes, String strInterests, String strEmail, String iPhone,
                         int iAccountID) {
        this.iClientID = iClientID;
        this.iClientTypeID = iClientTypeID;
        this.strFirstName = strFirstName;
        this.strLastName = strLastName;
        this.strPhoto = strPhoto;
        this.strSex = strSex;
        this.strDesignation = strDesignation;
        this.strLikes = strLikes;
        this.strDislikes = strDislikes;
        this.strInterests = strInterests;
        this.strEmail = strEmail;
        this.iPhone = iPhone;
        this.iAccountID = iAccountID;
    }

    private static final long serialVersionUID = 1L;

}
