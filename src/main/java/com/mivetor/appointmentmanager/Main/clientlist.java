/*
 * Shows the signed-in account's clients as an expandable list, with client types as groups and
 * clients as children, built from lists passed in the launching intent. The first-name search box,
 * the clear button and every return to the screen rebuild the list adapter; on resume the shown
 * clients are reloaded from the shared SQLite connection so edits made elsewhere appear. A row's
 * action menu sends its tagged client to view, edit, delete, favourite, call, share, email or SMS
 * handlers, and delete reloads the list without that client. Errors in these paths are written to
 * an error-log table through the same connection, which is opened at creation and closed in
 * onDestroy.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetor.appointmentmanager.Common.ExpandableListAdapter2;
import com.mivetor.appointmentmanager.Interfaces.IClientList;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class clientlist extends AppCompatActivity implements IClientList, ICommonGeneric {
    /**
     * Looked up again by the clear button and rebound by every filter, reload and delete, so it
     * always shows the adapter built last.
     */
    ExpandableListView expListView;
    ExpandableListAdapter2 listAdapter2;
    /**
     * Group data: the client types currently shown, in the order the adapter displays them.
     */
    ArrayList<ClientType> listDataClientType;
    /**
     * Child data keyed by the client type ID turned into a string, e.g. type 3 under "3"; every
     * lookup in this class builds its key with String.valueOf in the same way.
     */
    HashMap<String, List<ClientDetails>> listDataClientDetails ;
    /**
     * Set from the "Mode" extra and never left null, so equals checks on it cannot throw; only
     * "FromMap" changes behaviour here.
     */
    String strMode = "";

    /**
     * Static, so the handle is shared by every instance of this activity, and reopening it
     * anywhere replaces it for all of them.
     */
    public static SQLiteDatabase db;
    private Context oContext;

    private static final String LOGTAG = "NetworkListenerActivity";
    /**
     * These three are overwritten by the connectivity receiver with the last reported network
     * type, subtype and availability.
     */
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;

    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private AdView adView;
    private RelativeLayout reAdview;
    boolean flag = false;
    /**
     * "0" means ads are shown; any other stored value hides the ad area and leaves adView
     * unassigned.
     */
    private String strRemoveAds = "0";
    /**
     * Account ID read from preferences; every client query and update here is scoped to it, and 0
     * is used when nothing is stored.
     */
    int iUserID = 0;
    private ClientApptAddrMode oClientApptAddrMode;
    BroadcastReceiver smsSentReceiver;
    BroadcastReceiver smsDeliveredReceiver;
    /**
     * Set by ShowActionMenu before the context menu opens: the first carries the client tag, the
     * second is the row whose favourite star gets updated.
     */
    View vwFromAdapter, vwRowViewFromAdapter;
    /**
     * Dialog reused by the SMS action and read by the date and time listeners, so it holds
     * whichever dialog was created last.
     */
    Dialog dData;
    private BootstrapEditText inputsearch;
    SharedPreferences SPInApp;
    private AppCompatDelegate mDelegate;
    String strPlayStore = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // The diagonal is worked out in inches as sqrt(width² + height²) from pixels over dpi;
            // e.g. 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches, a diagonal near 5.0,
            // below the 6.5 cut-off, so the large theme is not used.
            flag = true;
            final ActionBar actionBar = getDelegate().getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            if (diagonalInches >= 6.5) {
                // setTheme is called before setContentView so the inflated layout takes the large
                // theme's styles.
                setTheme(R.style.LargeAppTheme);
            }
            setContentView(R.layout.clientlist);
            setTitle("Clients");

            this.oContext = this;
            CreateDatabaseConnection();
            getWindow().getAttributes().windowAnimations = R.style.Fade;

            // getExtras() returns null when no extras were passed, and the exception that follows
            // is caught below, logged, and shown as a load error.
            strMode = (String) getIntent().getExtras().get("Mode");

            if (strMode == null) {
                strMode = "";
            }

            // Both collections come from the caller; the filter, reload and delete code all expect
            // every listed type to have an entry in the detail map.
            listDataClientType = (ArrayList<ClientType>) getIntent().getExtras().get("HeaderData");
            listDataClientDetails = (HashMap<String, List<ClientDetails>>) getIntent().getExtras().get("ChildDataData");

            SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            iUserID = SPInApp.getInt("LocalUserID", 0);
            strPlayStore = SPInApp.getString("Store", "Google Play");
            strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");

            // adView is assigned only when ads are allowed, and the receiver below calls loadAd
            // only under the same check.
            if (strRemoveAds.equals("0")) {
                adView = (AdView) this.findViewById(R.id.bannerAdView);
            }

            reAdview = (RelativeLayout) findViewById(R.id.reAdview);

            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Each connectivity broadcast loads a new ad and shows the ad area when the network is
            // available and ads are allowed; otherwise it hides the area.
            mNetworkStateIntentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkInfo networkInfo = intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                        mTypeName = networkInfo.getTypeName();
                        mSubtypeName = networkInfo.getSubtypeName();
                        mAvailable = networkInfo.isAvailable();

                        if (mAvailable) {

                            if (strRemoveAds.equals("0")) {
                                AdRequest adRequest = new AdRequest.Builder().build();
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

            // Opens the client editor in "NewClient" mode; the new client appears here only if
            // onResume's reload covers it.
            BootstrapButton btnAdd = (BootstrapButton) findViewById(R.id.btnAddClient);

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(clientlist.this, newclientactivity.class);
                    intent.putExtra("Mode", "NewClient");
                    startActivity(intent);
                }
            });

            BootstrapButton btnClear = (BootstrapButton) findViewById(R.id.btnClear);

            // Rebuilds the adapter from the full lists, clears the search text and hides the
            // keyboard; clearing the text also runs the filter below with an empty string, which
            // again lists every type that has at least one client.
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    expListView = (ExpandableListView) findViewById(R.id.lstOptions);
                    listAdapter2 = new ExpandableListAdapter2(oContext, listDataClientType,
                            listDataClientDetails);
                    expListView.setAdapter(listAdapter2);

                    inputsearch = (BootstrapEditText) findViewById(R.id.inputSearch);
                    inputsearch.setText("");

                    View vView = clientlist.this.getCurrentFocus();
                    if (vView != null) {
                        InputMethodManager vInputMethodManager = (InputMethodManager) clientlist.this
                                .getSystemService(Activity.INPUT_METHOD_SERVICE);
                        vInputMethodManager.hideSoftInputFromWindow(vView.getWindowToken(), 0);
                    }
                }
            });

            // Initial binding from the intent data, before any filter runs.
            expListView = (ExpandableListView) findViewById(R.id.lstOptions);
            listAdapter2 = new ExpandableListAdapter2(this, listDataClientType,
                    listDataClientDetails);
            expListView.setAdapter(listAdapter2);

            inputsearch = (BootstrapEditText) findViewById(R.id.inputSearch);

            inputsearch.addTextChangedListener(new TextWatcher() {

                // Filters case-insensitively on first name only; e.g. typing "an" keeps "Anna" and
                // "Dan". A type is kept only if at least one of its clients matches, and the full
                // lists stay unchanged so deleting characters widens the results again.
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {


                    ArrayList<ClientType> oListForFiltered = new ArrayList<ClientType>();
                    HashMap<String, List<ClientDetails>> oListForFilteredCIDs = new HashMap<String, List<ClientDetails>>();

                    for(ClientType s: listDataClientType){

                        List<ClientDetails> oClientIDs = listDataClientDetails.get(String.valueOf(s.iClientTypeID));
                        List<ClientDetails> oForFilteredCTypes = new ArrayList<ClientDetails>();
                        for (ClientDetails sCID : oClientIDs) {
                            if(sCID.strFirstName.toLowerCase().contains(cs.toString().toLowerCase())){
                                oForFilteredCTypes.add(sCID);
                            }
                        }
                        if(oForFilteredCTypes.size() > 0) {
                            oListForFiltered.add(s);
                            oListForFilteredCIDs.put(String.valueOf(s.iClientTypeID), oForFilteredCTypes);
                        }
                    }
                    // A new adapter is built for each keystroke; an error here shows its message
                    // in a toast without logging it.
                    try {
                        listAdapter2 = new ExpandableListAdapter2(oContext, oListForFiltered,
                                oListForFilteredCIDs);
                        expListView.setAdapter(listAdapter2);
                    }
                    catch (Exception e){
                        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // When opened from the map, selects the client at the group and child positions sent
            // in the extras, without expanding the group.
            if (strMode.equals("FromMap")) {

                int iGorupPosition = (int) getIntent().getExtras().get("iGroupPosition");
                int iChildPosition = (int) getIntent().getExtras().get("iChildPosition");
                expListView.setSelectedChild(iGorupPosition, iChildPosition, false);
            }

            // Maps the stored FontType "1" to "4" to a bundled font asset; any other value keeps
            // the Lucida default.
            String strFonttype = SPInApp.getString("FontType", "1");
            String strfont = "fonts/lucida.ttf";

            if (strFonttype.equals("1")) {
                strfont = "fonts/lucida.ttf";
            } else if (strFonttype.equals("2")) {
                strfont = "fonts/timesroman.ttf";
            } else if (strFonttype.equals("3")) {
                strfont = "fonts/arial.ttf";
            } else if (strFonttype.equals("4")) {
                strfont = "fonts/mono.ttf";
            }

            final Typeface font = Typeface.createFromAsset(getAssets(), strfont);
            final ViewGroup mContainer = (ViewGroup) findViewById(android.R.id.content)
                    .getRootView();
            // Starts at the root view so the font and text size reach every matching widget on the
            // screen.
            applyFontRecursively(mContainer, font);

        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
            Toast.makeText(getBaseContext(), "Error loading client list.", Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Joins the items' toString values with the delimiter and puts no delimiter after the last
     * one; e.g. [3, 7, 9] with "," gives "3,7,9", and an empty collection gives "".
     */
    public String join(Collection<?> s, String delimiter) {

        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        if (iter.hasNext()) {
            builder.append(iter.next().toString());
        }
        while (iter.hasNext()) {
            builder.append(delimiter);
            builder.append(iter.next().toString());
        }
        return builder.toString();
    }

    /**
     * Reloads from the database only the given client IDs that are not soft-deleted and belong to
     * this account. First it finds their types, then it runs one query per type for that type's
     * clients. The rebuilt lists replace the activity's own lists, so later filtering and deletes
     * work on the reloaded data.
     */
    public void RebindClientList(List<Integer> arrGuestIDs) {

        ArrayList<ClientType> listDataClientTypeTemp = new ArrayList<ClientType>();
        HashMap<String, List<ClientDetails>> listDataClientDetailsTemp = new HashMap<String, List<ClientDetails>>();

        String strGID = join(arrGuestIDs, ",");

        // IDs go into the SQL text as a comma-joined IN list, so an empty list gives an empty IN
        // clause.
        String selectQueryClientType = "Select * from ClientType where ClientTypeID IN (Select ClientTypeID from Client where ifnull(IsDeleted,0) <> 1 and  AccountID = " + iUserID + " and ClientID in ("+ join(arrGuestIDs, ",") +"))";
        Cursor ccClientType = db.rawQuery(selectQueryClientType, null);
        if (ccClientType.getCount() > 0 && ccClientType != null && ccClientType.moveToFirst()) {
            do {
                int iClientTypeID = ccClientType.getInt(ccClientType.getColumnIndex("ClientTypeID"));
                String strClientTypeName = ccClientType.getString(ccClientType.getColumnIndex("ClientTypeName"));
                Integer iDefaultValue = ccClientType.getInt(ccClientType.getColumnIndex("DefaultValue"));

                ClientType oClientType = new ClientType(iClientTypeID, strClientTypeName, iDefaultValue);
                listDataClientTypeTemp.add(oClientType);

            } while (ccClientType.moveToNext());
        }
        ccClientType.close();

        // Each type gets an entry in the map, even if its query returns no rows, so the filter and
        // reload lookups by type key find a list.
        for (ClientType oColumn : listDataClientTypeTemp) {

            List<ClientDetails> children = new ArrayList<ClientDetails>();

            // The static connection is closed and opened again before each type's query, and the
            // new handle is the one every later call in this class uses.
            db.close();
            db = openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);

            Cursor selectedGuestDetails = db.rawQuery("Select * from Client  where ifnull(IsDeleted,0) <> 1 and  AccountID = " + iUserID + " and ClientTypeID = " + oColumn.iClientTypeID + " and ClientID in ("+ join(arrGuestIDs, ",") +")", null);

            if (selectedGuestDetails.getCount() > 0 && selectedGuestDetails != null && selectedGuestDetails.moveToFirst()) {

                do {
                    int iClientID = selectedGuestDetails.getInt(selectedGuestDetails.getColumnIndex("ClientID"));
                    int iClientTypeID = selectedGuestDetails.getInt(selectedGuestDetails.getColumnIndex("ClientTypeID"));
                    String strFirstName = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("FirstName"));
                    String strLastName = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("LastName"));
                    String strSex = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Sex"));
                    String strDesignation = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Designation"));
                    String iPhone1 = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Phone1"));
                    String strPhoto = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Photo"));
                    String strLikes = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Likes"));
                    String strDislikes = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Dislikes"));
                    String strInterests = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Interests"));
                    String strEmail = selectedGuestDetails.getString(selectedGuestDetails.getColumnIndex("Email"));
                    int iAccountID = selectedGuestDetails.getInt(selectedGuestDetails.getColumnIndex("AccountID"));

                    // The phone is read as a string and kept in the client object's iPhone field,
                    // which the call and SMS actions check for null or empty.
                    ClientDetails oChilds = new ClientDetails(iClientID, iClientTypeID, strFirstName, strLastName, strPhoto, strSex, strDesignation, strLikes, strDislikes, strInterests, strEmail, iPhone1, iAccountID);

                    children.add(oChilds);

                } while (selectedGuestDetails.moveToNext());
            }
            selectedGuestDetails.close();

            listDataClientDetailsTemp.put(String.valueOf(oColumn.iClientTypeID), children);

        }

        listAdapter2 = new ExpandableListAdapter2(this, listDataClientTypeTemp,
                listDataClientDetailsTemp);

        // The activity's lists are replaced before the adapter is attached, so onResume and delete
        // collect IDs from the same data the user sees.
        listDataClientType = listDataClientTypeTemp;
        listDataClientDetails = listDataClientDetailsTemp;

        expListView.setAdapter(listAdapter2);

    }

    /**
     * Entry point for another class that has just deleted a client. It shows the success toast and
     * binds the lists it is given.
     */
    public void RebindList(List<ClientType> listDataClientType, HashMap<String, List<ClientDetails>> listDataClientDetails) {

        Toast.makeText(getBaseContext(), "Client has been deleted successfully.", Toast.LENGTH_SHORT).show();

        listAdapter2 = new ExpandableListAdapter2(this, listDataClientType,
                listDataClientDetails);

        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        this.listDataClientType = (ArrayList<ClientType>) listDataClientType;
        this.listDataClientDetails = listDataClientDetails;
        expListView.setAdapter(listAdapter2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{



            // Gathers the IDs of every client now listed so the reload keeps the same set of
            // clients and shows any changes saved while the editor was open.
            ArrayList<Integer> arrGuestIDs = new ArrayList<Integer>();

            for(ClientType s: listDataClientType){
                for (ClientDetails sCID : listDataClientDetails.get(String.valueOf(s.iClientTypeID))) {
                    arrGuestIDs.add(sCID.iClientID);
                }
            }

            // The reload is skipped when nothing is listed, so no query with an empty IN list is
            // run from here.
            if(arrGuestIDs.size() > 0)
                RebindClientList(arrGuestIDs);

            // Shows a toast for the result code of an "SMS_SENT" broadcast; codes not listed are
            // ignored.
            smsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), "SMS has been sent", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(getBaseContext(), "Generic Failure", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(getBaseContext(), "No Service", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(getBaseContext(), "Radio Off", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            // Shows a toast when an "SMS_DELIVERED" broadcast reports success or cancellation.
            smsDeliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), "SMS Delivered",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            // ---registers our receiver when the SMS is sent and when the SMS is delivered---
            registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
            registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));

            // ---for register for intent and receiving network status info---

            registerReceiver(mNetworkStateIntentReceiver,
                    mNetworkStateChangedFilter);
            // After this register, unregister and register sequence the network receiver is
            // registered once, and onPause unregisters it.
            unregisterReceiver(mNetworkStateIntentReceiver);
            registerReceiver(mNetworkStateIntentReceiver,
                    mNetworkStateChangedFilter);
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver registered in onResume is unregistered here, so the two methods must stay
        // paired; unregistering a receiver that was never registered throws.
        unregisterReceiver(smsSentReceiver);
        unregisterReceiver(smsDeliveredReceiver);
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    /**
     * Shared with the date and time listeners below; onCreateDialog resets them to the current
     * time each time a dialog is built.
     */
    private int year, mins;
    private int month;
    private int day;
    private int hour;

    @Override
    protected Dialog onCreateDialog(int id) {
        try{
            // Both pickers start at the current date and time; the time picker uses 24-hour
            // format.
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            mins = c.get(Calendar.MINUTE);
            switch (id) {
                case DATE_DIALOG_ID4:
                    return new DatePickerDialog(this, datePickerListener4, year, month, day);
                case TIME_DIALOG_ID4:
                    boolean is24HourFormat = true;
                    TimePickerDialog tp = new TimePickerDialog(this, timePickerListener4, hour, mins, is24HourFormat);
                    return tp;
            }
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
        return null;
    }

    /**
     * Dialog IDs passed to showDialog; onCreateDialog switches on them, and any other ID returns
     * null.
     */
    static final int DATE_DIALOG_ID4 = 1005;
    static final int TIME_DIALOG_ID4 = 1006;
    private DatePickerDialog.OnDateSetListener datePickerListener4 = new DatePickerDialog.OnDateSetListener() {
        // when a date is picked, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            try {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                // Writes month-day-year with a trailing space; Calendar months start at zero, so
                // month index 4 is written as 5. The time picker opens next.
                BootstrapEditText txtdate = (BootstrapEditText) dData.findViewById(R.id.txtappdate);
                txtdate.setText((month + 1) + "-" + (day) + "-" + (year) + " ");
                showDialog(TIME_DIALOG_ID4);
            } catch (Exception ex) {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int selectedHour,
                              int selectedMinute) {
            try {
                BootstrapEditText txtdate = (BootstrapEditText) dData.findViewById(R.id.txtappdate);
                // Keeps the text before the first space (the date) and appends hour and minute
                // without zero padding; e.g. hour 9 and minute 5 give "9:5".
                String[] strDate = txtdate.getText().toString().split(" ");
                String strOnlyDate = strDate[0];
                txtdate.setText(strOnlyDate + " " + selectedHour + ":" + selectedMinute);

            } catch (Exception ex) {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Called by the list adapter for a row: stores the views the menu handler will read, then
     * registers and opens the context menu on the first view.
     */
    @Override
    public void ShowActionMenu(View vFromAdapter, View vRowViewFromAdapter) {
        this.vwFromAdapter = vFromAdapter;
        this.vwRowViewFromAdapter = vRowViewFromAdapter;

        registerForContextMenu(vFromAdapter);
        openContextMenu(vFromAdapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clientaction, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {

            // The adapter puts the row's client on the view as its tag; every action below reads
            // client data from it.
            oClientApptAddrMode = (ClientApptAddrMode) this.vwFromAdapter.getTag();

            // Actions are matched by menu item title, so the titles in the clientaction menu must
            // stay exactly the same as these strings.
            if (item.getTitle().equals("View")) {

                Intent intent = new Intent(clientlist.this, newclientactivity.class);
                intent.putExtra("Mode", "ViewClient");
                intent.putExtra("ClientApptAddrMode", oClientApptAddrMode);
                startActivity(intent);
            } else if (item.getTitle().equals("Edit")) {

                Intent intent = new Intent(clientlist.this, newclientactivity.class);
                intent.putExtra("Mode", "EditClient");
                intent.putExtra("ClientApptAddrMode", oClientApptAddrMode);
                startActivity(intent);

            } else if (item.getTitle().equals("Delete")) {

                new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle("Confirm Delete")
                        .setMessage("Are you sure you want to delete this client?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deletes the client's photo only if its stored path equals the
                                // path of a file in the ClientImages folder on external storage;
                                // mkdirs makes sure the folder exists before it is listed.
                                String path = Environment.getExternalStorageDirectory().toString();
                                File file = new File(path + "/ClientImages");
                                file.mkdirs();
                                File[] listFile = file.listFiles();

                                if(oClientApptAddrMode.oClientDetails.strPhoto != null && listFile != null) {
                                for (int i = 0; i < listFile.length; i++) {
                                    if(oClientApptAddrMode.oClientDetails.strPhoto.equals(listFile[i].getPath())){
                                        if(listFile[i].exists())
                                            listFile[i].delete();
                                        break;
                                    }
                                }
                                }

                                // Client, address and appointment rows are soft-deleted and marked
                                // as saved offline, scoped to this account; favourites are removed
                                // outright.
                                db.execSQL("Update Client Set IsDeleted = 1 , IsSavedOffline = 1 where ClientID = " + oClientApptAddrMode.oClientDetails.iClientID + " and AccountID = " + iUserID);
                                db.execSQL("Update AddressList Set IsDeleted = 1 , IsSavedOffline = 1 where ClientID = " + oClientApptAddrMode.oClientDetails.iClientID + " and AccountID = " + iUserID);
                                db.execSQL("Update AppointmentsList Set IsDeleted = 1 , IsSavedOffline = 1 where ClientID = " + oClientApptAddrMode.oClientDetails.iClientID + " and AccountID = " + iUserID);
                                db.execSQL("Delete from ClientFavourites where ClientID = " + oClientApptAddrMode.oClientDetails.iClientID);

                                // Rebuilds the ID list without the deleted client, so the reload
                                // drops it even before the IsDeleted filter does.
                                ArrayList<Integer> arrGuestIDs = new ArrayList<Integer>();

                                for(ClientType s: listDataClientType){
                                    for (ClientDetails sCID : listDataClientDetails.get(String.valueOf(s.iClientTypeID))) {
                                        if(oClientApptAddrMode.oClientDetails.iClientID != sCID.iClientID)
                                        arrGuestIDs.add(sCID.iClientID);
                                    }
                                }
                                RebindClientList(arrGuestIDs);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();

            } else if (item.getTitle().equals("Set as favourite")) {

                // Inserts a favourite only when no row for this client ID exists, then turns the
                // row's star button yellow.
                Cursor selectedFavUsers = db.rawQuery("Select ClientID from ClientFavourites where ClientID = " + oClientApptAddrMode.oClientDetails.iClientID, null);
                if (selectedFavUsers.getCount() == 0) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("ClientID", oClientApptAddrMode.oClientDetails.iClientID);
                    cValues.put("AccountID", iUserID);
                    db.insert("ClientFavourites", null, cValues);

                    Button btnSetFavourite = (Button) vwRowViewFromAdapter.findViewById(R.id.btnFavourite);
                    btnSetFavourite.setBackgroundResource(R.drawable.yellstar);

                    Toast.makeText(getBaseContext(), "Client " + oClientApptAddrMode.oClientDetails.strFirstName + " " + oClientApptAddrMode.oClientDetails.strLastName + " is entered in the Favourites list.", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getBaseContext(), "Client already exists in the Favourites list", Toast.LENGTH_SHORT).show();
                }
                selectedFavUsers.close();

            } else if (item.getTitle().equals("Call")) {
                // A null or empty phone shows a prompt instead of opening the dialer.
                if (oClientApptAddrMode.oClientDetails.iPhone == null || String.valueOf(oClientApptAddrMode.oClientDetails.iPhone).isEmpty()) {
                    Toast.makeText(getBaseContext(), "Please enter a Phone number for the client.", Toast.LENGTH_SHORT).show();
                    return super.onContextItemSelected(item);
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + oClientApptAddrMode.oClientDetails.iPhone));
                    startActivity(callIntent);
                }
            } else if (item.getTitle().equals("Social")) {
                // Shares plain text "Dear First Last", trimmed so a missing last name leaves no
                // trailing space.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "");
                share.putExtra(Intent.EXTRA_TEXT, "Dear " + (oClientApptAddrMode.oClientDetails.strFirstName + " " + oClientApptAddrMode.oClientDetails.strLastName).trim());

                startActivity(Intent.createChooser(share, "Share via"));
            } else if (item.getTitle().equals("Email")) {
                // Only a non-empty saved address opens the email chooser with that recipient and
                // the same greeting.
                if (oClientApptAddrMode.oClientDetails.strEmail.length() > 0) {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    String[] recipients = {oClientApptAddrMode.oClientDetails.strEmail};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear " + (oClientApptAddrMode.oClientDetails.strFirstName + " " + oClientApptAddrMode.oClientDetails.strLastName).trim());

                    // The message/rfc822 type limits the chooser to apps that handle email.
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, "Select Email Client"));
                } else {
                    Toast.makeText(getBaseContext(), "Email not saved for this client.", Toast.LENGTH_SHORT).show();
                }
            } else if (item.getTitle().equals("SMS")) {
                if (oClientApptAddrMode.oClientDetails.iPhone == null || String.valueOf(oClientApptAddrMode.oClientDetails.iPhone).isEmpty()) {
                    Toast.makeText(getBaseContext(), "Please enter a Phone number for the client.", Toast.LENGTH_SHORT).show();
                    return super.onContextItemSelected(item);
                } else {

                    // The dialog is built again for each SMS action and stored in dData, which
                    // both button handlers use.
                    dData = new Dialog(oContext);
                    dData.setContentView(R.layout.smstext);
                    dData.setTitle("Send SMS");

                    final BootstrapEditText txtSendSMS = (BootstrapEditText) dData.findViewById(R.id.txtsms);
                    final String strPhone = String.valueOf(oClientApptAddrMode.oClientDetails.iPhone);
                    BootstrapButton btnSMS = (BootstrapButton) dData.findViewById(R.id.btnSendsms);

                    btnSMS.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            BootstrapEditText txtSendSMS = (BootstrapEditText) dData.findViewById(R.id.txtsms);

                            // Blank or whitespace-only text is not sent; the dialog stays open
                            // with a prompt.
                            if (txtSendSMS.getText().toString().trim().length() == 0) {
                                Toast.makeText(getBaseContext(), "Enter Text.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Hands the text to an SMS app through an smsto: URI with the
                                // sms_body extra; the dialog closes even when no app can handle
                                // the intent.
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.setType("text/plain");
                                sendIntent.setData(Uri.parse("smsto:" + oClientApptAddrMode.oClientDetails.iPhone));
                                sendIntent.putExtra("sms_body", txtSendSMS.getText().toString());
                                if (sendIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(sendIntent);
                                }
                                dData.dismiss();
                            }
                        }
                    });

                    BootstrapButton dialogButton = (BootstrapButton) dData.findViewById(R.id.btnCancel);
                    // if button is clicked, clear the text and close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtSendSMS.setText("");
                            dData.dismiss();
                        }
                    });

                    dData.show();
                }
            }
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
        // Every path ends by returning the superclass result, after logging any exception raised
        // by an action.
        return super.onContextItemSelected(item);

    }

    @Override
    public void SaveArchiveAction(Archive oArchive) {
        // Writes one Archive row; the timestamp is stored as text via toString.
        ContentValues cValues = new ContentValues();
        cValues.put("iUserID", oArchive.iUserID);
        cValues.put("strArchiveAction", oArchive.strArchiveAction);
        cValues.put("strArchiveData", oArchive.strArchiveData);
        cValues.put("dEditedOn", oArchive.dEditedOn.toString());
        cValues.put("strDeviceDetails", oArchive.strDeviceDetails);
        cValues.put("strPlaystore", oArchive.strPlaystore);

        db.insert("Archive", null, cValues);
    }

    @Override
    public void SaveErrorLog(AppErrorLog oAppErrorLog) {
        // Writes one AppErrorLog row through the static connection, so it only works while that
        // connection is open.
        ContentValues cValues = new ContentValues();
        cValues.put("iUserID", oAppErrorLog.iUserID);
        cValues.put("strMessage", oAppErrorLog.strMessage);
        cValues.put("strException", oAppErrorLog.strException);
        cValues.put("dEditedOn", oAppErrorLog.dEditedOn.toString());
        cValues.put("strDeviceDetails", oAppErrorLog.strDeviceDetails);
        cValues.put("strPlaystore", oAppErrorLog.strPlaystore);

        db.insert("AppErrorLog", null, cValues);
    }

    @Override
    public void CreateDatabaseConnection() {
        // Opens or creates the app's private database and stores it in the static field that all
        // queries here use.
        db = openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
    }

    @Override
    public void CloseDatabaseConnection() {
        db.close();
    }

    @Override
    public String GetDeviceDetails() {
        // Device string made of a fixed prefix, the SDK level, the device name and the model.
        return "6.4 - " + Build.VERSION.SDK + " - " + Build.DEVICE + " - " + Build.MODEL;
    }

    @Override
    public AppErrorLog BuildAppErrorlog(Exception ex) {

        // Stamps the log with the local time as yyyy/MM/dd HH:mm:ss; String.valueOf turns a null
        // exception message into the text "null".
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = sdfDate.format(c.getTime());

        return new AppErrorLog(0, iUserID, String.valueOf(ex.getMessage()), Log.getStackTraceString(ex), strDate, "Appointment Manager", GetDeviceDetails(), strPlayStore);
    }

    @Override
    public Archive BuildArchive(String strArchiveAction, String strArchiveData)
    {

        // Uses the same timestamp format and device details as the error log, so both tables
        // match.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = sdfDate.format(c.getTime());

        return new Archive(0, iUserID, strArchiveAction, strArchiveData, strDate, "Appointment Manager", GetDeviceDetails(), strPlayStore);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the static connection when this activity is destroyed.
        CloseDatabaseConnection();
    }

    @Override
    public void applyFontRecursively(final ViewGroup view, final Typeface font) {
        try{
            String strFontSizeOptions = "";

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            double wi = metrics.widthPixels / metrics.xdpi;
            double hi = metrics.heightPixels / metrics.ydpi;
            double x = Math.pow(wi, 2);
            double y = Math.pow(hi, 2);
            double screenInches = Math.sqrt(x + y);

            // Classes the screen by diagonal inches; e.g. 5.0 inches gives MDPI and a default size
            // of 12, 6.0 gives HDPI and 14, and anything over 14 inches matches no branch and
            // keeps the default of 14.
            if (screenInches <= 4.0) {
                strFontSizeOptions = "LDPI";

            } else if (screenInches > 4.0 && screenInches <= 5.0) {
                strFontSizeOptions = "MDPI";

            } else if (screenInches > 5.0 && screenInches <= 7.0) {
                strFontSizeOptions = "HDPI";

            } else if (screenInches > 7.0 && screenInches <= 9.0) {
                strFontSizeOptions = "XHDPI";

            } else if (screenInches > 9.0 && screenInches <= 14.0) {
                strFontSizeOptions = "XXHDPI";
            }

            // default text size for the screen class, used when no size is saved
            String strDefaultFontSize = "14";
            if (strFontSizeOptions.equals("LDPI") || strFontSizeOptions.equals("MDPI")) {
                strDefaultFontSize = "12";
            } else if (strFontSizeOptions.equals("XHDPI")) {
                strDefaultFontSize = "20";
            } else if (strFontSizeOptions.equals("XXHDPI")) {
                strDefaultFontSize = "22";
            }

            // The stored FontSize overrides the default, and a stored 1 means use the default; a
            // non-numeric value throws, which the catch logs, and then no view is changed.
            Integer iFSize = Integer.valueOf(SPInApp.getString("FontSize", strDefaultFontSize));
            if (iFSize == 1) {
                iFSize = Integer.valueOf(strDefaultFontSize);
            }

            // Nested groups are handled by recursion; leaf widgets are only updated when their
            // class is exactly one of those listed.
            for (int i = 0; i < view.getChildCount(); i++) {
                View child = view.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyFontRecursively((ViewGroup) child, font);
                } else if (child != null) {
                    // Matches exact classes only, so subclasses of these widgets are left
                    // unchanged.
                    if (child.getClass() == TextView.class) {
                        ((TextView) child).setTypeface(font);
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    } else if (child.getClass() == Button.class) {
                        ((Button) child).setTypeface(font);
                        ((Button) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    } else if (child.getClass() == EditText.class) {
                        ((EditText) child).setTypeface(font);
                        ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    } else if (child.getClass() == BootstrapEditText.class) {
                        ((BootstrapEditText) child).setTypeface(font);
                        ((BootstrapEditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    } else if (child.getClass() == BootstrapButton.class) {
                        ((BootstrapButton) child).setTypeface(font);
                        ((BootstrapButton) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    } else if (child.getClass() == Button.class) {
                        ((BootstrapButton) child).setTypeface(font);
                        ((BootstrapButton) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFSize);
                    }
                }
            }
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean CheckInternetConnection() {
        // Returns false without checking the network; the ad receiver reads connectivity
        // broadcasts instead.
        return false;
    }

    @Override
    public void HideProgessBar() {
    }

    @Override
    public void ShowProgressBar(Context context) {
    }
}
