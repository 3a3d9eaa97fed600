/*
 * Holds one error-log entry as eight public fields, each copied straight from the constructor
 * argument of the same name with no checks, so null strings pass through unchanged.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class AppErrorLog implements Serializable{

    public int iErrorLogID;
    public int iUserID;
    public String strMessage;
    public String strException;
    public String dEditedOn;
    public String strAppName;
    public String strDeviceDetails;
    public String strPlaystore;

    public AppErrorLog(int iErrorLogID, int iUserID, String strMessage, String strException,
                       String dEditedOn,String strAppName,String strDeviceDetails,String strPlaystore) {
        this.iErrorLogID = iErrorLogID;
        this.iUserID = iUserID;
        this.strMessage = strMessage;
        this.strException = strException;
        this.dEditedOn = dEditedOn;
        this.strAppName = strAppName;
        this.strDeviceDetails = strDeviceDetails;
        this.strPlaystore = strPlaystore;
    }

    /**
     * Fixing the identifier at 1L stops Java from computing one from the class shape, which would
     * change whenever members are added.
     */
    private static final long serialVersionUID = 1L;


}
