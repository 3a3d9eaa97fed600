/*
 * Opens or creates the local SQLite database, creates and migrates its schema, and, through the
 * three-argument constructor, uploads every locally stored client, address, appointment, favourite
 * and notified-appointment row to a web service in one JSON POST. The constructor loads
 * preferences, opens the database, runs the idempotent schema steps, then stamps rows that lack a
 * ModifiedDate and starts AsyncCallWS last. The task builds the payload from the static db handle
 * on a background thread, posts it and parses the reply into oLinkDeviceDataReturned. On the UI
 * thread it then writes the server's sync ids and account id back into the matching rows. The
 * static db field is shared by every instance, and oLinkDeviceDataReturned is written by the
 * background step and read by onPostExecute.
 */
package com.mivetor.appointmentmanager.ServerSide;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAddressReturned;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientApptListNotified;
import com.mivetor.appointmentmanager.Models.ClientApptReturned;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientDetailsReturned;
import com.mivetor.appointmentmanager.Models.ClientFavourites;
import com.mivetor.appointmentmanager.Models.LinkDeviceDataReturned;
import com.mivetor.appointmentmanager.Models.LinkDeviceServerData;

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
 * Each instance reopens the shared database, so whichever instance was constructed last owns the
 * handle that every other instance uses.
 */
public class SaveDeviceDatatoServer {

	private final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Built in the full constructor from the DomainUrl preference plus strMethod. It stays empty
	 * in the one-argument constructor.
	 */
	private String URL = "";
	private String TAG = "PGGURU";
	private String strMethod = "";
	List<LinkDeviceServerData> lstLinkDeviceServerData;
	private Context m_oContext;

	private String strDatetime;

	private long lSecDiff = 0L;

	/**
	 * Static, so it is shared across instances and reassigned by each CreateDatabaseConnection
	 * call. CloseDatabaseConnection closes it for all of them.
	 */
	public static SQLiteDatabase db;

	/**
	 * Used both to stamp missing ModifiedDate values and to check stored ones before upload.
	 */
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Used only to parse ApptDate into the Date sent with each appointment.
	 */
	public static final String DATE_FORMAT_NOW1 = "yyyy-MM-dd HH:mm";

	/**
	 * Field order matters: SPInApp, URL, progressDialog1 and iAccountID1 must all be set before
	 * UpdateModifiedDate starts the background task that reads them.
	 */
	public SaveDeviceDatatoServer(Context m_oContext,
			ProgressDialog progressDialog1, Integer iAccountID) {
		lstLinkDeviceServerData = new ArrayList<LinkDeviceServerData>();
		SPInApp = PreferenceManager.getDefaultSharedPreferences(m_oContext);
		// Falls back to 0 when no UserID has been stored.
		iUserID = SPInApp.getInt("UserID", 0);
		strPlayStore = SPInApp.getString("Store", "Google Play");
		this.progressDialog1 = progressDialog1;
		this.iAccountID1 = iAccountID;
		strMethod = "SaveDeviceDatatoServerService";
		// The base and the method name are joined directly with no separator, so the stored
		// DomainUrl must already end with one. A missing DomainUrl leaves URL as the bare method
		// name.
		URL = SPInApp.getString("DomainUrl", "") + strMethod;
		// Must be assigned before CreateDatabaseConnection, which opens the database through this
		// context.
		this.m_oContext = m_oContext;
		CreateDatabaseConnection();
		CreateDatabaseTables();
		// Build.VERSION.SDK is the API level as a string, joined with the device and model names
		// by single spaces.
		strDeviceDetails = android.os.Build.VERSION.SDK + " "
				+ android.os.Build.DEVICE + " " + android.os.Build.MODEL;
		// Reads the same key as strPlayStore but with a different default, so the two fields
		// differ when Store is unset.
		strStore = SPInApp.getString("Store", "0");
		// Runs after the schema steps because it updates the ModifiedDate columns that
		// CreateColumn and its siblings add.
		UpdateModifiedDate();
	}

	/** Only opens the database and creates the schema, with no upload. */
	public SaveDeviceDatatoServer(Context m_oContext) {
		// SPInApp, URL, progressDialog1 and iAccountID1 keep their defaults here, because this
		// constructor never starts the upload task.
		this.m_oContext = m_oContext;
		CreateDatabaseConnection();
		CreateDatabaseTables();
	}

