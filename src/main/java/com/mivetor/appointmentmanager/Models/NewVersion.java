/*
 * Pairs a flag saying whether a new version is available with its release text, both public fields
 * set by the constructor.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class NewVersion implements Serializable {

    private static final long serialVersionUID = 1L;
    public boolean isAvailable;
    public String ReleaseContent;

    public NewVersion(boolean isAvailable, String ReleaseContent)
    {
        this.isAvailable = isAvailable;
        this.ReleaseContent = ReleaseContent;
    }
}
