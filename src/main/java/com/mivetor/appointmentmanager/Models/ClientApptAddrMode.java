/*
 * Bundles one ClientAddress, one ClientAppt and one ClientDetails in a single Serializable object.
 * Serializing it also writes all three nested objects, each of which is Serializable itself.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientApptAddrMode implements Serializable {
    public ClientAddress oAddress;
    public ClientAppt oAppt;
    public ClientDetails oClientDetails;

    public ClientApptAddrMode(ClientAddress oAddress, ClientAppt oAppt, ClientDetails oClientDetails) {
        this.oAddress = oAddress;
        this.oAppt = oAppt;
        this.oClientDetails = oClientDetails;
    }

    private static final long serialVersionUID = 1L;
}
