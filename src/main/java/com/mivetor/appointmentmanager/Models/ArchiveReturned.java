/*
 * Pairs an archive ID with a second integer ID. Both are public and set by the constructor, and
 * the class is Serializable.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ArchiveReturned implements Serializable {

    public int iArchiveID;
    public int iArchiveIDSync;

    public ArchiveReturned(int iArchiveID, int iArchiveIDSync) {
        this.iArchiveID = iArchiveID;
        this.iArchiveIDSync = iArchiveIDSync;
    }

    private static final long serialVersionUID = 1L;
}
