/*
 * Holds a list of ClientType entries and a map from String keys to lists of ClientDetails.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientMode implements Serializable {

    public ArrayList<ClientType> lstClientType;

    /**
     * This field is package-private, unlike the other one, so only classes in this package can
     * read it directly.
     */
    HashMap<String, List<ClientDetails>> lstDataClientDetails;

    public ClientMode(ArrayList<ClientType> lstClientType,
                      HashMap<String, List<ClientDetails>> lstDataClientDetails) {
        this.lstClientType = lstClientType;
        this.lstDataClientDetails = lstDataClientDetails;
    }

    private static final long serialVersionUID = 1L;
}