	/**
	 * Every step tolerates being repeated: CREATE IF NOT EXISTS, an insert filtered by NOT IN, and
	 * ALTERs whose duplicate-column errors are swallowed. That lets it run on every construction.
	 */
	private void CreateDatabaseTables() {

		// Phone is declared integer. Phone1, added below as VARCHAR, receives its text copy.
		db.execSQL("CREATE TABLE IF NOT EXISTS Client  (ClientID integer primary key autoincrement, FirstName VARCHAR,LastName  VARCHAR null, Sex VARCHAR null, Designation VARCHAR null, Phone integer,Photo VARCHAR null,Likes VARCHAR null, Dislikes VARCHAR null,Interests VARCHAR null,Email VARCHAR null,ClientTypeID INTEGER null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS AddressList  (AddressID integer primary key autoincrement, ClientID integer, Street VARCHAR null, State VARCHAR null,City VARCHAR null,Country VARCHAR null, Latitude varchar null, Longitude varchar null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS AppointmentsList  (AppointmentID integer primary key autoincrement, ClientID integer,ApptDate date null,Notes VARCHAR null,Priority Varchar null)");
		// ClientType has no key. Duplicate default types are kept out only by the NOT IN filter in
		// the following insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS ClientType (ClientTypeID integer,ClientTypeName varchar,DefaultValue integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS ClientFavourites (ClientID integer)");

		db.execSQL("CREATE TABLE IF NOT EXISTS ClientApptListNotified (AppointmentID integer)");
		/* Insert Default Client Types. */
		db.execSQL("Insert INTO ClientType(ClientTypeID,ClientTypeName,DefaultValue) "
				+ "SELECT TMP.ClientTypeID,TMP.ClientTypeName,TMP.DefaultValue FROM "
				+ "(Select 1 AS ClientTypeID ,'Business' AS ClientTypeName , 1 AS DefaultValue  \n UNION  \n Select 2,'Friends',2 \n  UNION \n Select 3,'Other',1 AS DefaultValue) as TMP \n WHERE  TMP.ClientTypeID not IN (SELECT ClientTypeID FROM ClientType)");

		/* Move from bussiness to business */
		db.execSQL("Update ClientType Set ClientTypeName='Business' where ClientTypeName='Bussiness' ");

		/* Add tables for syncing. */
		db.execSQL("CREATE TABLE IF NOT EXISTS Archive  (iArchiveID integer primary key autoincrement, iUserID integer null , strArchiveAction  VARCHAR null, strArchiveData VARCHAR null, dEditedOn VARCHAR null, strDeviceDetails VARCHAR null,strPlaystore VARCHAR null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS Account  (AccountID integer primary key autoincrement,AccountIDSync integer null, First_Name VARCHAR null,Last_Name  VARCHAR null, EmailAddress VARCHAR null, Password VARCHAR null, SocialAccount integer,IsPaid integer null,SubscriptionTypeID integer null, dEditedOn VARCHAR null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS AppErrorLog  (iErrorLogID integer primary key autoincrement, iUserID integer null,strMessage  VARCHAR null, strException VARCHAR null, dEditedOn VARCHAR null, strDeviceDetails VARCHAR null,strPlaystore VARCHAR null)");

		// A column must exist before anything reads or updates it: Phone1 before
		// UpdatePhoneNumbers, and the ModifiedDate columns before UpdateModifiedDate.
		CreateColumn("Phone1");
		CreateColumn("ModifiedDate");
		CreateApptColumn("ModifiedDate");
		CreateAddressColumn("ModifiedDate");

		// The sync, offline, deleted and account columns added here are the ones
		// GetLinkDeviceServerData reads and onPostExecute writes back.
		AddCientColumn("ClientIDSync");
		AddCientColumn("IsSavedOffline");
		AddCientColumn("IsDeleted");
		AddCientColumn("AccountID");

		AddAddresslistColumn("AddressIDSync");
		AddAddresslistColumn("IsSavedOffline");
		AddAddresslistColumn("IsDeleted");
		AddAddresslistColumn("AccountID");

		AddAppointmentslistlistColumn("AppointmentIDSync");
		AddAppointmentslistlistColumn("IsSavedOffline");
		AddAppointmentslistlistColumn("IsDeleted");
		AddAppointmentslistlistColumn("AccountID");

		AddClientFavouritesColumn("AccountID");

		AddClientApptListNotifiedColumn("AccountID");
		AddClientApptListNotifiedColumn("IsDeleted");

		/*
		 * Copy the numeric Phone column into Phone1, which holds the phone
		 * number as a varchar.
		 */
		UpdatePhoneNumbers();
	}

