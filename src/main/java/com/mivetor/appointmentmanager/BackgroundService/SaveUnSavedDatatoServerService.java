/*
 * Uploads data held only on the device to a server and applies the server's reply to the local
 * SQLite database, all started by constructing the class. The constructor reads account ids and
 * the endpoint from default shared preferences, sets SyncInProgress to "true", opens the database
 * into the static db field, stamps missing ModifiedDate values and then starts an AsyncTask. In
 * the background, GetUnSavedDeviceData gathers error logs, archive entries and the clients,
 * appointments and addresses flagged IsSavedOffline = 1 into one object, which is sent as a JSON
 * POST. Rows the reply lists are deleted or marked saved, and soft-deleted rows are purged.
 * onPostExecute then closes the database and creates a SyncService, so db must stay open from
 * construction until that point.
 */
package com.mivetor.appointmentmanager.BackgroundService;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.AppErrorLogReturned;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ArchiveReturned;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAddressReturned;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientApptReturned;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientDetailsReturned;
import com.mivetor.appointmentmanager.Models.SavedDeviceDataReturned;
import com.mivetor.appointmentmanager.Models.UnSavedDeviceData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Each instance performs a single sync pass. The helper methods below depend on the static db that
 * its constructor opens.
 */
public class SaveUnSavedDatatoServerService {

    private final String NAMESPACE = "http://tempuri.org/";

    String strStore = "";
    /**
     * Holds the parsed server reply. doInBackground sets it, and onPostExecute reads it to decide
     * whether to close the database and chain SyncService. Null means no reply was applied.
     */
    SavedDeviceDataReturned oUnSavedDeviceDataReturned;

    /**
     * Pattern for ModifiedDate values, matching the stamp written by UpdateModifiedDate.
     * DATE_FORMAT_NOW1 below has minute precision and is used for ApptDate.
     */
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_NOW1 = "yyyy-MM-dd HH:mm";
    /**
     * Built in the constructor as the DomainUrl preference followed directly by the method name.
     */
    private String URL = "";
    private String TAG = "PGGURU";
    private Context m_oContext;
    private String strMethod = "";
    private String strDatetime;
    private long lSecDiff = 0;
    List<UnSavedDeviceData> lstUnSavedDeviceData = new ArrayList<UnSavedDeviceData>();
    SharedPreferences SPInApp;
    String strDeviceDetails = "";
    String strAppName = "Appointment Manager";
    /**
     * iUserID, from "UserID", is the user sent in the payload. localAccountId, from "LocalUserID",
     * filters the local selects and the updates and deletes applied from the reply.
     */
    int iUserID = 0, localAccountId = 0;
    String strPlayStore = "";

