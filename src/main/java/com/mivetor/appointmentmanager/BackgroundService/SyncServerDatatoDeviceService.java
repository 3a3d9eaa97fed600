/*
 * Pulls client, appointment and address records for one account from a web service and applies
 * them to the local SQLite database. Creating an instance opens the shared database handle and
 * starts AsyncCallWS. Its background step sends the local rows that already carry a server sync
 * ID, posts them as JSON and parses the reply. Its main-thread step calls SyncSqliteData, which
 * inserts, updates and deletes rows in the Client, AppointmentsList and AddressList tables, and
 * downloads or removes client photos. Every path out of the sync sets the "SyncInProgress"
 * preference to "false", and most of them close the database.
 */
package com.mivetor.appointmentmanager.BackgroundService;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAddressDelete;
import com.mivetor.appointmentmanager.Models.ClientAddressSync;
import com.mivetor.appointmentmanager.Models.ClientAppt1;
import com.mivetor.appointmentmanager.Models.ClientApptDelete;
import com.mivetor.appointmentmanager.Models.ClientApptSync;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientDetailsDelete;
import com.mivetor.appointmentmanager.Models.ClientDetailsSync;
import com.mivetor.appointmentmanager.Models.SyncServerDataReturned;
import com.mivetor.appointmentmanager.Models.SyncServerDeviceData;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SyncServerDatatoDeviceService {

    private final String NAMESPACE = "http://tempuri.org/";
    /**
     * Set in the constructor to the "DomainUrl" preference followed by the method name, so the
     * preference is expected to end where a path segment can be appended.
     */
    private String URL = "";
    private String TAG  = "PGGURU";
    private String strMethod ="";
    private Context m_oContext;
    private long lSecDiff = 0;
    String strStore = "";
    SharedPreferences SPInApp;
    String strDeviceDetails =  "";
    String strAppName =  "Appointment Manager";
    /**
     * The server-side user ID from the "UserID" preference. It is sent in the request payload,
     * while localAccountId filters the local tables.
     */
    int iUserID =0;
    private String strDatetime;
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_NOW1 = "yyyy-MM-dd HH:mm";
    public static SQLiteDatabase db;
    /**
     * Local account key. Every query, insert and update in this class is restricted to or stamped
     * with it.
     */
    int localAccountId =0;
    String strPlayStore = "";

    int iSyncCounter = 0;
    /**
     * The server's reply, filled in doInBackground. It stays null if the request or parsing fails,
     * and SyncSqliteData then throws on first use.
     */
    SyncServerDeviceData oSyncServerDeviceData;
    /**
     * The local snapshot built by GetDeviceData. SyncSqliteData reads it again to match server
     * rows against local rows by sync ID.
     */
    SyncServerDataReturned oSyncServerDataReturned;
    /**
     * Replaces the "~" prefix of server photo paths to form download URLs.
     */
    String strHostURL = "";

    /**
     * Reads all settings before opening the database and starting the task, because the task and
     * the sync step use these fields. The constructor returns as soon as the task is queued, and
     * the sync finishes later in onPostExecute.
     */
    public SyncServerDatatoDeviceService(Context mContext) {

        try {
            SPInApp = PreferenceManager.getDefaultSharedPreferences(mContext);
            iUserID = SPInApp.getInt("UserID", 0);
            localAccountId =  SPInApp.getInt("LocalUserID", 0);
            strPlayStore =  SPInApp.getString("Store", "Google Play");
            strMethod = "SyncServerDatatoDevice";
            // For example, a DomainUrl ending in "/api/" gives ".../api/SyncServerDatatoDevice".
            URL = SPInApp.getString("DomainUrl", "") + strMethod;
            strHostURL =  SPInApp.getString("Host", "");
            m_oContext = mContext;

            CreateDatabaseConnection();
            oSyncServerDeviceData = null;

            strDeviceDetails = Build.VERSION.SDK + " " + Build.DEVICE + " " + Build.MODEL;
            strStore = SPInApp.getString("Store", "0");
            // Starts the HTTP round trip on a background thread; onPostExecute then applies the
            // result on the main thread.
            new AsyncCallWS().execute();
        }catch (Exception e) {
            SharedPreferences.Editor oEditor = SPInApp.edit();
            oEditor.putString("SyncInProgress", "false");
            oEditor.commit();

            e.printStackTrace();
        }

    }

    /**
     * Builds the request body by listing, for each of the three tables, local rows already linked
     * to the server (sync ID > 0) with their local ID, sync ID and ModifiedDate text. Returns null
     * if any query or a client date parse fails, after clearing SyncInProgress.
     */
    private SyncServerDataReturned GetDeviceData()
    {
        oSyncServerDataReturned = null;
        try
        {
            JSONObject jsonParam = new JSONObject();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(DATE_FORMAT_NOW1);

            List<ClientDetailsSync> lstClientDetailsSync =  new ArrayList<ClientDetailsSync>();
            List<ClientApptSync> lstClientApptSync =  new ArrayList<ClientApptSync>();
            List<ClientAddressSync> lstClientAddressSync =  new  ArrayList<ClientAddressSync>();

            String strSQLAppt = "Select AppointmentID,AppointmentIDSync,ModifiedDate from AppointmentsList where AppointmentIDSync > 0 and AccountID = "+ localAccountId;
            Cursor cs = db.rawQuery(strSQLAppt, null);
            String strModifiedDate = "";
            Date modifieddate= null;
            if (cs.getCount() > 0 && cs != null) {

                if (cs.moveToFirst())
                    do {
                        int appointmentID = cs.getInt(cs.getColumnIndex("AppointmentID"));
                        int iAppointmentIDSync = cs.getInt(cs.getColumnIndex("AppointmentIDSync"));
                        strModifiedDate = cs.getString(cs.getColumnIndex("ModifiedDate"));
                        // Parsing serves as a format check: a non-null ModifiedDate that
                        // DATE_FORMAT_NOW cannot parse throws, and the add below is skipped, so
                        // that appointment is left out of the payload. A null date is kept.
                        try {
                            if (strModifiedDate != null)
                                modifieddate = simpleDateFormat.parse(strModifiedDate);
                            lstClientApptSync.add(new ClientApptSync(appointmentID,iAppointmentIDSync, strModifiedDate));
                        }
                        catch(ParseException ex) {

                        }
                    } while (cs.moveToNext());
            }
            cs.close();

            strSQLAppt = "Select AddressID,AddressIDSync,ModifiedDate from AddressList where AddressIDSync > 0 and AccountID = "+ localAccountId;
            cs = db.rawQuery(strSQLAppt, null);
            strModifiedDate = "";
            modifieddate= null;
            if (cs.getCount() > 0 && cs != null) {

                if (cs.moveToFirst())
                    do {
                        int iAddressID = cs.getInt(cs.getColumnIndex("AddressID"));
                        int iAddressIDSync = cs.getInt(cs.getColumnIndex("AddressIDSync"));
                        strModifiedDate = cs.getString(cs.getColumnIndex("ModifiedDate"));
                        // Same per-row rule as for appointments: an unparseable date drops only
                        // this address.
                        try {
                            if (strModifiedDate != null)
                                modifieddate = simpleDateFormat.parse(strModifiedDate);
                            lstClientAddressSync.add(new ClientAddressSync(iAddressID,iAddressIDSync, strModifiedDate));
                        }
                        catch(ParseException ex) {

                        }
                    } while (cs.moveToNext());
            }
            cs.close();

            strSQLAppt = "Select ClientID,ClientIDSync,ModifiedDate from Client where ClientIDSync > 0 and AccountID = "+ localAccountId;
            cs = db.rawQuery(strSQLAppt, null);
            strModifiedDate = "";
            modifieddate= null;
            if (cs.getCount() > 0 && cs != null) {

                if (cs.moveToFirst())
                    do {
                        int iClientID = cs.getInt(cs.getColumnIndex("ClientID"));
                        int iClientIDSync = cs.getInt(cs.getColumnIndex("ClientIDSync"));
                        strModifiedDate = cs.getString(cs.getColumnIndex("ModifiedDate"));
                        // Unlike the two loops above, there is no inner catch here. One bad client
                        // date ends the whole method in the outer catch, and it returns null.
                        if (strModifiedDate != null)
                            modifieddate = simpleDateFormat.parse(strModifiedDate);
                        lstClientDetailsSync.add(new ClientDetailsSync(iClientID,iClientIDSync, strModifiedDate));

                    } while (cs.moveToNext());
            }
            cs.close();

            // The three lists go to the server together with iUserID.
            oSyncServerDataReturned = new SyncServerDataReturned(iUserID,lstClientDetailsSync,lstClientApptSync, lstClientAddressSync);

        }catch (Exception e) {
            SharedPreferences.Editor oEditor = SPInApp.edit();
            oEditor.putString("SyncInProgress", "false");
            oEditor.commit();

            e.printStackTrace();
        }

        return  oSyncServerDataReturned;
    }

    /**
     * Applies the server reply in three passes of the same shape: clients, then appointments, then
     * addresses. Each pass matches server rows to local snapshot rows by sync ID. It inserts
     * unmatched server rows, updates matched rows whose server date is later, and deletes local
     * rows whose sync ID is absent from the server's delete list. No transaction wraps the passes,
     * so a failure partway keeps the writes already done.
     */
    private void SyncSqliteData()
    {
        try {

            String strStorageDir = Environment.getExternalStorageDirectory().toString();
            // All rows written by this sync get the same timestamp: the current time shifted by
            // the server offset from GetDiffDate. The server's own ModifiedDate is not stored.
            String strModifiedDate = new SimpleDateFormat(DATE_FORMAT_NOW).format(GetDiffDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
            List<ClientDetails> lstClientDetails = new ArrayList<ClientDetails>();
            List<ClientDetails> lstClientDetailsUpdate = new ArrayList<ClientDetails>();
            List<Integer> lstClientDetailsDelete = new ArrayList<Integer>();
            // Nested scan over server rows × local rows. Matching is by value on the int sync IDs.
            for (ClientDetails objSync : oSyncServerDeviceData.lstClientDetails) {

                boolean bContains = false;
                for (ClientDetailsSync obj : oSyncServerDataReturned.lstClientDetailsSync) {
                    if (objSync.iClientSyncID == obj.iClientSyncID)
                        bContains = true;

                    Date dateIn = null;
                    Date dateServer = null;
                    try {
                        if(obj.dModifiedDate!=null)
                            dateIn = simpleDateFormat.parse(obj.dModifiedDate);

                        // Server dates may use "T" between date and time, and the pattern expects
                        // a space. DateFormat.parse(String) need not consume the whole text, so
                        // trailing fractions or zone text after the seconds are ignored.
                        if(objSync.dModifiedDate!=null)
                            dateServer = simpleDateFormat.parse(objSync.dModifiedDate.replace("T", " "));

                    } catch (ParseException ex) {
                    }
                    // The date check runs only when the IDs match. For such a pair both dates must
                    // parse, else the server row is not taken.
                    if (objSync.iClientSyncID == obj.iClientSyncID && dateServer != null && dateIn != null && dateServer.after(dateIn))
                        lstClientDetailsUpdate.add(objSync);
                }

                // A server row whose sync ID matches no local row is treated as new. For example,
                // server IDs 5 and 6 against local sync IDs 5 and 7 queue only 6 for insert.
                if (bContains == false)
                    lstClientDetails.add(objSync);
            }

            // Local records not listed by the server are queued for deletion
            for (ClientDetailsSync obj : oSyncServerDataReturned.lstClientDetailsSync) {

                boolean bContains = false;
                // Example: the server list holds IDs 7 and 9, and local linked rows have sync IDs
                // 7, 8 and 9. Only the local row for 8 has its ClientID queued. An empty server
                // list queues every linked local client.
                for (ClientDetailsDelete objDelete : oSyncServerDeviceData.lstClientDetailsDelete) {
                    if (objDelete.iClientID == obj.iClientSyncID)
                        bContains = true;
                }

                if (bContains == false)
                    lstClientDetailsDelete.add(obj.iClientID);
            }

            // Inserted rows get no Photo value at first; it is added after the new ClientID is
            // known.
            for ( ClientDetails objClient : lstClientDetails) {
                ContentValues objClientNew = new ContentValues();
                objClientNew.put("ClientIDSync", objClient.iClientSyncID);
                objClientNew.put("ClientTypeID", objClient.iClientTypeID);
                objClientNew.put("FirstName", objClient.strFirstName);
                objClientNew.put("LastName", objClient.strLastName);
                objClientNew.put("Sex", objClient.strSex);
                objClientNew.put("Designation", objClient.strDesignation);
                if(objClient.iPhone != "") {
                    objClientNew.put("Phone1", objClient.iPhone);
                }
                objClientNew.put("Likes", objClient.strLikes);
                objClientNew.put("Dislikes", objClient.strDislikes);
                objClientNew.put("Interests", objClient.strInterests);
                objClientNew.put("Email", objClient.strEmail);
                objClientNew.put("ClientTypeID", objClient.iClientTypeID);
                objClientNew.put("IsSavedOffline ", 0);
                objClientNew.put("ModifiedDate ", strModifiedDate);
                objClientNew.put("AccountID", localAccountId);

                long insert = db.insert("Client", null, objClientNew);
                // The new row's ClientID is taken as the highest ClientID for the account. This
                // relies on the insert above receiving the largest key, and the do-while leaves
                // the last row's value in iClientID.
                String strSQLClientID = "Select MAX(ClientID) as ClientID  From Client where AccountID = " + localAccountId;
                Cursor csClientID = db.rawQuery(strSQLClientID, null);

                int iClientID = 0;
                if (csClientID.getCount() > 0 && csClientID != null) {

                    if (csClientID.moveToFirst())
                        do {
                            iClientID =  csClientID.getInt(csClientID.getColumnIndex("ClientID"));
                        }
                        while (csClientID.moveToNext());
                }
                csClientID.close();

                if (objClient.strPhoto != null) {
                    // This path matches exactly the file SaveImagetoSDCard writes for the same ID,
                    // so the stored path and the downloaded image line up.
                    objClientNew.put("Photo", strStorageDir + "/ClientImages/Client" + String.valueOf(iClientID) + ".jpg");
                    // Reuses the whole ContentValues, so every column is written again together
                    // with Photo for the row just inserted.
                    db.update("Client", objClientNew, "ClientID=" + iClientID, null);
                    // A server-relative photo path starting with "~" becomes a full URL by putting
                    // the "Host" preference in place of the "~".
                    SaveImagetoSDCard(objClient.strPhoto.replace("~", strHostURL), iClientID);
                }
            }

            // Rows here matched a local sync ID and carried a later server date.
            for (ClientDetails objClient : lstClientDetailsUpdate) {

                ContentValues objClientOld = new ContentValues();

                // An empty or null server photo leaves the stored Photo path unchanged, because
                // the column is left out of the update.
                if(objClient.strPhoto != null && !objClient.strPhoto.equals("")) {
                    objClientOld.put("Photo", strStorageDir + "/ClientImages/Client" + String.valueOf(objClient.iClientID) + ".jpg");
                }
                objClientOld.put("ClientIDSync", objClient.iClientSyncID);
                objClientOld.put("ClientTypeID", objClient.iClientTypeID);
                objClientOld.put("FirstName", objClient.strFirstName);
                objClientOld.put("LastName", objClient.strLastName);
                objClientOld.put("Sex", objClient.strSex);
                objClientOld.put("Designation", objClient.strDesignation);
                if(objClient.iPhone != "") {
                    objClientOld.put("Phone1", objClient.iPhone);
                }
                objClientOld.put("Likes", objClient.strLikes);
                objClientOld.put("Dislikes", objClient.strDislikes);
                objClientOld.put("Interests", objClient.strInterests);
                objClientOld.put("Email", objClient.strEmail);
                objClientOld.put("ClientTypeID", objClient.iClientTypeID);
                objClientOld.put("IsSavedOffline ", 0);
                objClientOld.put("ModifiedDate ", strModifiedDate);
                objClientOld.put("AccountID", localAccountId);

                // The target row is chosen by the ClientID carried in the server record, not by
                // the local ID found during matching.
                long update = db.update("Client", objClientOld, "ClientID=" + objClient.iClientID, null);

                // The image is downloaded again on every update with a non-null photo, and the new
                // file replaces the old one under the same name.
                if (objClient.strPhoto != null)
                    SaveImagetoSDCard(objClient.strPhoto.replace("~", strHostURL), objClient.iClientID);

            }

            String strClientID = "";
            for (Integer iClientID : lstClientDetailsDelete) {
                // IDs are prepended, so 3 then 5 gives "3," then "5,3,", and the trim below yields
                // "5,3".
                strClientID = iClientID.toString() + "," + strClientID;
                // The client's photo file is removed together with its row.
                DeleteFromSDCard(iClientID);
            }

            if(strClientID.length() > 0) {
                strClientID = strClientID.substring(0, strClientID.length() - 1);
            }
            // With no IDs the list is empty, and SQLite accepts "IN ()" as matching nothing, so no
            // rows are deleted.
            String strDeleteSQLClient = "Delete from Client where ClientID in (" + strClientID + ")";
            db.execSQL(strDeleteSQLClient);

            List<ClientAppt1> lstApptDetails = new ArrayList<ClientAppt1>();
            List<ClientAppt1> lstApptDetailsUpdate = new ArrayList<ClientAppt1>();
            List<Integer> lstApptDetailsDelete = new ArrayList<Integer>();
            // Same matching rules as for clients, keyed on iAppointmentSyncID.
            for (ClientAppt1 objSync : oSyncServerDeviceData.lstClientAppt) {

                boolean bContains = false;
                for (ClientApptSync obj : oSyncServerDataReturned.lstClientApptSync) {
                    if (objSync.iAppointmentSyncID == obj.iAppointmentSyncID)
                        bContains = true;

                    Date dateIn = null;
                    Date dateServer = null;
                    try {
                        if(obj.dModifiedDate!=null)
                            dateIn = simpleDateFormat.parse(obj.dModifiedDate);

                        if(objSync.dModifiedDate!=null)
                            dateServer = simpleDateFormat.parse(objSync.dModifiedDate.replace("T", " "));

                    } catch (ParseException ex) {
                    }
                    if (objSync.iAppointmentSyncID == obj.iAppointmentSyncID && dateServer != null && dateIn != null && dateServer.after(dateIn))
                        lstApptDetailsUpdate.add(objSync);
                }

                if (bContains == false)
                    lstApptDetails.add(objSync);
            }

            // Local records not listed by the server are queued for deletion
            for (ClientApptSync obj : oSyncServerDataReturned.lstClientApptSync) {

                boolean bContains = false;
                for (ClientApptDelete objDelete : oSyncServerDeviceData.lstClientApptDelete) {
                    if (objDelete.iAppointmentID == obj.iAppointmentSyncID)
                        bContains = true;
                }

                if (bContains == false)
                    lstApptDetailsDelete.add(obj.iAppointmentID);
            }

            // New appointments take ClientID directly from the server record.
            for (ClientAppt1 objClient : lstApptDetails) {
                ContentValues objAppt = new ContentValues();

                objAppt.put("ClientID", objClient.iClientID);
                // ApptDate is stored as the text form of whatever the server field holds.
                objAppt.put("ApptDate", String.valueOf(objClient.dApptDate));
                objAppt.put("Notes ", objClient.strNotes);
                objAppt.put("Priority ", objClient.strPriority);
                objAppt.put("IsSavedOffline ", 0);
                objAppt.put("ModifiedDate ", strModifiedDate);
                objAppt.put("AccountID", localAccountId);

                long result1 = db.insert("AppointmentsList", null, objAppt);

                String strSQLApptID = "Select MAX(AppointmentID) as AppointmentID  From AppointmentsList where AccountID = " + localAccountId;
                Cursor csApptID = db.rawQuery(strSQLApptID, null);

                int iApptID = 0;
                if (csApptID.getCount() > 0 && csApptID != null) {

                    if (csApptID.moveToFirst())
                        do {
                            iApptID =  csApptID.getInt(csApptID.getColumnIndex("AppointmentID"));
                        }
                        while (csApptID.moveToNext());
                }
                csApptID.close();

            }
            // Updates target the AppointmentID carried by the server record.
            for (ClientAppt1 objWebClient : lstApptDetailsUpdate) {

                ContentValues objAppt = new ContentValues();

                objAppt.put("ClientID", objWebClient.iClientID);
                objAppt.put("ApptDate", String.valueOf(objWebClient.dApptDate));
                objAppt.put("Notes ", objWebClient.strNotes);
                objAppt.put("Priority ", objWebClient.strPriority);
                objAppt.put("IsSavedOffline ", 0);
                objAppt.put("ModifiedDate ", strModifiedDate);
                objAppt.put("AccountID", localAccountId);

                long result1 = db.update("AppointmentsList", objAppt, "AppointmentID=" + objWebClient.iAppointmentID, null);
            }

            // Same comma-joined list as for clients. Appointment deletions have no files to
            // remove.
            String strAppointmentID = "";
            for (Integer iAppointmentID : lstApptDetailsDelete) {
                strAppointmentID = iAppointmentID.toString() + "," + strAppointmentID;
            }

            if(strAppointmentID.length() > 0) {
                strAppointmentID = strAppointmentID.substring(0, strAppointmentID.length() - 1);
            }
            String strDeleteSQL = "Delete from AppointmentsList where AppointmentID in (" + strAppointmentID + ")";
            db.execSQL(strDeleteSQL);

            List<ClientAddress> lstAddressDetails = new ArrayList<ClientAddress>();
            List<ClientAddress> lstAddressDetailsUpdate = new ArrayList<ClientAddress>();
            List<Integer> lstAddressDetailsDelete = new ArrayList<Integer>();
            // Addresses follow the same insert, update and delete rules, keyed on iAddressSyncID.
            for (ClientAddress objSync : oSyncServerDeviceData.lstClientAddress) {

                boolean bContains = false;
                for (ClientAddressSync obj : oSyncServerDataReturned.lstClientAddressSync) {
                    if (objSync.iAddressSyncID == obj.iAddressSyncID)
                        bContains = true;

                    Date dateIn = null;
                    Date dateServer = null;
                    try {
                        if(obj.dModifiedDate!=null)
                            dateIn = simpleDateFormat.parse(obj.dModifiedDate);

                        if(objSync.dModifiedDate!=null)
                            dateServer = simpleDateFormat.parse(objSync.dModifiedDate.replace("T", " "));

                    } catch (ParseException ex) {
                    }
                    if (objSync.iAddressSyncID == obj.iAddressSyncID && dateServer != null && dateIn != null && dateServer.after(dateIn))
                        lstAddressDetailsUpdate.add(objSync);
                }

                if (bContains == false)
                    lstAddressDetails.add(objSync);
            }

            // Local records not listed by the server are queued for deletion
            for (ClientAddressSync obj : oSyncServerDataReturned.lstClientAddressSync) {

                boolean bContains = false;
                for (ClientAddressDelete objDelete : oSyncServerDeviceData.lstClientAddressDelete) {
                    if (objDelete.iAddressID == obj.iAddressSyncID)
                        bContains = true;
                }

                if (bContains == false)
                    lstAddressDetailsDelete.add(obj.iAddressID);
            }

            for (ClientAddress objClient : lstAddressDetails) {

                ContentValues objAddress = new ContentValues();

                objAddress.put("ClientID", objClient.iClientID);
                // The server's strAddress value goes into the Street column.
                objAddress.put("Street", objClient.strAddress);
                objAddress.put("State ", objClient.strState);
                objAddress.put("City ", objClient.strCity);
                objAddress.put("Country ", objClient.strCountry);
                objAddress.put("IsSavedOffline ", 0);
                objAddress.put("ModifiedDate ", strModifiedDate);
                objAddress.put("AccountID", localAccountId);

                long result1 = db.insert("AddressList", null, objAddress);

                String strSQLAddressID = "Select MAX(AddressID) as AddressID  From AddressList where AccountID = " + localAccountId;
                Cursor csAddressID = db.rawQuery(strSQLAddressID, null);

                int iAddressID = 0;
                if (csAddressID.getCount() > 0 && csAddressID != null) {

                    if (csAddressID.moveToFirst())
                        do {
                            iAddressID =  csAddressID.getInt(csAddressID.getColumnIndex("AddressID"));
                        }
                        while (csAddressID.moveToNext());
                }
                csAddressID.close();

            }
            // Updates target the AddressID carried by the server record.
            for (ClientAddress objWebClient : lstAddressDetailsUpdate) {

                ContentValues objAddress = new ContentValues();

                objAddress.put("ClientID", objWebClient.iClientID);
                objAddress.put("Street", objWebClient.strAddress);
                objAddress.put("State ", objWebClient.strState);
                objAddress.put("City ", objWebClient.strCity);
                objAddress.put("Country ", objWebClient.strCountry);
                objAddress.put("IsSavedOffline ", 0);
                objAddress.put("ModifiedDate ", strModifiedDate);
                objAddress.put("AccountID", localAccountId);

                long result1 = db.update("AddressList", objAddress, "AddressID=" + objWebClient.iAddressID, null);
            }

            String strAddressID = "";
            for (Integer iAddressID : lstAddressDetailsDelete) {
                strAddressID = iAddressID.toString() + "," + strAddressID;
            }

            if(strAddressID.length() > 0) {
                strAddressID = strAddressID.substring(0, strAddressID.length() - 1);
            }
            strDeleteSQL = "Delete from AddressList where AddressID in (" + strAddressID + ")";
            db.execSQL(strDeleteSQL);
            // The flag is cleared only after the database is closed and all three passes have run.
            // Any earlier exception jumps to the catch below instead.
            CloseDatabaseConnection();

            SharedPreferences.Editor oEditor = SPInApp.edit();
            oEditor.putString("SyncInProgress", "false");
            oEditor.commit();
        }catch (Exception e) {

            SharedPreferences.Editor oEditor = SPInApp.edit();
            oEditor.putString("SyncInProgress", "false");
            oEditor.commit();

            CloseDatabaseConnection();
            // The exception message is passed as the log tag.
            Log.e(e.getMessage(), "onPostExecute: ");
        }

    }
    /**
     * Whole seconds from date1 to date2, truncated by integer division. For example, 1,500 ms
     * gives 1, and a date2 earlier than date1 gives a negative value.
     */
    public static long getDateDiff(java.util.Date date1, java.util.Date date2) {
        return (date2.getTime() - date1.getTime())/1000;
    }

    /**
     * Current device time moved by the "SecDiff" preference. For example, SecDiff = -120 gives a
     * time two minutes earlier, and a missing key gives the current time. The long is cast to int
     * before it is added.
     */
    private Date GetDiffDate()
    {
        SharedPreferences SPInApp;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(m_oContext);
        long iGetSec = SPInApp.getLong("SecDiff", 0);

        Date dateOld = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(dateOld);
        cal.add(Calendar.SECOND, (int)iGetSec);
        dateOld = cal.getTime();

        return dateOld;
    }
    /** Picasso holds a target only weakly, so each download's target is kept here until it ends. */
    static final List<Target> lstTargets = new ArrayList<Target>();

    /**
     * Starts an asynchronous Picasso download and, on success, writes the bitmap to
     * ClientImages/Client<id>.jpg under external storage, creating the folder if needed. The sync
     * continues without waiting, so files may appear after the database is closed. A failed
     * download leaves any earlier file for that client in place.
     */
    void SaveImagetoSDCard(String strURL, Integer iClient) {

        // Download the image and store it as a JPEG under ClientImages
        Target oTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Drops the strong reference first so the target can be collected even if the file
                // write fails.
                lstTargets.remove(this);
                try {
                    String strStorageDir = Environment.getExternalStorageDirectory().toString();
                    File oImageDir = new File(strStorageDir + "/ClientImages");
                    if (!oImageDir.exists()) {
                        oImageDir.mkdirs();
                    }
                    // Must match the name built in SyncSqliteData and DeleteFromSDCard, or stored
                    // paths would point to missing files.
                    String filename= "Client" + String.valueOf(iClient) + ".jpg";
                    File oImageDetails = new File ( oImageDir, filename);
                    FileOutputStream fos = new FileOutputStream(oImageDetails);
                    // Saved as JPEG at quality 90 whatever the source format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                lstTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        lstTargets.add(oTarget);
        // Registering the target before starting the load keeps it reachable until a callback
        // removes it.
        Picasso.with(m_oContext).load(strURL).into(oTarget);
    }

    /**
     * Removes the photo file named for a client ID. A missing folder or file is ignored, because
     * the result of delete() is not checked.
     */
    void  DeleteFromSDCard(Integer iClient)
    {
        String strStorageDir = Environment.getExternalStorageDirectory().toString();
        File oImageDir = new File(strStorageDir + "/ClientImages");
        if (oImageDir.exists()) {
            String filename= "Client" + iClient + ".jpg";
            File oImageDetails = new File ( oImageDir, filename);
            oImageDetails.delete();

        }
    }

    /**
     * The handle is a static field, so every instance shares it. Opening from one instance
     * replaces the handle another instance holds, and closing it affects them all.
     */
    public void CreateDatabaseConnection()
    {
        db = m_oContext.openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
    }

    public void CloseDatabaseConnection()
    {
        db.close();
    }

    /**
     * Runs the network step off the main thread and hands over to SyncSqliteData in onPostExecute.
     * It passes data only through the outer fields oSyncServerDeviceData and
     * oSyncServerDataReturned.
     */
    public class AsyncCallWS extends AsyncTask<String, Void, Void> {


        /**
         * Always returns null. Success is known only by whether oSyncServerDeviceData was set.
         */
        @Override
        protected Void doInBackground(String... params) {
            Gson gson = new Gson();
            Type syncServerDataReturnedType = new TypeToken<SyncServerDataReturned>() {
            }.getType();
            // GetDeviceData runs here on the background thread, so the local queries also run off
            // the main thread.
            String strDeviceData = gson.toJson(GetDeviceData(), syncServerDataReturnedType);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            // 320000 ms, or 320 seconds. Only the connection timeout is set, not the read timeout.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 320000); //Timeout Limit

            HttpResponse response;
            try {

                HttpPost httpPost = new HttpPost(URL);
                StringEntity oStringEntity = new StringEntity(strDeviceData, "UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                String strToken = SPInApp.getString("SecureToken", "");
                // Sends the token stored under "SecureToken". An empty token is sent when none is
                // stored.
                httpPost.setHeader("securetoken",strToken);
                httpPost.setEntity(oStringEntity);

                response = httpclient.execute(httpPost);
                if (null != response)
                {
                    String json = "";
                    // The body is parsed whatever the HTTP status. Text that Gson cannot map to
                    // SyncServerDeviceData throws into the catch below, which leaves the field
                    // null.
                    json = EntityUtils.toString(response.getEntity());
                    Gson gson1 = new Gson();
                    oSyncServerDeviceData = gson1.fromJson(json, SyncServerDeviceData.class);
                }
            } catch (Exception e) {
                // The flag is cleared here, yet onPostExecute still runs and calls SyncSqliteData,
                // which then fails on the null reply and clears the flag again.
                SharedPreferences.Editor oEditor = SPInApp.edit();
                oEditor.putString("SyncInProgress", "false");
                oEditor.commit();
                e.printStackTrace();


            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                SyncSqliteData();

            }catch(Exception ex) {
                CloseDatabaseConnection();

                SharedPreferences.Editor oEditor = SPInApp.edit();
                oEditor.putString("SyncInProgress", "false");
                oEditor.commit();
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
}
