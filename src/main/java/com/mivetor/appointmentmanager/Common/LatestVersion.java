/*
 * Serializable pair of strings, a status and its data, set at construction and held in public
 * fields.
 */
package com.mivetor.appointmentmanager.Common;

import java.io.Serializable;

public class LatestVersion implements Serializable  {
    private static final long serialVersionUID = 1L;
    public String strStatus;
    public String strData;

    public LatestVersion(String strStatus, String strData)   {
        this.strStatus = strStatus;
        this.strData = strData;
    }
}