    public SaveUnSavedDatatoServerService(Context oContext) {
        SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
        iUserID = SPInApp.getInt("UserID", 0);
        localAccountId = SPInApp.getInt("LocalUserID", 0);
        strPlayStore = SPInApp.getString("Store", "Google Play");
        strMethod = "SaveUnSavedDatatoServerService";

        // Plain concatenation, so the stored domain needs its own trailing separator. With no
        // DomainUrl preference the URL is just the method name.
        URL = SPInApp.getString("DomainUrl", "") + strMethod;
        m_oContext = oContext;

        // commit() writes synchronously, so the flag is stored before the task starts. In this
        // class it is set back to "false" only in the catch blocks.
        SharedPreferences.Editor editor = SPInApp.edit();
        editor.putString("SyncInProgress", "true");
        editor.commit();

        // Must run before UpdateModifiedDate, which executes SQL on db straight away.
        CreateDatabaseConnection();
        // The row loops in GetUnSavedDeviceData declare a local of the same name, so log and
        // archive entries carry their own stored device text rather than this value.
        strDeviceDetails = Build.VERSION.SDK + " " + Build.DEVICE + " "
                + Build.MODEL;
        // This value, defaulting to "0", is what gets attached to every AppErrorLog and Archive
        // built below, rather than each row's strPlaystore column.
        strStore = SPInApp.getString("Store", "0");
        // Also launches the AsyncTask, so creating the object is enough to start the upload.
        UpdateModifiedDate();
    }
    /* Current time shifted by the stored offset of "SecDiff" seconds */
    private Date GetDiffDate() {
        long longDiffINSec = PreferenceManager.getDefaultSharedPreferences(m_oContext).getLong("SecDiff", 0);
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // The offset may be negative. For example, -90 moves the result back by one and a half
        // minutes.
        calendar.add(Calendar.SECOND, (int) longDiffINSec);
        return calendar.getTime();
    }
    /**
     * Gives every Client, AddressList and AppointmentsList row that lacks a ModifiedDate the
     * shifted current time, in the pattern that df parses later, and then starts the upload task.
     * If any statement throws, execute() is skipped and no task runs for this instance.
     */
    private void UpdateModifiedDate() {
        String strUpdateClient, strUpdateAddress, strUpdateAppt;
        try {
            String strCurrentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GetDiffDate());
            strUpdateClient = "UPDATE Client SET ModifiedDate = '"
                    + strCurrentDate + "' WHERE ModifiedDate is null";
            strUpdateAddress = "UPDATE AddressList SET ModifiedDate = '"
                    + strCurrentDate + "' WHERE ModifiedDate is null";
            strUpdateAppt = "UPDATE AppointmentsList SET ModifiedDate = '"
                    + strCurrentDate + "' WHERE ModifiedDate is null";

            // These updates have no account filter, so they stamp rows of every account in the
            // database.
            db.execSQL(strUpdateClient);
            db.execSQL(strUpdateAddress);
            db.execSQL(strUpdateAppt);

            // execute() runs doInBackground on a worker thread and then onPostExecute on the main
            // thread.
            new AsyncCallWS().execute();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    /* Function used to get Time difference between 2 dates in seconds */
    public static long getDateDiff(Date date1, Date date2) {
        long diffInMillisec = date2.getTime() - date1.getTime();
        // Integer division truncates toward zero. For example, 2500 ms gives 2 and -2500 ms gives
        // -2.
        return diffInMillisec / 1000;

    }

    /**
     * Shared by all instances. Each constructor replaces it with a fresh handle, and
     * CloseDatabaseConnection closes whichever handle is current.
     */
    public static SQLiteDatabase db = null;

    /**
     * A non-static inner class, so it reads the outer URL, SPInApp, db and localAccountId, and
     * writes the outer reply field.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
        Gson gson = new Gson();
        Type type = new TypeToken<UnSavedDeviceData>() {
        }.getType();
        UnSavedDeviceData oUnSavedDeviceData = GetUnSavedDeviceData();
        // A null result means gathering failed and SyncInProgress was already reset. The reply
        // field stays as it was, null on a fresh instance, so onPostExecute does nothing.
        if (oUnSavedDeviceData == null)
            return null;
        String strClientDetailsJSON = gson.toJson(oUnSavedDeviceData, type);

        HttpClient httpClient = new DefaultHttpClient();
        // 320000 ms is 320 seconds. This sets only the connection timeout; no read timeout is set
        // here.
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                320000);
        HttpResponse response = null;

        try {
            HttpPost httpPost = new HttpPost(URL);

            StringEntity stringEntity = new StringEntity(strClientDetailsJSON, "UTF-8");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-Type", "application/json");
            // The header is sent even when no SecureToken is stored, with an empty value.
            httpPost.setHeader("securetoken", SPInApp.getString("SecureToken", ""));
            httpPost.setEntity(stringEntity);
            // A blocking call. The status code is not examined, so whatever body comes back is
            // handed to Gson.
            response = httpClient.execute(httpPost);
            if (response != null) {

                    String json = EntityUtils.toString(response.getEntity());
                    Gson gson1 = new Gson();
                    // Gson returns null for an empty body, which skips the local updates.
                    // Malformed JSON throws, as does a reply whose lists are missing, and both
                    // land in the catch below.
                    oUnSavedDeviceDataReturned = gson1.fromJson(json, SavedDeviceDataReturned.class);
                    if (oUnSavedDeviceDataReturned != null) {
                        //Server accepted the data: remove sent logs and mark rows as synced in local sqlite database
                        Iterator<AppErrorLogReturned> iterator = oUnSavedDeviceDataReturned.lstAppErrorLogReturned.iterator();
                        String strErrorLogIDs = "";
                        while (iterator.hasNext()) {
                            AppErrorLogReturned oAppErrorLogReturned = iterator.next();
                            // Each id is prepended with a trailing comma. Ids 4, 7, 9 give
                            // "9,7,4,", and the trim below turns this into "9,7,4".
                            strErrorLogIDs = oAppErrorLogReturned.iErrorLogID + "," + strErrorLogIDs;
                        }
                        String strArchiveIDs = "";
                        Iterator<ArchiveReturned> archiveIterator = oUnSavedDeviceDataReturned.lstArchiveReturned.iterator();
                        while (archiveIterator.hasNext()) {
                            ArchiveReturned oArchiveReturned = archiveIterator.next();
                            strArchiveIDs = oArchiveReturned.iArchiveID + "," + strArchiveIDs;
                        }

                        // With no ids the string stays empty and the DELETE becomes "in ()".
                        // SQLite accepts that and matches no row.
                        if (strErrorLogIDs.length() > 0)
                            strErrorLogIDs = strErrorLogIDs.substring(0, strErrorLogIDs.length() - 1);
                        if (strArchiveIDs.length() > 0)
                            strArchiveIDs = strArchiveIDs.substring(0, strArchiveIDs.length() - 1);

                        // In these two tables the iUserID column holds the local account id, the
                        // same value used when they were read.
                        db.execSQL("Delete from AppErrorLog where  iErrorLogID in (" + strErrorLogIDs + ") and iUserID = " + localAccountId);
                        db.execSQL("Delete from Archive where iArchiveID in (" + strArchiveIDs + ") and iUserID = " + localAccountId);

                        // Clients named in the reply get their server id stored in ClientIDSync
                        // and leave offline status. Rows the reply omits keep IsSavedOffline = 1
                        // and are sent again on the next pass.
                        for (ClientDetailsReturned oClientDetailsReturned : oUnSavedDeviceDataReturned.lstClientDetailsReturned) {
                            String strSqlClientUpdate = "Update Client Set IsSavedOffline = 0, ClientIDSync = " + oClientDetailsReturned.iClientSyncID + " where ClientID = " + oClientDetailsReturned.iClientID + " and AccountID = " + localAccountId;
                            db.execSQL(strSqlClientUpdate);
                        }
                        for (ClientApptReturned oClientApptReturned : oUnSavedDeviceDataReturned.lstClientApptReturned) {
                            String strSqlAppointmentUpdate = "Update AppointmentsList Set IsSavedOffline = 0, AppointmentIDSync = " + oClientApptReturned.iAppointmentSyncID + " where AppointmentID =" + oClientApptReturned.iAppointmentID + " and AccountID = " + localAccountId;
                            db.execSQL(strSqlAppointmentUpdate);
                        }
                        for (ClientAddressReturned oClientAddressReturned : oUnSavedDeviceDataReturned.lstClientAddressReturned) {
                            String strSqlAddressUpdate = "Update AddressList Set IsSavedOffline = 0, AddressIDSync = " + oClientAddressReturned.iAddressSyncID + " where AddressID =" + oClientAddressReturned.iAddressID + " and AccountID = " + localAccountId;
                            db.execSQL(strSqlAddressUpdate);
                        }
                        // Soft-deleted rows are purged once any reply is applied, whether or not
                        // the reply listed them. ifnull counts a NULL IsDeleted as 0.
                        db.execSQL("Delete from Client where  ifnull(IsDeleted,0)=1 and AccountID = " + localAccountId);
                        db.execSQL("Delete from AppointmentsList where  ifnull(IsDeleted,0)=1 and AccountID = " + localAccountId);
                        db.execSQL("Delete from AddressList where  ifnull(IsDeleted,0)=1 and AccountID = " + localAccountId);

                    }

            }

        } catch (Exception e) {
            // A failed request leaves local rows untouched, so they are sent again on the next
            // sync. A reply that could not be applied counts as none.
            oUnSavedDeviceDataReturned = null;
            // Failure path: marks the sync as no longer running.
            SharedPreferences.Editor editor = SPInApp.edit();
            editor.putString("SyncInProgress", "false");
            editor.commit();
            Log.e(e.getMessage(), "doInBackground");
        }


        return null;
    }

        @Override
        protected void onPostExecute(Void result) {
            try{
                // Runs on the main thread. The database is closed and SyncService started only
                // when a reply was parsed and applied. Otherwise the database stays open and
                // SyncInProgress keeps its current value.
                if (oUnSavedDeviceDataReturned != null) {
                    // Closes the shared handle for every instance. The SyncService reference is
                    // discarded, so constructing it is the whole effect here.
                    CloseDatabaseConnection();
                    SyncService oSyncService = new SyncService(m_oContext);
                }

            }
        catch (Exception ex)
        {
            // If closing or creating SyncService throws, the flag is reset and a second close is
            // attempted.
            SharedPreferences.Editor editor = SPInApp.edit();
            editor.putString("SyncInProgress", "false");
            editor.commit();
            CloseDatabaseConnection();

            Log.e(ex.getMessage(), "onPostExecute: ");

        }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

    }

    /**
     * Runs five queries in a fixed order: error logs, archives, clients, appointments, addresses.
     * Each cursor is closed before the next query starts. Logs and archives include all rows for
     * the account, while the other three tables include only rows with IsSavedOffline = 1. Any
     * exception not caught inside a loop resets SyncInProgress and returns null.
     */
    private UnSavedDeviceData GetUnSavedDeviceData() {
        UnSavedDeviceData oNewUnSavedDeviceData = null;
        List<ClientAddress> lstClientAddress;
        List<ClientAppt> lstClientAppt;
        List<ClientDetails> lstClientDetails;
        List<AppErrorLog> lstAppErrorLog;
        List<Archive> lstArchive;
        try {
            JSONObject jsonParam1;
            String strDet = "Select * from AppErrorLog where iUserID = " + localAccountId;
            Cursor res = db.rawQuery(strDet, null);

            int iErrorLogID;
            int iLogUserID;
            String strMessage;
            String strException;
            String dEditedOn;
            String strPlayStore;
            AppErrorLog oAppErrorLog;
            jsonParam1 = new JSONObject();

            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_NOW);
            SimpleDateFormat df1 = new SimpleDateFormat(DATE_FORMAT_NOW1);

            Date dt1 = null;
            lstAppErrorLog = new ArrayList<AppErrorLog>();
            lstArchive = new ArrayList<Archive>();
            lstClientDetails = new ArrayList<ClientDetails>();
            lstClientAppt = new ArrayList<ClientAppt>();
            lstClientAddress = new ArrayList<ClientAddress>();

            if (res.getCount() > 0 && res != null) {
                // moveToFirst places the cursor on the first row, and the do-while reads each row
                // exactly once.
                if (res.moveToFirst()) {
                    do {
                        iErrorLogID = res.getInt(res.getColumnIndex("iErrorLogID"));
                        iLogUserID = res.getInt(res.getColumnIndex("iUserID"));
                        strMessage = res.getString(res.getColumnIndex("strMessage"));
                        strException = res.getString(res.getColumnIndex("strException"));
                        dEditedOn = res.getString(res.getColumnIndex("dEditedOn"));
                        String strDeviceDetails = res.getString(res.getColumnIndex("strDeviceDetails"));
                        strPlayStore = res.getString(res.getColumnIndex("strPlaystore"));

                        // The entry carries the row's own device text, the constant app name and
                        // the strStore field.
                        oAppErrorLog = new AppErrorLog(iErrorLogID, iLogUserID, strMessage, strException, dEditedOn, strAppName, strDeviceDetails, strStore);
                        lstAppErrorLog.add(oAppErrorLog);
                    } while (res.moveToNext());
                }
            }
            res.close();
            int iArchiveID;
            int iArchiveUserID;
            String strArchiveAction;
            String strArchiveData;
            Archive oArchive;

            String strArchive = "Select * from Archive where iUserID = " + localAccountId;
            Cursor resArchive = db.rawQuery(strArchive, null);

            if (resArchive.getCount() > 0 && resArchive != null) {
                if (resArchive.moveToFirst()) {
                    do {
                        iArchiveID = resArchive.getInt(resArchive.getColumnIndex("iArchiveID"));
                        iArchiveUserID = resArchive.getInt(resArchive.getColumnIndex("iUserID"));
                        strArchiveAction = resArchive.getString(resArchive.getColumnIndex("strArchiveAction"));
                        strArchiveData = resArchive.getString(resArchive.getColumnIndex("strArchiveData"));
                        dEditedOn = resArchive.getString(resArchive.getColumnIndex("dEditedOn"));
                        String strDeviceDetails = resArchive.getString(resArchive.getColumnIndex("strDeviceDetails"));
                        strPlayStore = resArchive.getString(resArchive.getColumnIndex("strPlaystore"));

                        // Built the same way as the error log entries, with strStore taking the
                        // place of the row's strPlaystore.
                        oArchive = new Archive(iArchiveID, iArchiveUserID, strArchiveAction, strArchiveData, dEditedOn, strAppName, strDeviceDetails, strStore);
                        lstArchive.add(oArchive);
                    } while (resArchive.moveToNext());
                }
            }
            resArchive.close();

            int iClientID = 0, iAccountID;
            ClientDetails oClientDetails;
            int iClientSyncID = 0;
            String strFirstName, strLastName;
            String strGender;
            int bIsSavedOffline;
            String strDesignation;
            String iPhoneNo;
            String strPhoto, strBasePhoto = "";
            String strDislikes;
            String strEmail;
            String strHobbies;
            String strLikes;
            String strModifiedDate;
            int iClientTypeID;
            // Only clients still flagged as saved offline are selected.
            String strClientQuery = "Select * from Client where IsSavedOffline = 1 and AccountID = " + localAccountId;
            Cursor resClient = db.rawQuery(strClientQuery, null);

            if (resClient.getCount() > 0 && resClient != null) {
                if (resClient.moveToFirst()) {
                    do {
                        iClientID = resClient.getInt(resClient.getColumnIndex("ClientID"));
                        iClientSyncID = resClient.getInt(resClient.getColumnIndex("ClientIDSync"));
                        bIsSavedOffline = resClient.getInt(resClient.getColumnIndex("IsSavedOffline"));
                        int iIsDeleted = resClient.getInt(resClient.getColumnIndex("IsDeleted"));
                        strFirstName = resClient.getString(resClient.getColumnIndex("FirstName"));
                        strLastName = resClient.getString(resClient.getColumnIndex("LastName"));
                        strGender = resClient.getString(resClient.getColumnIndex("Sex"));
                        strDesignation = resClient.getString(resClient.getColumnIndex("Designation"));
                        iPhoneNo = resClient.getInt(resClient.getColumnIndex("Phone")) + "";
                        strPhoto = resClient.getString(resClient.getColumnIndex("Photo"));
                        strLikes = resClient.getString(resClient.getColumnIndex("Likes"));
                        strDislikes = resClient.getString(resClient.getColumnIndex("Dislikes"));
                        strHobbies = resClient.getString(resClient.getColumnIndex("Interests"));
                        strEmail = resClient.getString(resClient.getColumnIndex("Email"));
                        iAccountID = resClient.getInt(resClient.getColumnIndex("AccountID"));
                        iClientTypeID = resClient.getInt(resClient.getColumnIndex("ClientTypeID"));
                        String strPhone1 = resClient.getString(resClient.getColumnIndex("Phone1"));
                        strModifiedDate = resClient.getString(resClient.getColumnIndex("ModifiedDate"));
                        // The photo path is read from disk and Base64-encoded. The result is null
                        // when there is no path or when the file cannot be opened. Both the path
                        // and the encoded text are sent.
                        if (strPhoto != null && !strPhoto.equals("")) {
                            strBasePhoto = uriToByteArray(strPhoto);
                        } else
                            strBasePhoto = null;
                        if (strModifiedDate != null) {
                            // A ModifiedDate that does not match the pattern throws here. This
                            // loop has no local catch, so the outer catch ends the whole gathering
                            // and returns null.
                            dt1 = df.parse(strModifiedDate);
                        }
                        // CheckFavourites runs a separate query per client while resClient is
                        // still open.
                        oClientDetails = new ClientDetails(iClientID, iClientTypeID, strFirstName, strLastName, strPhoto, strGender
                                , strDesignation, strLikes, strDislikes, strHobbies, strEmail, strPhone1,
                                iClientSyncID, iIsDeleted, bIsSavedOffline, CheckFavourites(iClientID), strBasePhoto, strModifiedDate, iAccountID);
                        lstClientDetails.add(oClientDetails);

                    } while (resClient.moveToNext());
                }
            }

            resClient.close();
            int iAppointmentID;
            int iAppointmentSyncID;
            int bIsApptDeleted;
            int bIsApptSavedOffline;
            String strApptDate;
            String strApptModifiedDate = "";
            String strNotes;
            String strPriority;
            Date dApptDate = null;

            String strAppt = "Select * from AppointmentsList where IsSavedOffline = 1 and AccountID = " + localAccountId;
            Cursor resAppt = db.rawQuery(strAppt, null);
            if (resAppt.getCount() > 0 && resAppt != null) {
                if (resAppt.moveToFirst()) {
                    do {
                        iAppointmentID = resAppt.getInt(resAppt.getColumnIndex("AppointmentID"));
                        iClientID = resAppt.getInt(resAppt.getColumnIndex("ClientID"));
                        iAppointmentSyncID = resAppt.getInt(resAppt.getColumnIndex("AppointmentIDSync"));
                        bIsApptSavedOffline = resAppt.getInt(resAppt.getColumnIndex("IsSavedOffline"));
                        bIsApptDeleted = resAppt.getInt(resAppt.getColumnIndex("IsDeleted"));
                        strNotes = resAppt.getString(resAppt.getColumnIndex("Notes"));
                        strPriority = resAppt.getString(resAppt.getColumnIndex("Priority"));
                        iAccountID = resAppt.getInt(resAppt.getColumnIndex("AccountID"));
                        strApptModifiedDate = resAppt.getString(resAppt.getColumnIndex("ModifiedDate"));
                        strApptDate = resAppt.getString(resAppt.getColumnIndex("ApptDate"));
                        // Here a ParseException, or a null ApptDate, drops only this appointment
                        // and the loop continues.
                        try {
                            if (strApptModifiedDate != null) {
                                dt1 = df.parse(strApptModifiedDate);
                            }

                            // parse(String) reads from the start of the text and ignores anything
                            // left over, so a time such as 14:30:15 yields 14:30.
                            dApptDate = df1.parse(strApptDate);
                            ClientAppt oClientAppt = new ClientAppt(iAppointmentID, iClientID, dApptDate,
                                    strNotes, strPriority, iAppointmentSyncID, bIsApptDeleted, bIsApptSavedOffline, strApptModifiedDate, iAccountID);
                            lstClientAppt.add(oClientAppt);
                        } catch (ParseException | NullPointerException ex) {
                            ex.printStackTrace();
                        }

                    } while (resAppt.moveToNext());
                }
            }

            resAppt.close();
            int iAddressID;
            int iAddressSyncID;
            int bIsAddrDeleted;
            int bIsAddrSavedOffline;
            String strStreet;
            String strCity;
            String strState;
            String strCountry;
            String strAddrModiDate;
            Date dModifiedDate = null;

            String strAddress = "Select * from AddressList where IsSavedOffline = 1 and AccountID = " + localAccountId;
            Cursor resAddr = db.rawQuery(strAddress, null);
            if (resAddr.getCount() > 0 && resAddr != null) {
                if (resAddr.moveToFirst()) {
                    do {
                        iAddressID = resAddr.getInt(resAddr.getColumnIndex("AddressID"));
                        iClientID = resAddr.getInt(resAddr.getColumnIndex("ClientID"));
                        iAddressSyncID = resAddr.getInt(resAddr.getColumnIndex("AddressIDSync"));
                        bIsAddrSavedOffline = resAddr.getInt(resAddr.getColumnIndex("IsSavedOffline"));
                        bIsAddrDeleted = resAddr.getInt(resAddr.getColumnIndex("IsDeleted"));
                        strStreet = resAddr.getString(resAddr.getColumnIndex("Street"));
                        strState = resAddr.getString(resAddr.getColumnIndex("State"));
                        strCity = resAddr.getString(resAddr.getColumnIndex("City"));
                        strCountry = resAddr.getString(resAddr.getColumnIndex("Country"));
                        iAccountID = resAddr.getInt(resAddr.getColumnIndex("AccountID"));
                        String sLat = resAddr.getString(resAddr.getColumnIndex("Latitude"));
                        // A missing Latitude or Longitude becomes "0.0". Text that is not a number
                        // makes Double.valueOf throw NumberFormatException. The inner catch does
                        // not cover that, so the whole gathering fails.
                        String sLong = "0.0";
                        if (sLat == null)
                            sLat = "0.0";
                        sLong = resAddr.getString(resAddr.getColumnIndex("Longitude"));
                        if (sLong == null)
                            sLong = "0.0";
                        strAddrModiDate = resAddr.getString(resAddr.getColumnIndex("ModifiedDate"));
                        // Only a ParseException of the ModifiedDate is caught here, which drops
                        // just this address.
                        try {
                            if (strAddrModiDate != null) {
                                dModifiedDate = df.parse(strAddrModiDate);
                            }
                            ClientAddress oClientAdd = new ClientAddress(iAddressID, iClientID, "", strStreet, strCity, strState, strCountry, Double.valueOf(sLat), Double.valueOf(sLong),
                                    iAddressSyncID, bIsAddrDeleted, bIsAddrSavedOffline, strAddrModiDate, iAccountID);
                            lstClientAddress.add(oClientAdd);

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }

                    } while (resAddr.moveToNext());
                }
            }
            resAddr.close();
            // The lists are never null, even when empty, so a payload is built and sent even when
            // there is nothing to upload.
            oNewUnSavedDeviceData = new UnSavedDeviceData(iUserID, lstClientAppt, lstClientAddress, lstClientDetails, lstAppErrorLog, lstArchive);
        } catch (Exception e) {

            // Any failure while reading resets the flag, and the method falls through to return
            // null.
            SharedPreferences.Editor editor = SPInApp.edit();
            editor.putString("SyncInProgress", "false");
            editor.commit();
            e.printStackTrace();

        }
        return oNewUnSavedDeviceData;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks and Base64-encodes it. The DEFAULT flag
     * inserts line breaks into the output. Returns null if the file cannot be opened. If reading
     * fails partway, the bytes read so far are encoded.
     */
    public String uriToByteArray(String strFilePath) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        String strByteArray = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(strFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis != null) {
            int nRead;
            byte[] readBuffer = new byte[1024];
            try {
                while ((nRead = fis.read(readBuffer)) != -1) {
                    buffer.write(readBuffer, 0, nRead);
                }
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] imageBytes = buffer.toByteArray();
            // For example, a 3-byte file encodes to 4 characters followed by a newline.
            strByteArray = Base64.encodeToString(imageBytes, Base64.DEFAULT);

        }
        return strByteArray;
    }

