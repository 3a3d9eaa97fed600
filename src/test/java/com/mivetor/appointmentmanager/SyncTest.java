/*
 * A single Robolectric test drives the two-way sync between the local SQLite tables and the web
 * service named by the DomainUrl preference. It inserts rows while the shadow ConnectivityManager
 * reports no network, then restores the network and builds MainActivity to start a sync. It polls
 * the database until the rows carry server ids and SyncInProgress reads false. Changes from
 * another device are posted straight to the service as an UnSavedDeviceData body, and each
 * following MainActivity pulls them down. State passes between steps only through the database and
 * shared preferences, so the steps must run in order.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.UnSavedDeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * A client, address and appointment made on the device without a connection reach the web service when the home
     * screen opens online and come back marked saved; a change another device uploads comes down on the next sync, and all
     * of it, address position included, to a new device.
     */
    @Test
    public void deviceDataSyncsBothWays() throws Exception {
        SharedPreferences oPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ConnectivityManager oConnectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The original network info is kept so it can be restored after the offline inserts.
        NetworkInfo oNetwork = oConnectivity.getActiveNetworkInfo();
        // With no active network, the rows inserted below stay local until connectivity returns.
        shadowOf(oConnectivity).setActiveNetworkInfo(null);
        TestSupport.login();
        String strAccount = TestSupport.user();
        String strNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Written as the client and appointment screens write them.
        TestSupport.db().execSQL("Insert into Client (ClientTypeID, FirstName, LastName, Sex, Phone1, IsSavedOffline, ModifiedDate, AccountID)"
                + " values (2, 'Ann', 'Lee', 'Female', '555', 1, ?, ?)", new Object[]{strNow, strAccount});
        String strClient = query("Select ClientID from Client");
        TestSupport.db().execSQL("Insert into AddressList (ClientID, Street, State, City, Country, Latitude, Longitude, IsSavedOffline, ModifiedDate, AccountID)"
                + " values (?, '1 Main St', 'IL', 'Springfield', 'USA', '39.8', '-89.65', 1, ?, ?)", new Object[]{strClient, strNow, strAccount});
        TestSupport.db().execSQL("Insert into AppointmentsList (ClientID, ApptDate, Notes, Priority, IsSavedOffline, ModifiedDate, AccountID)"
                + " values (?, '2030-01-02 10:30', 'Lunch', 'High', 1, ?, ?)", new Object[]{strClient, strNow, strAccount});

        shadowOf(oConnectivity).setActiveNetworkInfo(oNetwork);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each table's single row must have its IDSync column above 0 and IsSavedOffline cleared,
        // which sums to 3. SyncInProgress reading "false" marks the end of the pass.
        waitUntil(() -> "3".equals(query("Select (Select count(*) from Client where ClientIDSync > 0 and IsSavedOffline = 0)"
                + " + (Select count(*) from AddressList where AddressIDSync > 0 and IsSavedOffline = 0)"
                + " + (Select count(*) from AppointmentsList where AppointmentIDSync > 0 and IsSavedOffline = 0)"))
                && "false".equals(oPrefs.getString("SyncInProgress", "")));
        // The upload must not duplicate anything locally, so there is still one row per table.
        assertEquals("3", query("Select (Select count(*) from Client) + (Select count(*) from AddressList) + (Select count(*) from AppointmentsList)"));

        // Another device of the same account renames the client a minute later, moves the address and books a second appointment.
        String strLater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
        int iUser = oPrefs.getInt("UserID", 0), iClientSync = Integer.parseInt(query("Select ClientIDSync from Client"));
        List<ClientDetails> lstClients = Collections.singletonList(new ClientDetails(7, 2, "Anna", "Lee", null, "Female", null,
                null, null, null, null, "555", iClientSync, 0, 1, 0, null, strLater, iUser));
        List<ClientAppt> lstAppts = Collections.singletonList(new ClientAppt(9, 7,
                new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-02-03 19:00"), "Dinner", "Low", 0, 0, 1, strLater, iUser));
        // The client and the address carry the sync ids this device's rows received on the first
        // sync, so they must update those rows rather than add new ones.
        List<ClientAddress> lstAddresses = Collections.singletonList(new ClientAddress(5, 7, "", "2 Elm St", "Springfield", "IL", "USA",
                39.81, -89.64, Integer.parseInt(query("Select AddressIDSync from AddressList")), 0, 1, strLater, iUser));
        post(oPrefs.getString("DomainUrl", "") + "SaveUnSavedDatatoServerService", new Gson().toJson(new UnSavedDeviceData(iUser,
                lstAppts, lstAddresses, lstClients, Collections.emptyList(), Collections.emptyList())));

        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "Anna".equals(query("Select FirstName from Client")) && "2".equals(query("Select count(*) from AppointmentsList"))
                && "false".equals(oPrefs.getString("SyncInProgress", "")));
        // The appointment arrives linked to this device's own ClientID, not to the other device's
        // 7.
        assertEquals(strClient + " 2030-02-03 19:00", query("Select ClientID || ' ' || ApptDate from AppointmentsList where Notes = 'Dinner'"));
        // Client and address each still hold one row, so the update landed in place.
        assertEquals("1 1", query("Select count(*) || ' ' || (Select count(*) from AddressList) from Client"));
        String strAddress = "Select Street || ' ' || Latitude || ' ' || Longitude from AddressList";
        // The moved address must replace both the street and the position of the existing row.
        assertEquals("2 Elm St 39.81 -89.64", query(strAddress));

        // A new device of the same account gets the address at its position.
        for (String strTable : new String[]{"Client", "AddressList", "AppointmentsList"}) {
            // Emptying the three tables makes this device look new to the account, so the next
            // sync must bring the address back with its coordinates.
            TestSupport.db().execSQL("Delete from " + strTable);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "1".equals(query("Select count(*) from AddressList")) && "false".equals(oPrefs.getString("SyncInProgress", "")));
        assertEquals("2 Elm St 39.81 -89.64", query(strAddress));

        // Another device deletes the client; this one has meanwhile made an appointment without a date, which is not sent.
        post(oPrefs.getString("DomainUrl", "") + "SaveUnSavedDatatoServerService", new Gson().toJson(new UnSavedDeviceData(iUser,
                Collections.emptyList(), Collections.emptyList(), Collections.singletonList(new ClientDetails(7, 2, "Anna", "Lee", null,
                "Female", null, null, null, null, null, "555", iClientSync, 1, 1, 0, null, strLater, iUser)), Collections.emptyList(), Collections.emptyList())));
        // The undated appointment has no ApptDate; the wait checks only the client's removal, so
        // this row must not keep the sync from finishing.
        TestSupport.db().execSQL("Insert into AppointmentsList (ClientID, Notes, IsSavedOffline, AccountID) values (1, 'Someday', 1, ?)", new Object[]{strAccount});
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "0".equals(query("Select count(*) from Client")) && "false".equals(oPrefs.getString("SyncInProgress", "")));
    }

    /** Sends a JSON body as the app's own services do. */
    private static void post(String strUrl, String strBody) throws Exception {
        // With doOutput set, writing the body turns the request into a POST.
        HttpURLConnection oConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        oConnection.setDoOutput(true);
        oConnection.setRequestProperty("Content-Type", "application/json");
        oConnection.setRequestProperty("securetoken", "SECURE_TOKEN_PLACEHOLDER");
        // Closing the stream completes the body before the response is requested.
        try (OutputStream os = oConnection.getOutputStream()) {
            os.write(strBody.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, and anything but 200 fails
        // the test.
        assertEquals(200, oConnection.getResponseCode());
    }
}
