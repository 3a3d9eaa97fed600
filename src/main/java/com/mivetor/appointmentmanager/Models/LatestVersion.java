/*
 * Pairs a status string with a data string, both public and copied from the constructor.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class LatestVersion implements Serializable {
    public String strStatus;
    public String strData;

    public LatestVersion(String strStatus, String strData) {
        this.strStatus = strStatus;
        this.strData = strData;
    }

    private static final long serialVersionUID = 1L;
}
