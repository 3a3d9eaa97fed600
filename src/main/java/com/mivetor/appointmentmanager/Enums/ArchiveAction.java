/*
 * Enumerates the actions and events that can be archived: screen opens, client and appointment
 * changes, ad and notification clicks, saves, sync results, and account sign-in and sign-out.
 */
package com.mivetor.appointmentmanager.Enums;

//this class will have all the archive activities
public enum ArchiveAction {

    AppHomePageOpened,
    ClientCreated,
    ApptCreated,
    BannerAdClicled,
    InterstitialAdClicked,
    LocalNotificationClicked,
    PushNotificationClicked,
    ClientEdited,
    ApptEdited,
    ClientDeleted,
    ApptDeleted,
    ClientMapViewSelected,
    ErrorLogSaved,
    ArchiveActionSaved,
    DataSavedOnline,
    ErrorSyncing,
    UserLoggedIn,
    UserLoggedOut,
    AccountCreated,
    ContactSaved,
}
