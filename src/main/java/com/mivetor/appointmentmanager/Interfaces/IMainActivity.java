/*
 * Declares the main activity's calls: update and crash checks, consuming and checking an owned
 * item, and adding named columns to client, address and appointment tables. It also covers speech
 * input, network and IP detection, navigation and toolbar setup, preparing client list, name and
 * favourite data, and applying a typeface. The rest are notification preference and service
 * checks, contact photo loading, and the permission check and request calls.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public interface IMainActivity {
    void ShowUpdate(String strHtmlurl);
    void unregisterManagers();
    void checkForCrashes();
    void checkForUpdates();
    void consumeitem();
    /**
     * Each column method takes only the new column's name as a string.
     */
    void CreateColumn(String strColumnName);
    void UpdatePhoneNumbers();
    void AddCientColumn(String strColumnName);
    void CreateAddressColumn(String strColumnName);
    void AddAddresslistColumn(String strColumnName);
    void CreateApptColumn(String strColumnName);
    void AddAppointmentslistlistColumn(String strColumnName);
    void promptSpeechInput();
    String NetwordDetect();
    void setUpNavigationView();
    void loadHomeFragment();
    void selectNavMenu();
    void setToolbarTitle();
    boolean haveNetworkConnection();
    void loadNavHeader();
    void prepareClientListData(String strClientName,int iClientID);
    void prepareClientNameData(String strClientName);
    String GetDeviceipWiFiData(Context context);
    String GetDeviceipMobileData();
    boolean IsNotifyServiceRunning(Context context);
    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    byte[] toByteArray(InputStream inputStream)
            throws IOException;
    void CheckNotificationPreference();
    /**
     * Takes a contact ID as a long and returns the photo as bytes, the same form SaveThread
     * decodes.
     */
    byte[] openPhoto(long contactId);
    void CheckifItemOwned();
    void requestForSpecificPermission(String strPermission);
    boolean checkIfAlreadyhavePermission(String strPermission);
    void CheckPermission(String strPermission);
    Object getHomeFragment();
    void prepareClientFavourites();
}
