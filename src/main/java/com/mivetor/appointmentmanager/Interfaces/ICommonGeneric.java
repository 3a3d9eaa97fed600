/*
 * Declares shared helpers: opening and closing a database connection, showing and hiding a
 * progress bar, checking internet access, applying a typeface, building and saving error-log and
 * archive records, and reading device details.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;

public interface ICommonGeneric {
    void CreateDatabaseConnection();

    void CloseDatabaseConnection();

    void ShowProgressBar(Context context);

    void HideProgessBar();

    boolean CheckInternetConnection();

    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);

    /**
     * The AppErrorLog built from an exception is the type SaveErrorLog accepts, so the two chain
     * as build then save.
     */
    AppErrorLog BuildAppErrorlog(Exception ex);

    /**
     * The Archive returned here is the argument type of SaveArchiveAction.
     */
    Archive BuildArchive(String strActivity, String strStatus);

    void SaveErrorLog(AppErrorLog objError);

    void SaveArchiveAction(Archive obj);

    String GetDeviceDetails();

}
