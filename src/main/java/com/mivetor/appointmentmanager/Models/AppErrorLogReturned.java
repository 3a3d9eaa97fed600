/*
 * Pairs an error-log ID with a second integer ID. Both are public and set only through the
 * constructor's matching arguments.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class AppErrorLogReturned implements Serializable {

    public int iErrorLogID;
    public int iErrorLogIDSync;

    public AppErrorLogReturned(int iErrorLogID, int iErrorLogIDSync) {
        this.iErrorLogID = iErrorLogID;
        this.iErrorLogIDSync = iErrorLogIDSync;
    }

    private static final long serialVersionUID = 1L;
}
