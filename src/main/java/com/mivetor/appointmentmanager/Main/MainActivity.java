/*
 * Home screen activity. onCreate constructs SaveDeviceDatatoServer and forwards a reminder's
 * "Multiple" intent to appointmenttlist. It adds HomeFragment once, loads every ClientType row
 * into the list, constructs GetServerTime when a network is connected, reschedules both repeating
 * alarms and calls AppRater. Tapping a type runs prepareClientListData, which reads that type's
 * undeleted clients for the LocalUserID account and hands them to clientlist. The options menu
 * opens the calendar, a new appointment or the phone's contacts (behind READ_CONTACTS), or logs
 * out. Each database read opens and closes its own connection to the AppointmentManager database.
 */
package com.mivetor.appointmentmanager.Main;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivetor.appointmentmanager.Common.AppRater;
import com.mivetor.appointmentmanager.Common.CustomListAdapter;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.Models.Contacts;
import com.mivetor.appointmentmanager.NotificationService.AlarmReceiver;
import com.mivetor.appointmentmanager.NotificationService.CreateApptAlarmReceiver;
import com.mivetor.appointmentmanager.R;
import com.mivetor.appointmentmanager.ServerSide.GetServerTime;
import com.mivetor.appointmentmanager.ServerSide.SaveDeviceDatatoServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Home screen: hosts HomeFragment, lists the client types and opens the screens nothing else
 * opens. It creates the schema, starts the sync and schedules the reminder alarms on every start.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnFragmentInteractionListener {

    /**
     * Default shared preferences: read for LocalUserID when clients are listed, and written on
     * logout.
     */
    SharedPreferences SPInApp;
    /**
     * Filled once in onCreate; list positions index straight into it, so it must keep the
     * adapter's order.
     */
    ArrayList<ClientType> arrClientType = new ArrayList<ClientType>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the ClientType query further down, which needs the tables in place.
        new SaveDeviceDatatoServer(this);
        setContentView(R.layout.activity_main);
        SPInApp = PreferenceManager.getDefaultSharedPreferences(this);

        // The reminder notification comes here with the appointments to show.
        if ("Multiple".equals(getIntent().getStringExtra("CallingMode"))) {
            // The extras are copied whole, so appointmenttlist gets the same appointment data the
            // notification carried; the home screen still builds underneath, so Back returns here.
            Intent oIntent = new Intent(this, appointmenttlist.class);
            oIntent.putExtras(getIntent().getExtras());
            startActivity(oIntent);
        }
        // Only on a fresh start: after a configuration change the fragment manager restores
        // HomeFragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.homecontainer, new HomeFragment()).commit();
        }

        SQLiteDatabase db = openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);
        // Every client type is listed in the table's row order; the getColumnIndex lookups tie
        // this code to the ClientTypeID, ClientTypeName and DefaultValue column names.
        Cursor oClientType = db.rawQuery("Select * from ClientType", null);
        while (oClientType.moveToNext()) {
            arrClientType.add(new ClientType(oClientType.getInt(oClientType.getColumnIndex("ClientTypeID")),
                    oClientType.getString(oClientType.getColumnIndex("ClientTypeName")),
                    oClientType.getInt(oClientType.getColumnIndex("DefaultValue"))));
        }
        oClientType.close();
        db.close();
        ListView lstClientTypes = (ListView) findViewById(R.id.lstClientTypes);
        lstClientTypes.setAdapter(new CustomListAdapter(this, arrClientType));
        lstClientTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes arrClientType directly, which holds because the adapter was
                // built from the same list.
                prepareClientListData(arrClientType.get(position));
            }
        });

        NetworkInfo oNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, so the null check must come
        // first.
        if (oNetworkInfo != null && oNetworkInfo.isConnected()) {
            new GetServerTime(this);
        }
        // Runs on every start; setRepeating with an equal PendingIntent replaces the earlier
        // schedule instead of adding a second one.
        ScheduleAlarms();
        AppRater.app_launched(this);
    }

    /** Opens the client list of one type with that type's clients of this account. */
    void prepareClientListData(ClientType oClientType) {
        // The header list holds only the tapped type, and the child map has one entry keyed by
        // that type's id as a string; these are passed to clientlist as HeaderData and
        // ChildDataData.
        ArrayList<ClientType> listDataHeader = new ArrayList<ClientType>();
        listDataHeader.add(oClientType);
        List<ClientDetails> lstChildData = new ArrayList<ClientDetails>();
        SQLiteDatabase db = openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);
        // ifnull counts a NULL IsDeleted as not deleted. LocalUserID falls back to 0 when it is
        // absent, and then only rows with AccountID 0 match.
        Cursor c = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = ? and ClientTypeID = ?",
                new String[]{String.valueOf(SPInApp.getInt("LocalUserID", 0)), String.valueOf(oClientType.iClientTypeID)});
        while (c.moveToNext()) {
            lstChildData.add(new ClientDetails(c.getInt(c.getColumnIndex("ClientID")), c.getInt(c.getColumnIndex("ClientTypeID")),
                    c.getString(c.getColumnIndex("FirstName")), c.getString(c.getColumnIndex("LastName")),
                    c.getString(c.getColumnIndex("Photo")), c.getString(c.getColumnIndex("Sex")),
                    c.getString(c.getColumnIndex("Designation")), c.getString(c.getColumnIndex("Likes")),
                    c.getString(c.getColumnIndex("Dislikes")), c.getString(c.getColumnIndex("Interests")),
                    c.getString(c.getColumnIndex("Email")), c.getString(c.getColumnIndex("Phone1")),
                    c.getInt(c.getColumnIndex("AccountID"))));
        }
        c.close();
        db.close();
        HashMap<String, List<ClientDetails>> listDataChild = new HashMap<String, List<ClientDetails>>();
        listDataChild.put(String.valueOf(oClientType.iClientTypeID), lstChildData);
        Intent oIntent = new Intent(this, clientlist.class);
        oIntent.putExtra("Mode", "ClientList");
        // Both extras travel in the Intent as Serializable, so ClientType and ClientDetails must
        // serialize for startActivity to succeed.
        oIntent.putExtra("HeaderData", listDataHeader);
        oIntent.putExtra("ChildDataData", listDataChild);
        startActivity(oIntent);
    }

    /** Reminders every five minutes (the shortest reminder window) and the daily morning nudge. */
    void ScheduleAlarms() {
        AlarmManager oAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first reminder check fires right away, then every 5 * 60 * 1000 = 300000 ms;
        // RTC_WAKEUP wakes the device for it.
        oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 5 * 60 * 1000,
                PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
        // Today at 08:00 local time; seconds and milliseconds keep their current values.
        Calendar oMorning = Calendar.getInstance();
        oMorning.set(Calendar.HOUR_OF_DAY, 8);
        oMorning.set(Calendar.MINUTE, 0);
        // If 08:00 has already passed (for example at 09:15), the first run moves to 08:00
        // tomorrow instead of firing at once.
        if (oMorning.getTimeInMillis() < System.currentTimeMillis()) {
            oMorning.add(Calendar.DATE, 1);
        }
        // Request code 0 is shared with the reminder alarm, but the two intents name different
        // receivers, so the PendingIntents stay distinct and neither replaces the other.
        oAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, oMorning.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(this, 0, new Intent(this, CreateApptAlarmReceiver.class), 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mnuCalendar) {
            startActivity(new Intent(this, calenderview.class));
        } else if (item.getItemId() == R.id.mnuNewAppt) {
            startActivity(new Intent(this, newappointment.class).putExtra("Mode", "NewAppt"));
        } else if (item.getItemId() == R.id.mnuContacts) {
            // With permission already granted, the contacts open at once; otherwise request code 1
            // is sent, and onRequestPermissionsResult opens them when the user grants it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ShowContacts();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        } else if (item.getItemId() == R.id.mnuLogout) {
            // commit writes synchronously, so both flags are stored before the login screen
            // starts; they are stored as the string "false", not as booleans.
            SPInApp.edit().putString("KeepLoggedIn", "false").putString("strCurrentlyLoggedIn", "false").commit();
            startActivity(new Intent(this, SocialLoginActivity.class).putExtra("SocialAccount", 1));
            // finish removes the home screen, so Back from the login screen does not return to it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked, since READ_CONTACTS is the only permission requested here;
        // an empty result from a cancelled request shows nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ShowContacts();
        }
    }

    /** Reads the phone's contacts, one entry per contact with its first phone number. */
    void ShowContacts() {
        ArrayList<Contacts> arrContacts = new ArrayList<Contacts>();
        HashSet<String> setContactIDs = new HashSet<String>();
        ContentResolver cr = getContentResolver();
        // There is one row per phone number, sorted by display name, so a contact with several
        // numbers comes up several times.
        Cursor c = cr.query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
        while (c != null && c.moveToNext()) {
            String strContactID = c.getString(c.getColumnIndex(Phone.CONTACT_ID));
            // HashSet.add returns false for a contact already seen, so only the first number in
            // this order is kept.
            if (!setContactIDs.add(strContactID)) {
                continue;
            }
            String strEmail = "";
            // One extra query per contact; only its first e-mail row is used, and an empty string
            // is kept when it has none.
            Cursor oEmailCursor = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[]{strContactID}, null);
            if (oEmailCursor != null && oEmailCursor.moveToFirst()) {
                strEmail = oEmailCursor.getString(oEmailCursor.getColumnIndex(Email.ADDRESS));
            }
            if (oEmailCursor != null) {
                oEmailCursor.close();
            }
            arrContacts.add(new Contacts(c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)), strContactID,
                    openPhoto(c.getString(c.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI))),
                    c.getString(c.getColumnIndex(Phone.NUMBER)), strEmail));
        }
        if (c != null) {
            c.close();
        }
        Intent oIntent = new Intent(this, contactlist.class);
        oIntent.putExtra("Mode", "Contacts");
        // The whole list, photo bytes included, travels in the Intent extras.
        oIntent.putExtra("ContactsData", arrContacts);
        startActivity(oIntent);
    }

    /** The bytes of a contact's photo thumbnail, or null when it has none. */
    byte[] openPhoto(String strPhotoUri) {
        // Contacts without a thumbnail have a null PHOTO_THUMBNAIL_URI.
        if (strPhotoUri == null) {
            return null;
        }
        try {
            InputStream oInput = getContentResolver().openInputStream(Uri.parse(strPhotoUri));
            // Relies on HomeFragment sitting in homecontainer to turn the stream into bytes. If
            // the fragment is absent, the cast or the call throws, and the catch returns null, as
            // it does when the stream cannot be opened.
            return ((HomeFragment) getSupportFragmentManager().findFragmentById(R.id.homecontainer)).toByteArray(oInput);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Required by HomeFragment.OnFragmentInteractionListener; the activity ignores the callback.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
