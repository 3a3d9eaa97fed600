/*
 * Synchronises the device's SQLite client, appointment and address tables with a server, for the
 * account stored in preferences. Constructing the object opens the database and starts an
 * AsyncTask. In the background, GetDeviceData gathers each local row that already carries a server
 * sync ID, with its modified date, and posts the lists as JSON to the configured URL. The JSON
 * reply is parsed into oSyncServerDeviceData. SyncSqliteData then compares it with the lists that
 * were sent and inserts, updates and deletes local rows, clients first so that appointment and
 * address inserts can map server client IDs to local ones. The static db handle and the two model
 * fields are shared across these steps, and the completion and failure paths write "false" to the
 * SyncInProgress preference.
 */
package com.mivetor.appointmentmanager.BackgroundService;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SyncService {
	private final String  NAMESPACE ="http://tempuri.org/";
	/**
	 * Endpoint for the POST, set in the constructor to the DomainUrl preference followed by the
	 * method name in strMethod.
	 */
	private String URL ="";
	/**
	 * Static, so constructing a second SyncService replaces the handle that the first one is still
	 * using.
	 */
	public static SQLiteDatabase db;
	private Context m_oContext;
	private long lSecDiff =0;
	private String strDatetime;
	
	private String TAG="PGGURU";
	private String  strMethod ="";
	
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT_NOW1 = "yyyy-MM-dd HH:mm";
	String strStore="";
	String strDeviceDetails="";
	String strAppName = "Appointment Manager";
	SharedPreferences SPInApp;
	int iUserID=0;
	/**
	 * Filters every SELECT in this class and is written into each inserted or updated row, so
	 * synced rows stay tied to this local account.
	 */
	int localAccountId=0;
	String strPlayStore="";
	int iSyncCounter=0;
	/**
	 * Replaces each "~" in server photo paths before they are stored.
	 */
	String strHostURL="";
	/**
	 * Holds what this device reported to the server; SyncSqliteData reads it again to decide which
	 * rows to insert, update and delete.
	 */
	SyncServerDataReturned oSyncServerDataReturned;
	/**
	 * Holds the parsed server reply; it stays null until a response body parses to a non-null
	 * object.
	 */
	SyncServerDeviceData oSyncServerDeviceData;
	/**
	 * Reads every preference the background step needs before starting it, so the worker thread
	 * only uses fields that are already set.
	 */
	public SyncService(Context oContext) 
	{
		try{
			SPInApp=PreferenceManager.getDefaultSharedPreferences(oContext);
			iUserID = SPInApp.getInt("UserID", 0);
			localAccountId=SPInApp.getInt("LocalUserID", 0);
			strPlayStore=SPInApp.getString("Store", "Google Play");
			strMethod="SyncServerDatatoDevice";
			URL=SPInApp.getString("DomainUrl","")+strMethod;
			strHostURL=SPInApp.getString("Host","");
			
			m_oContext=oContext;
			// Uses m_oContext, so it must run after that field is assigned on the line above.
			CreateDatabaseConnection();
			oSyncServerDeviceData = null;
			strDeviceDetails = Build.VERSION.SDK +" " +Build.DEVICE +" " +Build.MODEL;
			strStore= SPInApp.getString("Store", "0");
			
			// Returns at once; the sync finishes later on a worker thread, after the constructor
			// has returned.
			new AsyncCallWSS().execute();
		}catch(Exception ex)
		{
			SharedPreferences.Editor editor=SPInApp.edit();
			editor.putString("SyncInProgress", "false");
			editor.commit();
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Builds three lists of (local ID, sync ID, modified date) for rows of localAccountId that
	 * have a positive sync ID, and wraps them with iUserID. On any exception it resets the flag
	 * and returns null, because the field was cleared at the start.
	 */
	private SyncServerDataReturned GetDeviceData() 
	{
		oSyncServerDataReturned = null;
		try {
			JSONObject plainObject = new JSONObject();
			
			SimpleDateFormat sdf=new SimpleDateFormat(DATE_FORMAT_NOW);
			SimpleDateFormat sdfNew=new SimpleDateFormat(DATE_FORMAT_NOW1);
			
			List<ClientDetailsSync> lstClientDetailsSync=new ArrayList<ClientDetailsSync>();
			ClientDetailsSync oClientDetailsSync;
			List<ClientApptSync> lstClientApptSync=new ArrayList<ClientApptSync>();
			ClientApptSync oClientApptSync;
			List<ClientAddressSync> lstClientAddressSync=new ArrayList<ClientAddressSync>();
			ClientAddressSync oClientAddressSync;
			
			// Rows with AppointmentIDSync of zero or less are left out, so only rows the server
			// already knows are reported.
			String selectQuery = "Select AppointmentID,AppointmentIDSync,ModifiedDate from AppointmentsList where AppointmentIDSync > 0 and AccountID = "+localAccountId;
			Cursor cAppts = db.rawQuery(selectQuery, null);
			if (cAppts.getCount() > 0) {
				if (cAppts != null && cAppts.moveToFirst()) {
					do {
						int iAppointmentID = cAppts.getInt(cAppts.getColumnIndex("AppointmentID"));
						int iAppointmentSyncID = cAppts.getInt(cAppts.getColumnIndex("AppointmentIDSync"));
						String ModifiedDate = cAppts.getString(cAppts.getColumnIndex("ModifiedDate"));
						
						Date  dDate=null;
						// The parse acts only as a check: a non-null date that fails to parse
						// throws before the add, so that appointment is left out of the list,
						// while a null date is still sent.
						try
						{
								if(ModifiedDate!=null)
									dDate=sdf.parse(ModifiedDate);
								oClientApptSync= new ClientApptSync(iAppointmentID,iAppointmentSyncID,ModifiedDate);
								lstClientApptSync.add(oClientApptSync);
						}catch(ParseException ex)
						{
						}
							
					} while (cAppts.moveToNext());
				}
			}
			cAppts.close();
			
			/*Address*/
			selectQuery = "Select AddressID,AddressIDSync,ModifiedDate from AddressList where AddressIDSync > 0 and AccountID = "+localAccountId;
			Cursor cAddress = db.rawQuery(selectQuery, null);
			if (cAddress.getCount() > 0) {
				if (cAddress != null && cAddress.moveToFirst()) {
					do {
						int iAddressID = cAddress.getInt(cAddress.getColumnIndex("AddressID"));
						int iAddressIDSync = cAddress.getInt(cAddress.getColumnIndex("AddressIDSync"));
						String ModifiedDate = cAddress.getString(cAddress.getColumnIndex("ModifiedDate"));
						
						Date  dDate=null;
						try
						{
								if(ModifiedDate!=null)
									dDate=sdf.parse(ModifiedDate);
								oClientAddressSync= new ClientAddressSync(iAddressID,iAddressIDSync,ModifiedDate);
								lstClientAddressSync.add(oClientAddressSync);
						}catch(ParseException ex)
						{
						}
							
					} while (cAddress.moveToNext());
				}
			}
			cAddress.close();
			
			selectQuery = "Select ClientID,ClientIDSync,ModifiedDate from Client where ClientIDSync > 0 and AccountID = "+localAccountId;
			Cursor cClient = db.rawQuery(selectQuery, null);
			if (cClient.getCount() > 0){
				if (cClient != null && cClient.moveToFirst()) {
					do {
						int iClientID = cClient.getInt(cClient.getColumnIndex("ClientID"));
						int iClientIDSync = cClient.getInt(cClient.getColumnIndex("ClientIDSync"));
						String ModifiedDate = cClient.getString(cClient.getColumnIndex("ModifiedDate"));
						
						Date  dDate=null;
						
								// There is no per-row try here, so a client date that fails to
								// parse escapes to the outer catch and the whole method returns
								// null.
								if(ModifiedDate!=null)
									dDate=sdf.parse(ModifiedDate);
								oClientDetailsSync= new ClientDetailsSync(iClientID,iClientIDSync,ModifiedDate);
								lstClientDetailsSync.add(oClientDetailsSync);			
					} while (cClient.moveToNext());
				}
			}
			cClient.close();
			
			
			oSyncServerDataReturned=new SyncServerDataReturned(iUserID,lstClientDetailsSync,lstClientApptSync,lstClientAddressSync);
		} catch (Exception ex) {
			SharedPreferences.Editor editor=SPInApp.edit();
			editor.putString("SyncInProgress", "false");
			editor.commit();
			ex.printStackTrace();
		}
		return oSyncServerDataReturned;

	}

	/**
	 * Maps a server client ID to the local ClientID. If several rows match, the last one read
	 * wins, and if none matches the result is 0.
	 */
	private int getClientIdFromSyncId(int iClientSyncId)
	{
		String selectQuery = "Select ClientID From Client where AccountID = "+localAccountId + " and ClientIDSync =" + iClientSyncId;
		Cursor cClient = db.rawQuery(selectQuery, null);
		int iClientId=0;
		if (cClient.getCount() > 0) {
			if (cClient != null && cClient.moveToFirst()) {
				do {
					iClientId = cClient.getInt(cClient.getColumnIndex("ClientID"));
					
				} while (cClient.moveToNext());
			}
		}
		cClient.close();
		return iClientId;
	}


	/*Actual Sync*/
	private void SyncSqliteData() {
		// Runs on the worker thread once a reply has parsed. For each of the three tables it
		// derives insert, update and delete lists, then applies them in that order. The client
		// table is handled first so that appointment and address inserts can look up local client
		// IDs.
		ContentValues values = new ContentValues();

		String strClientIDs="";
		try {
			SimpleDateFormat sdf=new SimpleDateFormat(DATE_FORMAT_NOW);

			String storage = Environment.getExternalStorageDirectory().toString();
			// Every written row gets this stamp, not the server's date. For example, with SecDiff
			// 90 and a device clock at 10:00:00, the stamp is 10:01:30 on the same day.
			String strDT=sdf.format(GetDiffDate());

			SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			List<ClientDetails> lstClientDetailsInsert=new ArrayList<ClientDetails>();
			List<ClientDetails> lstClientDetailsUpdate=new ArrayList<ClientDetails>();
			List<Integer> lstClientDetailsDelete=new ArrayList<Integer>();

			List<ClientAppt1> lstClientApptInsert=new ArrayList<ClientAppt1>();
			List<ClientAppt1> lstClientApptUpdate=new ArrayList<ClientAppt1>();
			List<Integer> lstClientApptDelete=new ArrayList<Integer>();

			List<ClientAddress> lstClientAddressInsert=new ArrayList<ClientAddress>();
			List<ClientAddress> lstClientAddressUpdate=new ArrayList<ClientAddress>();
			List<Integer> lstClientAddressDelete=new ArrayList<Integer>();

			boolean bContains=false;
			/*Id is present in the Server but it is not present in the Local */


			for(ClientDetails oClientDetails:oSyncServerDeviceData.lstClientDetails){
				bContains=false;
				for(ClientDetailsSync oClientDetailsSync :oSyncServerDataReturned.lstClientDetailsSync)
				{
					if(oClientDetails.iClientSyncID==oClientDetailsSync.iClientSyncID)
					{
						bContains=true;
					}
					// dDateLocal is parsed from the server record and dDateSync from the date this
					// device sent. The server record is queued for update only when its date is
					// strictly later. A null or unparseable date on either side leaves a null
					// here, and the record is then not taken.
					Date dDateSync = null;
					Date dDateLocal =null;
					try{
						if(oClientDetailsSync.dModifiedDate!=null)
							dDateSync=sdf.parse(oClientDetailsSync.dModifiedDate);

						if(oClientDetails.dModifiedDate!=null)
							dDateLocal=sdf.parse(oClientDetails.dModifiedDate.replace("T"," "));

					}catch (ParseException ex)	{}


					/*If Sync Id is present and modified data newer than sync data */
					if((oClientDetails.iClientSyncID==oClientDetailsSync.iClientSyncID ) && dDateLocal!=null && dDateSync!=null && dDateLocal.after(dDateSync))
					{
						lstClientDetailsUpdate.add(oClientDetails);
					}
				}
				if(bContains==false)
				{
					lstClientDetailsInsert.add(oClientDetails);
				}
			}
			bContains=false;

			/*Successfully Synced data present in the Local */
			for(ClientDetailsSync oClientDetailsSync :oSyncServerDataReturned.lstClientDetailsSync)
			{
				bContains=false;
				for(ClientDetailsDelete oClientDetailsDelete :oSyncServerDeviceData.lstClientDetailsDelete)
				{
					if(oClientDetailsSync.iClientSyncID==oClientDetailsDelete.iClientID)
					{
						bContains=true;
					}
				}
				if(bContains==false)
				{
					lstClientDetailsDelete.add(oClientDetailsSync.iClientID);
				}
			}
			/*Perform Insert of data into Client Table*/
			for(ClientDetails oClientDetails:lstClientDetailsInsert){
				values = new ContentValues();
				// For example, with Host set to a server root, a path "~/img/a.jpg" is stored with
				// that root in place of the "~".
				if(oClientDetails.strPhoto!=null && oClientDetails.strPhoto!="")
					values.put("Photo",oClientDetails.strPhoto.replace("~",strHostURL));

				// Storing the sync ID lets getClientIdFromSyncId find this new row when
				// appointments and addresses are inserted later in the same run.
				values.put("ClientIDSync", oClientDetails.iClientSyncID);
				values.put("ClientTypeID", oClientDetails.iClientTypeID);

				values.put("FirstName",oClientDetails.strFirstName);
				values.put("LastName",oClientDetails.strLastName);
				values.put("Sex",oClientDetails.strSex);
				values.put("Designation",oClientDetails.strDesignation);

				if(oClientDetails.iPhone!="")
					values.put("Phone1",oClientDetails.iPhone);

				values.put("Likes",oClientDetails.strLikes);
				values.put("Dislikes",oClientDetails.strDislikes);
				values.put("Interests",oClientDetails.strInterests);
				values.put("Email",oClientDetails.strEmail);
				values.put("ClientTypeID", oClientDetails.iClientTypeID);


				values.put("IsSavedOffline ", 0);
				values.put("ModifiedDate ", strDT);
				values.put("AccountID", localAccountId);
				db.insert("Client", null, values);
				String selectQuery = "Select MAX(ClientID) as ClientID  From Client where AccountID = "+localAccountId;
				Cursor c = db.rawQuery(selectQuery, null);
				if (c.getCount() > 0) {
					if (c != null && c.moveToFirst()) {
						do {
							int iClientID = c.getInt(c.getColumnIndex("ClientID"));
						} while (c.moveToNext());
					}
				}
				c.close();
			}

			/*Update the values which have changed the date*/
			for(ClientDetails oClientDetails:lstClientDetailsUpdate){
				values = new ContentValues();
				if(oClientDetails.strPhoto!=null && oClientDetails.strPhoto!="")
					values.put("Photo",oClientDetails.strPhoto.replace("~",strHostURL));

				values.put("ClientIDSync", oClientDetails.iClientSyncID);
				values.put("ClientTypeID", oClientDetails.iClientTypeID);

				values.put("FirstName",oClientDetails.strFirstName);
				values.put("LastName",oClientDetails.strLastName);
				values.put("Sex",oClientDetails.strSex);
				values.put("Designation",oClientDetails.strDesignation);

				if(oClientDetails.iPhone!="")
					values.put("Phone1",oClientDetails.iPhone);

				values.put("Likes",oClientDetails.strLikes);
				values.put("Dislikes",oClientDetails.strDislikes);
				values.put("Interests",oClientDetails.strInterests);
				values.put("Email",oClientDetails.strEmail);
				values.put("ClientTypeID", oClientDetails.iClientTypeID);


				values.put("IsSavedOffline ", 0);
				values.put("ModifiedDate ", strDT);
				values.put("AccountID", localAccountId);
				// Targets the local row whose ClientID equals the server record's iClientID. Only
				// records found on both sides with a strictly later server date reach this loop.
				db.update("Client", values, "ClientID="+oClientDetails.iClientID, null);
			}
			// IDs are prepended and then the trailing comma is cut. For example, [3, 9] gives
			// "3,", then "9,3,", then "9,3"; the reversed order does not matter inside IN.
			for(int id:lstClientDetailsDelete){
				strClientIDs=id+","+strClientIDs;
			}
			if(strClientIDs.length()>0)
				strClientIDs=strClientIDs.substring(0,strClientIDs.length()-1);
			// Runs even when nothing is queued, in which case the IN list is empty.
			db.execSQL("Delete from Client where ClientID in ("+strClientIDs+")");

			/*Client Appointment Data*/

			bContains=false;

			/*Id is present in the Server but it is not present in the Local */

			for(ClientAppt1 oClientAppt1:oSyncServerDeviceData.lstClientAppt){
				bContains=false;
				for(ClientApptSync oClientApptSync :oSyncServerDataReturned.lstClientApptSync)
				{
					if(oClientAppt1.iAppointmentSyncID==oClientApptSync.iAppointmentSyncID)
					{
						bContains=true;
					}
					// Same rule as for clients: the server date must be strictly later, and a null
					// or unparseable date on either side keeps the device's row.
					Date dDateSync = null;
					Date dDateLocal =null;
					try{
						if(oClientApptSync.dModifiedDate!=null)
							dDateSync=sdf.parse(oClientApptSync.dModifiedDate.replace("T"," "));

						if(oClientAppt1.dModifiedDate!=null)
							dDateLocal=sdf.parse(oClientAppt1.dModifiedDate.replace("T"," "));

					}catch (ParseException ex)	{}


					/*If Sync Id is present and modified data newer than sync data */
					if((oClientAppt1.iAppointmentSyncID==oClientApptSync.iAppointmentSyncID ) && dDateLocal!=null && dDateSync!=null && dDateLocal.after(dDateSync))
					{
						lstClientApptUpdate.add(oClientAppt1);
					}
				}
				if(bContains==false)
				{
					lstClientApptInsert.add(oClientAppt1);
				}
			}
			bContains=false;

			/*Successfully Synced data present in the Local */
			for(ClientApptSync oClientApptSync :oSyncServerDataReturned.lstClientApptSync)
			{
				bContains=false;
				for(ClientApptDelete oClientApptDelete :oSyncServerDeviceData.lstClientApptDelete)
				{
					if(oClientApptSync.iAppointmentSyncID==oClientApptDelete.iAppointmentID)
					{
						bContains=true;
					}
				}
				if(bContains==false)
				{
					lstClientApptDelete.add(oClientApptSync.iAppointmentID);
				}
			}

			for(ClientAppt1 oClientAppt1:lstClientApptInsert){
				values = new ContentValues();

				// Resolves the server client ID through the Client table, which already holds this
				// run's inserted clients. An unknown client gives ClientID 0.
				values.put("ClientID", getClientIdFromSyncId(oClientAppt1.iClientID));
				values.put("AppointmentIDSync", oClientAppt1.iAppointmentSyncID);
				// The "T" is replaced so the date matches the local "yyyy-MM-dd HH:mm:ss" form. A
				// null dApptDate throws here and sends the rest of the sync to the catch block.
				values.put("ApptDate", oClientAppt1.dApptDate.replace("T", " "));
				values.put("Notes ", oClientAppt1.strNotes);
				values.put("Priority ", oClientAppt1.strPriority);
				values.put("IsSavedOffline ", 0);
				values.put("ModifiedDate ", strDT);
				values.put("AccountID",localAccountId);
				db.insert("AppointmentsList", null, values);

				String selectQuery = "Select MAX(AppointmentID) as AppointmentID  From AppointmentsList where AccountID = "+localAccountId;
				Cursor c = db.rawQuery(selectQuery, null);
				if (c.getCount() > 0) {
					if (c != null && c.moveToFirst()) {
						do {
							int AppointmentID = c.getInt(c.getColumnIndex("AppointmentID"));
						} while (c.moveToNext());
					}
				}
				c.close();
			}

			/*Update the values which have changed the date*/
			for(ClientAppt1 oClientAppt1:lstClientApptUpdate){
				values = new ContentValues();
				values.put("ApptDate", oClientAppt1.dApptDate.replace("T", " "));
				values.put("Notes ", oClientAppt1.strNotes);
				values.put("Priority ", oClientAppt1.strPriority);
				values.put("IsSavedOffline ", 0);

				values.put("ModifiedDate ", strDT);
				values.put("AccountID",localAccountId);
				db.update("AppointmentsList", values, "AppointmentID="+oClientAppt1.iAppointmentID, null);
			}

			String deleteRecords="";
			for(int id:lstClientApptDelete){
				deleteRecords=id+","+deleteRecords;
			}
			if(deleteRecords.length()>0)
				deleteRecords=deleteRecords.substring(0,deleteRecords.length()-1);
			// Built the same way as the client ID list above, and also executed when the list is
			// empty.
			db.execSQL("Delete from AppointmentsList where AppointmentID in ("+deleteRecords+")");

			/*Address Data*/

			bContains=false;

			/*Id is present in the Server but it is not present in the Local */

			for(ClientAddress oClientAddress:oSyncServerDeviceData.lstClientAddress){
				bContains=false;
				for(ClientAddressSync oClientAddressSync :oSyncServerDataReturned.lstClientAddressSync)
				{
					if(oClientAddress.iAddressSyncID==oClientAddressSync.iAddressSyncID)
					{
						bContains=true;
					}
					// As for clients, the reported address date is parsed without replacing "T",
					// while the server date is.
					Date dDateSync = null;
					Date dDateLocal =null;
					try{
						if(oClientAddressSync.dModifiedDate!=null)
							dDateSync=sdf.parse(oClientAddressSync.dModifiedDate);

						if(oClientAddress.dModifiedDate!=null)
							dDateLocal=sdf.parse(oClientAddress.dModifiedDate.replace("T"," "));

					}catch (ParseException ex)	{}


					/*If Sync Id is present and modified data newer than sync data */
					if((oClientAddress.iAddressSyncID==oClientAddressSync.iAddressSyncID ) && dDateLocal!=null && dDateSync!=null && dDateLocal.after(dDateSync))
					{
						lstClientAddressUpdate.add(oClientAddress);
					}
				}
				if(bContains==false)
				{
					lstClientAddressInsert.add(oClientAddress);
				}
			}
			bContains=false;

			/*Successfully Synced data present in the Local */
			for(ClientAddressSync oClientAddressSync :oSyncServerDataReturned.lstClientAddressSync)
			{
				bContains=false;
				for(ClientAddressDelete oClientAddressDelete :oSyncServerDeviceData.lstClientAddressDelete)
				{
					if(oClientAddressSync.iAddressSyncID==oClientAddressDelete.iAddressID)
					{
						bContains=true;
					}
				}
				if(bContains==false)
				{
					lstClientAddressDelete.add(oClientAddressSync.iAddressID);
				}
			}

			for(ClientAddress oClientAddress:lstClientAddressInsert){
				values = new ContentValues();
				// Same lookup as for appointments: it depends on the client inserts above, and an
				// unknown client gives ClientID 0.
				values.put("ClientID", getClientIdFromSyncId(oClientAddress.iClientID));
				values.put("AddressIDSync", oClientAddress.iAddressSyncID);
				values.put("Street", oClientAddress.strAddress);
				values.put("State ", oClientAddress.strState);
				values.put("City ", oClientAddress.strCity);
				values.put("Country ", oClientAddress.strCountry);
				// Coordinates are stored as text through String.valueOf.
				values.put("Latitude", String.valueOf(oClientAddress.dLatitude));
				values.put("Longitude", String.valueOf(oClientAddress.dLongitude));
				values.put("IsSavedOffline ", 0);
				values.put("ModifiedDate ", strDT);
				values.put("AccountID", localAccountId);
				db.insert("AddressList", null, values);
				String selectQuery = "Select MAX(AddressID) as AddressID  From AddressList where AccountID = "+localAccountId;
				Cursor c = db.rawQuery(selectQuery, null);
				if (c.getCount() > 0) {
					if (c != null && c.moveToFirst()) {
						do {
							int iAddressID = c.getInt(c.getColumnIndex("AddressID"));
						} while (c.moveToNext());
					}
				}
				c.close();
			}

			/*Update the values which have changed the date*/
			for(ClientAddress oClientAddress:lstClientAddressUpdate){
				values = new ContentValues();
				values.put("Street", oClientAddress.strAddress);
				values.put("State ", oClientAddress.strState);
				values.put("City ", oClientAddress.strCity);
				values.put("Country ", oClientAddress.strCountry);
				values.put("Latitude", String.valueOf(oClientAddress.dLatitude));
				values.put("Longitude", String.valueOf(oClientAddress.dLongitude));
				values.put("IsSavedOffline ", 0);
				values.put("ModifiedDate ", strDT);
				values.put("AccountID", localAccountId);
				db.update("AddressList", values, "AddressID="+oClientAddress.iAddressID, null);
			}
			deleteRecords="";
			for(int id:lstClientAddressDelete){
				deleteRecords=id+","+deleteRecords;
			}
			if(deleteRecords.length()>0)
				deleteRecords=deleteRecords.substring(0,deleteRecords.length()-1);
			db.execSQL("Delete from AddressList where AddressID in ("+deleteRecords+")");

			// Closes the shared handle here, and onPostExecute closes it again afterwards.
			CloseDatabaseConnection();
			SharedPreferences.Editor editor=SPInApp.edit();
			editor.putString("SyncInProgress", "false");
			editor.commit();
		} 
		catch (Exception e) 
		{
			// No transaction wraps the steps above, so table changes made before the failure
			// remain in place.
			SharedPreferences.Editor editor=SPInApp.edit();
			editor.putString("SyncInProgress", "false");
			editor.commit();
			CloseDatabaseConnection();
			Log.e(e.getMessage(), "doInBackground: ");
		}
	}
	
	/**
	 * Returns whole seconds from date1 to date2, negative when date2 is earlier. For example, 90
	 * 500 ms apart gives 90, because the division truncates.
	 */
	public static long getDateDiff(Date date1, Date date2) 
	{
		return (date2.getTime() - date1.getTime())/1000;
	}
	
	/**
	 * Shifts the current device time by the SecDiff preference, read in seconds with 0 as the
	 * default.
	 */
	private Date GetDiffDate()
	{
		SharedPreferences sp;
		sp = PreferenceManager.getDefaultSharedPreferences(m_oContext);
		long iSecDiff=sp.getLong("SecDiff",0);
		
		Date now = new Date();
		Calendar cal = new GregorianCalendar();
        cal.setTime(now );
        // A negative SecDiff moves the time back. The value is cast to int, so it must fit in an
        // int.
        cal.add(Calendar.SECOND,(int)iSecDiff);
		return cal.getTime();
	}
	
	/**
	 * Carries out the network exchange off the main thread: it sends the device lists and, on a
	 * parsed reply, applies it through SyncSqliteData. onPostExecute then runs on the main thread.
	 */
	public class AsyncCallWSS extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			
			
			Type typeSyncDeviceReturned = new TypeToken<SyncServerDataReturned>(){}.getType();
			Gson gson = new Gson();
			// GetDeviceData runs here, on the worker thread, so its database reads happen in the
			// background.
			String json = gson.toJson(GetDeviceData(), typeSyncDeviceReturned);
	        
	        HttpClient syncClient =new DefaultHttpClient();
	        // 320000 ms is 320 seconds. Only the connection timeout is set here.
	        HttpConnectionParams.setConnectionTimeout(syncClient.getParams(), 320000);
	        
	        HttpResponse response;
	        
	        try 
	        {
	            HttpPost post = new HttpPost(URL);   
	            StringEntity se = new StringEntity(json,"UTF-8");  
	            post.setHeader("Accept", "application/json");
	            post.setHeader("Content-Type", "application/json");
	            String secToken = SPInApp.getString("SecureToken", "");
	            // The token comes from the SecureToken preference, and an empty value is sent if
	            // it is unset.
	            post.setHeader( "securetoken", secToken);
	            post.setEntity(se);
	            response  = syncClient.execute(post); 

	            /*Checking response */
	            if(response!=null)
	            {
	            	// The whole body is parsed as SyncServerDeviceData. A body that is not valid
	            	// JSON throws and resets the flag; an empty body yields null, no local
	            	// change is made and the flag is reset.
	            	String strResponse=EntityUtils.toString(response.getEntity());
	            	Gson gson1=new Gson();
	            	oSyncServerDeviceData=gson1.fromJson(strResponse, SyncServerDeviceData.class);	
	            	
	            	if(oSyncServerDeviceData!=null)
					{
						// Runs only after the server reply has parsed, since it reads both
						// oSyncServerDeviceData and oSyncServerDataReturned.
						SyncSqliteData();
			         }
					else
					{
						SharedPreferences.Editor editor=SPInApp.edit();
						editor.putString("SyncInProgress", "false");
						editor.commit();
					}
	            }
	        } 
	        catch(Exception ex) 
	        {
            	SharedPreferences.Editor editor=SPInApp.edit();
            	editor.putString("SyncInProgress", "false");
            	editor.commit();
            	ex.printStackTrace();
	        } 
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground returns, on every outcome, and closes the shared handle;
			// if that throws, it tries again and resets the flag.
			try
			{
				CloseDatabaseConnection();
			}
			catch (Exception e) 
			{
				CloseDatabaseConnection();
				SharedPreferences.Editor editor=SPInApp.edit();
				editor.putString("SyncInProgress", "false");
				editor.commit();
				Log.e(e.getMessage(), "onPostExecute: ");
			}
		}
	}
	
	public void CreateDatabaseConnection()
	{
		// Opens or creates the private database "AppointmentManager" and stores the handle in the
		// static field that every method here uses.
		db =m_oContext.openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
	}
	
	public void CloseDatabaseConnection()
	{
		// Closes whichever handle the static field holds at the moment of the call.
		db.close();
	}
}
