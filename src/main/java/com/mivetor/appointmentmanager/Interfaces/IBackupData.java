/*
 * Declares a backup screen's permission calls: checking a named permission, testing whether it is
 * already granted, and requesting it.
 */
package com.mivetor.appointmentmanager.Interfaces;

public interface IBackupData {
    void CheckPermission(String strPermission);
    boolean checkIfAlreadyhavePermission(String strPermission);
    void requestForSpecificPermission(String strPermission);
}
