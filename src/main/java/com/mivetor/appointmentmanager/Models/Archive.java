/*
 * Holds one archive entry with the same eight-field shape as AppErrorLog, except that the two
 * middle strings are an action and its data rather than a message and an exception. Every field is
 * public and is copied from the constructor argument with no validation.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class Archive implements Serializable{

    public int iArchiveID;
    public int iUserID;
    public String strArchiveAction;
    public String strArchiveData;
    public String dEditedOn;
    public String strAppName;
    public String strDeviceDetails;
    public String strPlaystore;

    public Archive(int iArchiveID, int iUserID, String strArchiveAction, String strArchiveData,
                   String dEditedOn,String strAppName,String strDeviceDetails,String strPlaystore) {
        this.iArchiveID = iArchiveID;
        this.iUserID = iUserID;
        this.strArchiveAction = strArchiveAction;
        this.strArchiveData = strArchiveData;
        this.dEditedOn = dEditedOn;
        this.strAppName = strAppName;
        this.strDeviceDetails = strDeviceDetails;
        this.strPlaystore = strPlaystore;
    }

    private static final long serialVersionUID = 1L;


}
