/*
 * Holds a list of priority strings and a map from String keys to lists of ClientAppt.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientApptMode implements Serializable {
    public ArrayList<String> lstPriority;

    public HashMap<String, List<ClientAppt>> lstClientApptDetails;

    /**
     * Both collections are kept by reference and not copied, so anything the caller adds to them
     * later shows up here.
     */
    public ClientApptMode(ArrayList<String> lstPriority,
                          HashMap<String, List<ClientAppt>> lstClientApptDetails) {
        this.lstPriority = lstPriority;
        this.lstClientApptDetails = lstClientApptDetails;
    }

    private static final long serialVersionUID = 1L;
}
