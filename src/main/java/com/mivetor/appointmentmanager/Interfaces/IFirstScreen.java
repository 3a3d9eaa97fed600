/*
 * Declares a first screen's network check and a call to open a screen.
 */
package com.mivetor.appointmentmanager.Interfaces;

public interface IFirstScreen {
    boolean haveNetworkConnection();
    void CallScreen();
}
