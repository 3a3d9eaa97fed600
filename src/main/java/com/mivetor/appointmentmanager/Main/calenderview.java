/*
 * Shows a month calendar that marks the days holding appointments for the signed-in account, read
 * from a local SQLite database, and turns a tapped day into a visit to the appointment list or the
 * new-appointment screen. onCreate reads preferences (ad-removal flag, LocalUserID, store name),
 * opens the static db, builds a connectivity receiver that shows or hides the ad banner, and calls
 * RebindCalender. RebindCalender and onMonthChanged both save the shown Year and Month to shared
 * preferences and then call GetAppointmentsbyMonth, and onResume reads those values back to
 * redraw. A date tap records strCurrentDate and opens a context menu, whose chosen item
 * onContextItemSelected turns into an Intent. Errors go to the AppErrorLog table through the same
 * db, so logging needs the database opened first.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.imanoweb.calendarview.CalendarListener;
import com.imanoweb.calendarview.CustomCalendarView;
import com.mivetor.appointmentmanager.Interfaces.ICalenderView;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class calenderview extends AppCompatActivity implements ICalenderView,ICommonGeneric {

    CustomCalendarView calendarView;
    /**
     * Static, so every instance of this activity shares one handle; it is opened in onCreate and
     * closed in onDestroy.
     */
    public static SQLiteDatabase db;
    /**
     * Day last tapped on the calendar, as "yyyy-MM-dd"; written in onDateSelected and read when a
     * context menu item is chosen.
     */
    private String strCurrentDate;
    private Context oContext;
    SharedPreferences SPInApp;
    private String strYear;
    private String strMonth;
    private static final String LOGTAG = "NetworkListenerActivity";
    private AppCompatDelegate mDelegate;
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    /**
     * "0" means ads are still shown; any other stored value hides the banner.
     */
    private String strRemoveAds = "0";
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private AdView adView;
    private RelativeLayout reAdview;
    /**
     * Filters every appointment query by AccountID and tags each error or archive record.
     */
    int iUserID = 0;
    String strPlayStore = "";
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Determine screen size
            DisplayMetrics oMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(oMetrics);
            // Width and height in inches; for example 1080 px at 400 xdpi gives 2.7 and 2160 px at
            // 400 ydpi gives 5.4, so the diagonal is sqrt(7.29 + 29.16), about 6.04, and the
            // default theme stays.
            float dScreenWidth = oMetrics.widthPixels / oMetrics.xdpi;
            float dScreenHeight = oMetrics.heightPixels / oMetrics.ydpi;
            double dSize = Math.sqrt(Math.pow(dScreenWidth, 2) + Math.pow(dScreenHeight, 2));
            if (dSize >= 6.5) {
                // The theme is set before setContentView so the layout is inflated with it.
                setTheme(R.style.LargeAppTheme);
            }
            ActionBar actionBar = getDelegate().getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            setContentView(R.layout.calenderview);
            //Get Ads Remove status
            SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");
            iUserID = SPInApp.getInt("LocalUserID", 0);
            strPlayStore = SPInApp.getString("Store", "Google Play");

            //Set Up Database
            CreateDatabaseConnection();

            //Set Trnasition
            getWindow().getAttributes().windowAnimations = R.style.Fade;

            // Look up the AdView as a resource
            if (strRemoveAds.equals("0")) {
                // The banner view is looked up only when ads are not removed, which is also the
                // only case in which the receiver uses it.
                adView = (AdView) this.findViewById(R.id.bannerAdView);
            }
            reAdview = (RelativeLayout) this.findViewById(R.id.reAdview);

            // Create filter for network intent
            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Create a new BroadcastReceiver for receiving network state changes
            mNetworkStateIntentReceiver = new BroadcastReceiver() {
                // Each connectivity broadcast updates the network type names and availability; an
                // ad is requested and the banner shown only when a network is available and ads
                // are not removed, otherwise the banner container is hidden.
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        mTypeName = networkInfo.getTypeName();
                        mSubtypeName = networkInfo.getSubtypeName();
                        mAvailable = networkInfo.isAvailable();
                        if (mAvailable == true) {
                            if (strRemoveAds.equals("0")) {
                                // Instantiate an AdRequest.Builder.
                                AdRequest adRequest = new AdRequest.Builder().build();
                                // Start loading the ad.
                                adView.loadAd(adRequest);
                                reAdview.setVisibility(View.VISIBLE);
                            } else {
                                reAdview.setVisibility(View.GONE);
                            }
                        } else {
                            reAdview.setVisibility(View.GONE);
                        }
                    }
                }
            };

            //Bind UI
            RebindCalender();

        } catch (Exception ex) {
            // Failures during setup are written to the AppErrorLog table, which needs db to have
            // been opened by then.
            SaveErrorLog(BuildAppErrorlog(ex));
            Toast.makeText(getBaseContext(), "Error Showing Calender View", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void RebindCalender() {
        // Attaches the day and month listeners, then marks the current month and saves it as the
        // shown month.
        calendarView = findViewById(R.id.calendar_view);
        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                registerForContextMenu(calendarView);
                openContextMenu(calendarView);
                // The date is stored after the menu opens, but before any item can be picked,
                // because item selection arrives on a later user tap.
                strCurrentDate = df.format(date);
            }

            @Override
            public void onMonthChanged(Date newDate) {

                // Drops the previous month's list so the calendar holds no stale dates until
                // GetAppointmentsbyMonth assigns the new list.
                calendarView.arrCurrentMonthDates = null;

                String month = (String) DateFormat.format("M", newDate);
                String year = (String) DateFormat.format("yyyy", newDate);

                // Pads to two digits, for example "3" becomes "03", so Year-Month matches the text
                // SQLite's strftime('%Y-%m') produces.
                if (month.length() == 1)
                    month = "0" + month;

                //Store Values
                SharedPreferences.Editor SPeditor = SPInApp.edit();
                // Saved so onResume can re-mark the month the user last navigated to.
                SPeditor.putString("Year", year);
                SPeditor.putString("Month", month);
                SPeditor.commit();

                //Bind Calendar List
                GetAppointmentsbyMonth(month, year);

            }
        });

        Calendar calendar = Calendar.getInstance();

        String strMonth;
        // Date.getMonth is zero-based, so 1 is added; getMonth 8 gives "9", which is padded to
        // "09".
        if (String.valueOf(calendar.getTime().getMonth() + 1).length() == 1)
            strMonth = "0" + String.valueOf(calendar.getTime().getMonth() + 1);
        else
            strMonth = String.valueOf(calendar.getTime().getMonth() + 1);

        strYear = String.valueOf(calendar.get(Calendar.YEAR));
        this.strMonth = strMonth;

        //Store Values
        SharedPreferences.Editor SPeditor = SPInApp.edit();
        SPeditor.putString("Year", strYear);
        SPeditor.putString("Month", strMonth);
        SPeditor.commit();

        GetAppointmentsbyMonth(strMonth, String.valueOf(calendar.get(Calendar.YEAR)));

    }

    @Override
    public void GetAppointmentsbyMonth(String Month, String Year) {

        ArrayList<String> arrCurrentMonthDates = new ArrayList<>();

        // Matches rows whose ApptDate falls in the given year and month for this account; ifnull
        // treats a NULL IsDeleted as 0, so such rows are included.
        String strQuery = "Select Distinct ApptDate from AppointmentsList where ifnull(IsDeleted,0) <> 1 and strftime('%Y-%m', ApptDate) = '" + Year + "-" + Month + "' and AccountID = ? order by ApptDate";

        Cursor c = db.rawQuery(strQuery, new String[]{String.valueOf(iUserID)});
        if (c.getCount() > 0 && c != null) {
            if (c.moveToFirst()) {
                do {
                    String strDate = c.getString(c.getColumnIndex("ApptDate"));
                    arrCurrentMonthDates.add(strDate);

                } while (c.moveToNext());
            }
        }
        c.close();

        // Passing through a HashSet removes duplicates, and the list order afterwards follows the
        // set rather than the query's ordering.
        HashSet<String> hs = new HashSet<>();
        hs.addAll(arrCurrentMonthDates);
        arrCurrentMonthDates.clear();
        arrCurrentMonthDates.addAll(hs);
        // Each stored date must be "yyyy-MM-dd HH:mm"; a value in another format is skipped with
        // its stack trace printed and is not marked.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String s : arrCurrentMonthDates) {
            Date date = null;
            try {
                date = sd.parse(s);
                calendarView.markMonthApptDates(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The calendar view keeps the list of dates with appointments for the month it shows.
        calendarView.arrCurrentMonthDates = arrCurrentMonthDates;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();

        // A day that already has appointments gets the menu with both list and new actions; any
        // other day gets the new-only menu.
        if (calendarView.DoesDayExists())
            inflater.inflate(R.menu.apptdateaction, menu);
        else
            inflater.inflate(R.menu.appnewdateaction, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            String strMenuItem = item.getTitleCondensed().toString();
            // The condensed title carries the item number, for example "item2" gives 2; a title
            // that does not parse throws into the catch below and is logged.
            Integer iMenuItem = Integer.valueOf(strMenuItem.replace("item", ""));

            if (calendarView.DoesDayExists()) {
                if (iMenuItem == 1) {
                    List<String> listPriority = new ArrayList<>();
                    HashMap<String, List<ClientAppt>> listChildData = new HashMap<>();
                    //DATE TIME FORMAT
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    SimpleDateFormat oDateFormt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    //SetDate
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dDate = null;
                    try {
                        // If parsing fails, dDate stays null and the following format call throws,
                        // which the outer catch logs.
                        dDate = dateFormat.parse(strCurrentDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String strDate = oDateFormt.format(dDate);


                    //Header Query
                    String strQuery = "Select distinct Priority " +
                            " from  AppointmentsList where ifnull(IsDeleted,0) <> 1 " +
                            " and AccountID = " + iUserID +
                            " and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strDate + "' AND '" + strDate + "'";

                    Cursor c = db.rawQuery(strQuery, null);
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                listPriority.add(c.getString(c.getColumnIndex("Priority")));

                            } while (c.moveToNext());
                        }
                    }
                    c.close();

                    for (String lp : listPriority) {

                        List<ClientAppt> arrClientAppt = new ArrayList<>();

                        // Loads the day's rows for one priority, ordered by time, and each list is
                        // stored under its priority key.
                        String strQuery2 = "Select *  " +
                                " from  AppointmentsList where ifnull(IsDeleted,0) <> 1 " +
                                " and AccountID = " + iUserID +
                                " and strftime('%Y-%m-%d', ApptDate) BETWEEN '" + strDate + "' AND '" + strDate +
                                "' and Priority=? order by ApptDate";
                        Cursor c2 = db.rawQuery(strQuery2, new String[]{lp});
                        if (c2 != null) {
                            if (c2.moveToFirst()) {
                                do {

                                    try {
                                        arrClientAppt.add(new ClientAppt(
                                                c2.getInt(c2.getColumnIndex("AppointmentID")),
                                                c2.getInt(c2.getColumnIndex("ClientID")),
                                                df.parse(c2.getString(c2.getColumnIndex("ApptDate"))),
                                                c2.getString(c2.getColumnIndex("Notes")),
                                                c2.getString(c2.getColumnIndex("Priority")),
                                                c2.getInt(c2.getColumnIndex("AccountID"))));

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        // A row whose date cannot be parsed adds a null entry, so
                                        // the list still has one element per row.
                                        arrClientAppt.add(null);
                                    }

                                } while (c2.moveToNext());
                            }
                        }
                        c2.close();

                        //Add Data
                        listChildData.put(lp, arrClientAppt);
                    }
                    // With no priorities found for the day, no screen is opened.
                    if (listChildData.size() > 0) {
                        Intent oIntent = new Intent(this, appointmenttlist.class);
                        oIntent.putExtra("Mode", "FromCalender");
                        // " 00:00" is appended so the value matches the "yyyy-MM-dd HH:mm"
                        // pattern, for example "yyyy-MM-dd" becomes "yyyy-MM-dd 00:00".
                        oIntent.putExtra("strCurrentDate", strCurrentDate + " 00:00");
                        oIntent.putExtra("HeaderData", (Serializable) listPriority);
                        oIntent.putExtra("ChildDataData", (Serializable) listChildData);
                        startActivity(oIntent);
                    }
                } else if (iMenuItem == 2) {
                    Intent oIntent = new Intent(this, newappointment.class);
                    oIntent.putExtra("Mode", "NewAppt");
                    oIntent.putExtra("strCurrentDate", strCurrentDate + " 00:00");
                    startActivity(oIntent);
                }
            } else {
                if (iMenuItem == 1) {
                    Intent oIntent = new Intent(this, newappointment.class);
                    oIntent.putExtra("Mode", "NewAppt");
                    oIntent.putExtra("strCurrentDate", strCurrentDate + " 00:00");
                    startActivity(oIntent);
                }

            }

        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
        // The base class result is returned whether or not an item was handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Set up a listener for network state changes
            registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
            //Reset
            unregisterReceiver(mNetworkStateIntentReceiver);
            // Set up a listener for network state changes
            registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);

            // The month saved by RebindCalender or onMonthChanged is read back; "01" is used only
            // when none was stored.
            strYear = SPInApp.getString("Year", "01");
            strMonth = SPInApp.getString("Month", "01");

            // Redraws the shown month, then re-reads the database, so appointments changed on
            // other screens are marked again.
            calendarView.refreshCalendar(calendarView.currentCalendar);
            GetAppointmentsbyMonth(strMonth, strYear);

        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Close Database Connection
        CloseDatabaseConnection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remove listener and receiver
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void SaveArchiveAction(Archive _Model) {
        // Maps each Archive field to a column of the Archive table; dEditedOn is stored as its
        // toString text.
        ContentValues oCV = new ContentValues();
        //Log History
        oCV.put("iUserID", _Model.iUserID);
        oCV.put("strArchiveAction", _Model.strArchiveAction);
        oCV.put("strArchiveData", _Model.strArchiveData);
        oCV.put("dEditedOn", _Model.dEditedOn.toString());
        oCV.put("strDeviceDetails", _Model.strDeviceDetails);
        oCV.put("strPlaystore", _Model.strPlaystore);
        //Finally Insert
        db.insert("Archive", null, oCV);
    }

    @Override
    public void SaveErrorLog(AppErrorLog _Model) {
        // Maps each AppErrorLog field to a column of the AppErrorLog table, in the same way as
        // SaveArchiveAction.
        ContentValues oCV = new ContentValues();
        //Log History
        oCV.put("iUserID", _Model.iUserID);
        oCV.put("strMessage", _Model.strMessage);
        oCV.put("strException", _Model.strException);
        oCV.put("dEditedOn", _Model.dEditedOn.toString());
        oCV.put("strDeviceDetails", _Model.strDeviceDetails);
        oCV.put("strPlaystore", _Model.strPlaystore);
        //Finally Insert
        db.insert("AppErrorLog", null, oCV);
    }

    @Override
    public void CreateDatabaseConnection() {
        // Opens the private "AppointmentManager" database, creating it if absent, into the shared
        // static field.
        db = openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
    }

    @Override
    public void CloseDatabaseConnection() {
        db.close();
    }

    @Override
    public String GetDeviceDetails() {
        String strDeviceInfo = "";
        //Device Info
        strDeviceInfo += "6.4 - " + Build.VERSION.SDK + " - " + Build.DEVICE + " - " + Build.MODEL;
        return strDeviceInfo;
    }

    @Override
    public AppErrorLog BuildAppErrorlog(Exception ex) {
        // Timestamps use "yyyy/MM/dd HH:mm:ss"; String.valueOf turns a null exception message into
        // the text "null".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sdf.format(Calendar.getInstance().getTime());
        return new AppErrorLog(0, iUserID,String.valueOf(ex.getMessage()),Log.getStackTraceString(ex),date,"Appointment Manager",GetDeviceDetails(),strPlayStore);
    }

    @Override
    public Archive BuildArchive(String strActionName, String strData) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String date = sdf.format(Calendar.getInstance().getTime());
        return new Archive(0,iUserID,strActionName,strData,date,"Appointment Manager",GetDeviceDetails(),strPlayStore);
    }

    @Override
    public boolean CheckInternetConnection() {
        // Always reports no connection.
        return false;
    }

    @Override
    public void ShowProgressBar(Context Ctx) {

    }

    @Override
    public void HideProgessBar() {

    }

    @Override
    public void applyFontRecursively(ViewGroup v, Typeface font) {

    }
}
