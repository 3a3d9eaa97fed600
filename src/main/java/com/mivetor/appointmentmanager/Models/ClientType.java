/*
 * Holds a client type's ID, its name and a default value.
 */
package com.mivetor.appointmentmanager.Models;

import java.io.Serializable;

public class ClientType implements Serializable {

    /**
     * defaultValue is an Integer that is unboxed into an int field, so passing null throws a
     * NullPointerException here.
     */
    public ClientType(int iClientTypeID, String strClientTypeName, Integer defaultValue) {
        this.iClientTypeID = iClientTypeID;
        this.strClientTypeName = strClientTypeName;
        this.iDefaultValue = defaultValue;
    }

    public int iClientTypeID;
    public String strClientTypeName;
    public int iDefaultValue;

    private static final long serialVersionUID = 1L;
}