	/**
	 * Runs on every construction, so Phone1 is overwritten from Phone for each row whose Phone is
	 * not null. For example, Phone 5551234 becomes the text '5551234'.
	 */
	public void UpdatePhoneNumbers() {
		try {
			db.execSQL("Update Client Set Phone1 = cast(Phone as varchar) where Phone is not null ");
		} catch (SQLException e) {
		}
	}

	/**
	 * SQLite rejects adding a column that already exists. The exception is swallowed, so a repeat
	 * call changes nothing. The name is concatenated into SQL, and the callers here pass only
	 * literals.
	 */
	public void CreateColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE Client ADD COLUMN " + NewColumnName
					+ " VARCHAR null");
		} catch (SQLException e) {
		}
	}

	/**
	 * Same pattern as CreateColumn, applied to AppointmentsList.
	 */
	public void CreateApptColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE AppointmentsList ADD COLUMN "
					+ NewColumnName + " VARCHAR null");
		} catch (SQLException e) {
		}
	}

	public void CreateAddressColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE AddressList ADD COLUMN " + NewColumnName
					+ " VARCHAR null");
		} catch (SQLException e) {
		}
	}

	/**
	 * The Add*Column helpers differ from the Create*Column ones only in declaring the new column
	 * as integer instead of VARCHAR.
	 */
	public void AddCientColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE Client ADD COLUMN " + NewColumnName
					+ " integer null");
		} catch (SQLException e) {
		}
	}

	public void AddAddresslistColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE AddressList ADD COLUMN " + NewColumnName
					+ " integer null");
		} catch (SQLException e) {
		}
	}

	public void AddAppointmentslistlistColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE AppointmentsList ADD COLUMN "
					+ NewColumnName + " integer null");
		} catch (SQLException e) {
		}
	}

	public void AddClientFavouritesColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE ClientFavourites ADD COLUMN "
					+ NewColumnName + " integer null");
		} catch (SQLException e) {
		}
	}

	public void AddClientApptListNotifiedColumn(String NewColumnName) {
		try {
			db.execSQL("ALTER TABLE ClientApptListNotified ADD COLUMN "
					+ NewColumnName + " integer null");
		} catch (SQLException e) {
		}
	}

	// Current date time shifted by the stored seconds difference.
	private Date GetDiffDate() {
		// The SecDiff preference holds a second offset that shifts local time. For example, 90
		// makes the result the current time plus one minute thirty seconds, and a negative value
		// moves it back.
		long timeDiff = PreferenceManager
				.getDefaultSharedPreferences(m_oContext)
				.getLong("SecDiff", 0L);
		Date date = new Date();
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		// The long offset is cast to int here, so values outside the int range wrap before they
		// are added.
		c.add(Calendar.SECOND, (int) timeDiff);
		date = c.getTime();
		return date;
	}

	/**
	 * Gives every row a ModifiedDate that InputFormat can parse, then starts the upload. If any
	 * UPDATE throws, the task is never started and the exception is only printed.
	 */
	private void UpdateModifiedDate() {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			String CurrentDate = sdf.format(GetDiffDate());

			// CurrentDate comes from SimpleDateFormat, not user input, so concatenating it into
			// the SQL keeps the quoting intact.
			String strUpdateClient = "UPDATE Client SET ModifiedDate = '"
					+ CurrentDate + "' WHERE ModifiedDate is null";
			String strUpdateAddress = "UPDATE AddressList SET ModifiedDate = '"
					+ CurrentDate + "' WHERE ModifiedDate is null";
			String strUpdateAppt = "UPDATE AppointmentsList SET ModifiedDate = '"
					+ CurrentDate + "' WHERE ModifiedDate is null";

			db.execSQL(strUpdateClient);
			db.execSQL(strUpdateAddress);
			db.execSQL(strUpdateAppt);

			// AsyncTask.execute must be called on the main thread, so the full constructor must be
			// called there too.
			new AsyncCallWS().execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* Our device details. */
	String strAppName = "Appointment Manager";

	int iUserID = 0;

	SharedPreferences SPInApp;
	String strPlayStore = "";
	/**
	 * Attached to every record in the payload. It is the account the constructor was given, not
	 * the server's reply.
	 */
	Integer iAccountID1 = 0;
	/**
	 * Written in doInBackground and read in onPostExecute. It stays null when the request or parse
	 * fails, and the null makes onPostExecute's first loop throw, which takes its error branch.
	 */
	LinkDeviceDataReturned oLinkDeviceDataReturned;

	/**
	 * Returns null if any exception escapes a row loop. A NumberFormatException from a
	 * non-numeric latitude or longitude, or a ParseException from a client's ModifiedDate each
	 * end the whole read.
	 */
	private LinkDeviceServerData GetLinkDeviceServerData() {

		// A null return tells doInBackground to skip the upload.
		LinkDeviceServerData oLinkDeviceServerData = null;

		try {
			JSONObject serverObj = new JSONObject();
			// SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
			// fail. Only text that does not match the pattern is rejected.
			SimpleDateFormat InputFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
			SimpleDateFormat InputFormat1 = new SimpleDateFormat(
					DATE_FORMAT_NOW1);
			String strNewLat = "";
			String strNewLong = "";
			Cursor cursor;

			// Read favourites
			List<ClientFavourites> lstClientFavourites = new ArrayList<ClientFavourites>();
			List<ClientApptListNotified> lstClientApptListNotified = new ArrayList<ClientApptListNotified>();
			List<ClientDetails> lstClientDetails = new ArrayList<ClientDetails>();
			List<ClientAppt> lstClientAppt = new ArrayList<ClientAppt>();
			List<ClientAddress> lstClientAddress = new ArrayList<ClientAddress>();

			ClientFavourites oClientFavourites = null;
			ClientApptListNotified oClientApptListNotified = null;

			// Each favourite row becomes one record pairing its ClientID with iAccountID1.
			cursor = db.rawQuery("Select * from ClientFavourites", null);
			if (cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {
					do {

						int iClientID = cursor.getInt(cursor
								.getColumnIndex("ClientID"));
						oClientFavourites = new ClientFavourites(iClientID,
								iAccountID1);
						lstClientFavourites.add(oClientFavourites);
					} while (cursor.moveToNext());

				}
			}
			// Each cursor is closed before the variable is reused for the next query.
			cursor.close();

			// Read ClientApptListNotified
			cursor = db.rawQuery("Select * from ClientApptListNotified", null);
			if (cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {
					do {

						int iAppointmentID = cursor.getInt(cursor
								.getColumnIndex("AppointmentID"));

						oClientApptListNotified = new ClientApptListNotified(
								iAppointmentID, iAccountID1);
						lstClientApptListNotified
								.add(oClientApptListNotified);
					} while (cursor.moveToNext());

				}
			}

			cursor.close();

			// Appointments are read before addresses and clients. Order does not affect the
			// payload, since each list is built independently.
			cursor = db.rawQuery("Select * from AppointmentsList", null);

			if (cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {
					ClientAppt oClientAppt = null;

					do {
						int iAppointmentID = cursor.getInt(cursor
								.getColumnIndex("AppointmentID"));
						int iClientID = cursor.getInt(cursor
								.getColumnIndex("ClientID"));
						int iAppointmentIDSync = cursor.getInt(cursor
								.getColumnIndex("AppointmentIDSync"));
						int iIsSavedOffline = cursor.getInt(cursor
								.getColumnIndex("IsSavedOffline"));
						int iIsDeleted = cursor.getInt(cursor
								.getColumnIndex("IsDeleted"));

						String strNotes = cursor.getString(cursor
								.getColumnIndex("Notes"));
						String strPriority = cursor.getString(cursor
								.getColumnIndex("Priority"));
						String strModifiedDate = cursor.getString(cursor
								.getColumnIndex("ModifiedDate"));
						String strApptDate = cursor.getString(cursor
								.getColumnIndex("ApptDate"));

						// A bad date drops only this row. ParseException and NullPointerException
						// are caught inside the loop, and the loop continues with the next row.
						try {
							// Rows with an unparsable modified date are skipped.
							if (strModifiedDate != null) {
								// The parsed value is discarded. The call only checks that the
								// stored text matches DATE_FORMAT_NOW.
								InputFormat.parse(strModifiedDate);
							}
							// The pattern has no seconds, but parse ignores trailing text. A
							// stored value with seconds still parses, and the seconds are dropped.
							// A null ApptDate skips the row like an unparsable one.
							Date date = InputFormat1.parse(strApptDate);

							oClientAppt = new ClientAppt(iAppointmentID,
									iClientID, date, strNotes, strPriority,
									iAppointmentIDSync, iIsDeleted,
									iIsSavedOffline, strModifiedDate, iAccountID1);

							lstClientAppt.add(oClientAppt);
						} catch (ParseException | NullPointerException e) {

						}

					} while (cursor.moveToNext());
				}
			}
			cursor.close();

			/* Get addresses */
			cursor = db.rawQuery("Select * from AddressList", null);
			if (cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {
					ClientAddress oClientAddress = null;
					do {
						int iAddressID = cursor.getInt(cursor
								.getColumnIndex("AddressID"));
						int iClientID = cursor.getInt(cursor
								.getColumnIndex("ClientID"));
						int iAddressIDSync = cursor.getInt(cursor
								.getColumnIndex("AddressIDSync"));
						int iIsSavedOffline = cursor.getInt(cursor
								.getColumnIndex("IsSavedOffline"));
						int iIsDeleted = cursor.getInt(cursor
								.getColumnIndex("IsDeleted"));

						String strStreet = cursor.getString(cursor
								.getColumnIndex("Street"));
						String strState = cursor.getString(cursor
								.getColumnIndex("State"));
						String strCity = cursor.getString(cursor
								.getColumnIndex("City"));
						String strCountry = cursor.getString(cursor
								.getColumnIndex("Country"));
						String strLat = cursor.getString(cursor
								.getColumnIndex("Latitude"));

						// Null or empty coordinates become "0.0" so Double.valueOf succeeds. For
						// example, an empty Latitude is sent as 0.0.
						if (strLat == null) {
							strNewLat = "0.0";
						} else if (strLat.isEmpty()) {
							strNewLat = "0.0";
						} else {
							strNewLat = strLat;
						}
						strLat = strNewLat;

						String strLong = cursor.getString(cursor
								.getColumnIndex("Longitude"));

						if (strLong == null) {
							strNewLong = "0.0";
						} else if (strLong.isEmpty()) {
							strNewLong = "0.0";
						} else {
							strNewLong = strLong;
						}
						strLong = strNewLong;
						String strModifiedDate = cursor.getString(cursor
								.getColumnIndex("ModifiedDate"));

						try {
							if (strModifiedDate != null) {
								InputFormat.parse(strModifiedDate);
							}

							oClientAddress = new ClientAddress(iAddressID,
									iClientID, "", strStreet, strCity, strState,
									strCountry, Double.valueOf(strLat),
									Double.valueOf(strLong), iAddressIDSync,
									iIsDeleted, iIsSavedOffline,
									strModifiedDate, iAccountID1);

							lstClientAddress.add(oClientAddress);

						} catch (ParseException e) {

						}

					} while (cursor.moveToNext());
				}
			}
			cursor.close();

			/* Get clients */
			cursor = db.rawQuery("Select * from Client", null);
			if (cursor.getCount() > 0) {
				if (cursor != null && cursor.moveToFirst()) {

					ClientDetails oClientDetails = null;

					do {
						int iClientID = cursor.getInt(cursor
								.getColumnIndex("ClientID"));
						int iClientIDSync = cursor.getInt(cursor
								.getColumnIndex("ClientIDSync"));

						int iIsSavedOffline = cursor.getInt(cursor
								.getColumnIndex("IsSavedOffline"));
						int iIsDeleted = cursor.getInt(cursor
								.getColumnIndex("IsDeleted"));

						String strFirstName = cursor.getString(cursor
								.getColumnIndex("FirstName"));
						String strLastName = cursor.getString(cursor
								.getColumnIndex("LastName"));
						String strSex = cursor.getString(cursor
								.getColumnIndex("Sex"));
						String strDesignation = cursor.getString(cursor
								.getColumnIndex("Designation"));
						int Phone = cursor.getInt(cursor
								.getColumnIndex("Phone"));
						String strPhoto = cursor.getString(cursor
								.getColumnIndex("Photo"));
						String strLikes = cursor.getString(cursor
								.getColumnIndex("Likes"));
						String strDislikes = cursor.getString(cursor
								.getColumnIndex("Dislikes"));
						String strInterests = cursor.getString(cursor
								.getColumnIndex("Interests"));
						String strEmail = cursor.getString(cursor
								.getColumnIndex("Email"));
						int iClientTypeID = cursor.getInt(cursor
								.getColumnIndex("ClientTypeID"));
						String strPhone1 = cursor.getString(cursor
								.getColumnIndex("Phone1"));
						String strModifiedDate = cursor.getString(cursor
								.getColumnIndex("ModifiedDate"));

						// Photo file content as Base64 text.
						String strImageBase64 = null;
						if (strPhoto != null && !strPhoto.equals("")) {
							strImageBase64 = uriToByteArray(strPhoto);
						}

						// Unlike the appointment and address loops, no per-row catch surrounds
						// this parse.
						if (strModifiedDate != null) {
							InputFormat.parse(strModifiedDate);
						}

						// CheckFavourites runs one extra query per client row.
						oClientDetails = new ClientDetails(iClientID,
								iClientTypeID, strFirstName, strLastName,
								strPhoto, strSex, strDesignation, strLikes,
								strDislikes, strInterests, strEmail,
								strPhone1, iClientIDSync, iIsDeleted,
								iIsSavedOffline,
								CheckFavourites(iClientID), strImageBase64,
								strModifiedDate, iAccountID1);

						lstClientDetails.add(oClientDetails);

					} while (cursor.moveToNext());
				}
			}
			cursor.close();

			// Reached only after all five reads finish without an escaping exception.
			oLinkDeviceServerData = new LinkDeviceServerData(iAccountID1,
					lstClientAppt, lstClientAddress, lstClientDetails,
					lstClientFavourites,lstClientApptListNotified);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return oLinkDeviceServerData;
	}

	// Get the difference in seconds from the first date time to the second
	public static long getDateDiff(Date dateTimeOne, Date dateTimeTwo) {
		long timeOne = dateTimeOne.getTime();
		long timeTwo = dateTimeTwo.getTime();
		long oneSecond = 1000;
		return (timeTwo - timeOne) / oneSecond;
	}

	/**
	 * Returns null if the file cannot be opened. If reading fails partway, it returns Base64 of
	 * the bytes read so far. Base64.DEFAULT breaks the output into lines.
	 */
	public String uriToByteArray(String strImageLocation) {
		// Reads the file in 1024-byte chunks into memory before encoding, so the whole photo and
		// its Base64 text are held at once.
		int bytes_read;
		String imgBytes = null;

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(new File(strImageLocation));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (stream != null) {
			byte[] buffer = new byte[1024];
			try {
				while ((bytes_read = stream.read(buffer)) != -1) {
					bytestream.write(buffer, 0, bytes_read);
				}
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imgBytes = Base64.encodeToString(bytestream.toByteArray(), Base64.DEFAULT);
		}

		return imgBytes;
	}

	ProgressDialog progressDialog1;
	String strStore = "";
	String strDeviceDetails = "";

	/**
	 * Runs the read, serialise and POST in the background, then applies the server's reply to the
	 * database on the UI thread.
	 */
	private class AsyncCallWS extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {

			Gson gsonAppt = new Gson();

			// The TypeToken of a non-generic class resolves to LinkDeviceServerData itself.
			Type aptType = new TypeToken<LinkDeviceServerData>() {
			}.getType();

			LinkDeviceServerData oLinkDeviceServerData = GetLinkDeviceServerData();
			// Returning here leaves oLinkDeviceDataReturned null, so onPostExecute shows the error
			// toast.
			if (oLinkDeviceServerData == null)
				return null;

			String strSerializedAppt = gsonAppt.toJson(oLinkDeviceServerData,
					aptType);
			HttpClient httpClient = new DefaultHttpClient();
			// 320000 ms is 320 seconds. Only the connection timeout is set here.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					320000);

			try {

				HttpPost request = new HttpPost(URL);

				// The body is encoded as UTF-8, so non-ASCII names survive the upload.
				StringEntity se = new StringEntity(strSerializedAppt, "UTF-8");
				request.setHeader("Accept", "application/json");
				request.setHeader("Content-Type", "application/json");
				request.setEntity(se);

				HttpResponse httpResponse = httpClient.execute(request);
				// The body is parsed whatever the status code. A non-JSON reply makes fromJson
				// throw, which is caught, leaving the result null.
				if (httpResponse != null) {
					String sresponse = EntityUtils.toString(httpResponse
							.getEntity());
					Gson gson = new Gson();
					oLinkDeviceDataReturned = gson.fromJson(sresponse,
							LinkDeviceDataReturned.class);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			try {

				// Each returned client is matched by its local ClientID. Server values are
				// concatenated into the SQL as numbers.
				for (ClientDetailsReturned oClientDetailsReturned : oLinkDeviceDataReturned.lstClientDetailsReturned) {
					// AccountID is set from the server's iUserID, which SocialLoginActivity's
					// LoginUser turns into the device's own account id at the first login.
					// IsSavedOffline = 0 marks the row as uploaded.
					db.execSQL("Update Client Set IsSavedOffline = 0"
							+ ", AccountID = "
							+ oLinkDeviceDataReturned.iUserID
							+ ", ClientIDSync = "
							+ oClientDetailsReturned.iClientSyncID
							+ " where ClientID ="
							+ oClientDetailsReturned.iClientID);

				}

				// The same write-back for appointments: IsSavedOffline cleared, and the account
				// and server sync ids stored against each local AppointmentID.
				for (ClientApptReturned oClientApptReturned : oLinkDeviceDataReturned.lstClientApptReturned) {
					db.execSQL("Update AppointmentsList Set IsSavedOffline = 0"
							+ ", AccountID = "
							+ oLinkDeviceDataReturned.iUserID
							+ ", AppointmentIDSync = "
							+ oClientApptReturned.iAppointmentSyncID
							+ " where AppointmentID ="
							+ oClientApptReturned.iAppointmentID);

				}

				// The same write-back for addresses, keyed by the local AddressID.
				for (ClientAddressReturned oClientAddressReturned : oLinkDeviceDataReturned.lstClientAddressReturned) {
					db.execSQL("Update AddressList Set IsSavedOffline = 0"
							+ ", AccountID = "
							+ oLinkDeviceDataReturned.iUserID
							+ ", AddressIDSync = "
							+ oClientAddressReturned.iAddressSyncID
							+ " where AddressID ="
							+ oClientAddressReturned.iAddressID);

				}
				// Dismissed only after every write-back succeeds. If any UPDATE throws, the catch
				// dismisses it instead.
				progressDialog1.dismiss();

				SharedPreferences.Editor editor = SPInApp.edit();
				// LinkedRecords is set only on this success path, and commit writes it
				// synchronously.
				editor.putInt("LinkedRecords", 1);
				editor.commit();

				Toast.makeText(m_oContext,
						"Linking account finished, please login with your credentials.",
						Toast.LENGTH_SHORT).show();
				Log.e("done", "onPostExecute: ");
			} catch (Exception ex) {
				progressDialog1.dismiss();
				Toast.makeText(m_oContext,
						"Error linking account, please try again later.",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			CloseDatabaseConnection();
		}
	}

	/* Check if client is a favourite or not. */
	public int CheckFavourites(int iClientID) {

		// Returns the ClientID when it appears in ClientFavourites and 0 otherwise. For example,
		// client 7 listed there returns 7, and an unlisted client returns 0.
		int clientID = 0;
		Cursor cursor;

		// DISTINCT ensures at most one row, so the loop assigns clientID once.
		String strQuery = "Select Distinct ClientID from ClientFavourites where ClientID = "
				+ iClientID;

		cursor = db.rawQuery(strQuery, null);

		if (cursor.getCount() > 0) {

			if (cursor != null && cursor.moveToFirst()) {

				do {
					clientID = cursor.getInt(cursor.getColumnIndex("ClientID"));

				} while (cursor.moveToNext());
			}

		}
		cursor.close();
		return clientID;
	}

	/* Sql Querys Start */
	// Create the database connection
	public void CreateDatabaseConnection() {
		// The same file name must be used everywhere that reads these tables.
		db = m_oContext.openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
	}

	// Close database connection
	public void CloseDatabaseConnection() {
		// Closes the static handle shared by all instances, so any later query through db fails
		// until CreateDatabaseConnection reopens it.
		db.close();
	}

	/* Sql Querys End */

}