    /**
     * Returns the client's own id when a favourites row exists for it under this account, and 0
     * otherwise. A favourite client with id 12 therefore yields 12, not 1. DISTINCT leaves at most
     * one row, so the loop reads a single value.
     */
    public int CheckFavourites(int iClientID) {
        String strCheck = "Select Distinct ClientID from ClientFavourites where ClientID = " + iClientID + " and AccountID = " + localAccountId;
        Cursor resCheck = db.rawQuery(strCheck, null);
        int iClientIDReturned = 0;
        if (resCheck.getCount() > 0 && resCheck != null) {
            if (resCheck.moveToFirst()) {
                do {
                    iClientIDReturned = resCheck.getInt(resCheck.getColumnIndex("ClientID"));
                } while (resCheck.moveToNext());
            }
        }
        resCheck.close();
        return iClientIDReturned;
    }

    /**
     * Opens or creates the app-private "AppointmentManager" database and replaces the shared
     * static handle with it.
     */
    public void CreateDatabaseConnection() {
        db = this.m_oContext.openOrCreateDatabase("AppointmentManager",
                Context.MODE_PRIVATE, null);

    }

    /**
     * Closes the current shared handle. Any instance that uses db afterwards needs it reopened
     * first.
     */
    public void CloseDatabaseConnection() {

        db.close();

    }
}
