/*
 * Home screen fragment that lists today's non-deleted appointments for the locally stored user,
 * reading a private SQLite database that it opens in onCreateView and closes in onDestroy.
 * onCreateView reads preferences (user id, store, ad removal, font), records a home-page row in
 * the Archive table and fills the list. It wires the floating button to group today's appointments
 * by priority and open the list screen, and applies the chosen font through the view tree.
 * onResume repeats the ad, list and font steps and registers a connectivity receiver that onPause
 * unregisters. Exceptions caught in these paths become AppErrorLog rows written through the same
 * database handle.
 */
package com.mivetor.appointmentmanager.Main;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetor.appointmentmanager.Common.AppointmentCustomView;
import com.mivetor.appointmentmanager.Enums.ArchiveAction;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Interfaces.IHomeFragment;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HomeFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HomeFragment extends Fragment implements IHomeFragment, ICommonGeneric {

    private Button fab;
    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed forwards
     * only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The receiver overwrites these three on every connectivity broadcast; only mAvailable is read
     * afterwards, to choose whether the banner shows.
     */
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    private static final String LOGTAG = "NetworkListenerActivity";
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private ListView lstTodayClientAppts;
    private ArrayAdapter<String> listClientApptsAdapter;
    /**
     * Maps each priority value to today's appointments with that priority; rebuilt on every
     * prepareClientAppts call and sent to the list screen.
     */
    HashMap<String, List<ClientAppt>> listDataApptDetails;
    /**
     * The keys of listDataApptDetails, in the order the distinct-priority query returned them.
     */
    ArrayList<String> listDataPriority;
    View oMainView;
    /**
     * Replaced on each FillTodayAppointments call; an entry is null when that row's ApptDate text
     * fails to parse, because the add runs after the catch.
     */
    List<ClientAppt> listTodayClientAppts;
    private Intent oIntent;
    private String strNotificationCallingMode = "";
    /**
     * Assigned in onCreateView; onResume, RemoveAds, applyFontRecursively and the receiver all
     * read it, so they depend on onCreateView having reached that assignment.
     */
    SharedPreferences SPInApp;
    private AdView adView;
    /**
     * "1" hides the banner; "0", also the default, lets it show. Each check re-reads it from
     * "InAppRemovedAds" instead of trusting this cached copy.
     */
    private String strRemoveAds = "0";
    /**
     * Banner container, set to GONE when no network is available or ads are removed.
     */
    private RelativeLayout reAdview;
    private String mParam1;
    private String mParam2;
    private Context oContext;
    /**
     * This HomeFragment's own handle: CreateDatabaseConnection opens it and onDestroy closes it.
     */
    public SQLiteDatabase db;
    /**
     * Read from "LocalUserID" with 0 as the default; it filters every appointment query by
     * AccountID and is stamped into each log row.
     */
    int iUserID = 0;

    /**
     * Store name from "Store", defaulting to "Google Play", copied into each log and archive row.
     */
    String strPlayStore = "";

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        // The arguments bundle is kept by the framework, so onCreate can read both values again
        // after the fragment is recreated.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View oMainScreenView = inflater.inflate(R.layout.fragment_home, container, false);

        // An exception anywhere in set-up is logged and the inflated view is still returned, with
        // whatever steps ran before the failure.
        try {
            oMainView=oMainScreenView;
            oContext = HomeFragment.this.getActivity();

            // Must run first: the archive row, today's list and every error log in the steps below
            // go through db.
            CreateDatabaseConnection();


            SharedPreferences.Editor oSPEditorInApp;



            SPInApp= PreferenceManager.getDefaultSharedPreferences(oContext);
            oSPEditorInApp=SPInApp.edit();
            // "AppStarted" is reset to "0" each time this view is built; commit writes
            // synchronously before the reads below.
            oSPEditorInApp.putString("AppStarted", "0");
            oSPEditorInApp.commit();
            // Read before BuildArchive, because both the user id and the store name are copied
            // into the archive row.
            iUserID=SPInApp.getInt("LocalUserID",0);
            strPlayStore=SPInApp.getString("Store","Google Play");

            strRemoveAds = SPInApp.getString("InAppRemovedAds","0");


            SaveArchiveAction(BuildArchive(ArchiveAction.AppHomePageOpened.toString(),"HomePage Opened"));


            // When ads are already removed adView stays null, and every later use checks for null
            // before touching it.
            if(strRemoveAds.equals("0")) {
                adView = (AdView) oMainScreenView.findViewById(R.id.bannerAdView);
            }



            reAdview = (RelativeLayout) oMainScreenView.findViewById(R.id.reAdview);


            // Must come after oMainView is set, since the list view is found through it.
            FillTodayAppointments();


            fab =  oMainScreenView.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        // Click-time failures, such as a database error, are logged rather than
                        // propagated.
                        prepareClientAppts();
                    }
                    catch (Exception ex)
                    {
                        AppErrorLog oAppErrorlog=BuildAppErrorlog(ex);
                        SaveErrorLog(oAppErrorlog);
                    }
                }
            });


            // Only the filter and receiver are built here; registration happens in onResume and
            // removal in onPause.
            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);


            // Shows or hides the ad banner as connectivity changes
            mNetworkStateIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        mTypeName = info.getTypeName();
                        mSubtypeName = info.getSubtypeName();
                        mAvailable = info.isAvailable();


                        if (mAvailable) {

                            // Re-read on each broadcast, so a change to the flag since start-up
                            // decides the banner on the next connectivity event.
                            strRemoveAds = SPInApp.getString("InAppRemovedAds","0");

                            if(strRemoveAds.equals("0")) {
                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();
                                // adView is null when ads were removed at start-up; then only the
                                // container visibility changes.
                                if(adView !=null) {
                                    adView.loadAd(adRequest);
                                }
                                reAdview.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                if(adView !=null) {
                                    adView.destroy();
                                }
                                reAdview.setVisibility(View.GONE);
                            }
                        } else {

                            // With no available network the banner is hidden whatever the ad
                            // setting.
                            reAdview.setVisibility(View.GONE);

                        }
                    }
                }
            };



            // FontType "1" to "4" picks an asset file; any other value keeps the lucida default
            // set just below.
            String strFontType = SPInApp.getString("FontType","1");

            String strFontFileName="fonts/lucida.ttf";

            if(strFontType.equals("1"))
            {
                strFontFileName="fonts/lucida.ttf";
            }
            else if(strFontType.equals("2"))
            {
                strFontFileName="fonts/timesroman.ttf";
            }
            else if(strFontType.equals("3"))
            {
                strFontFileName="fonts/arial.ttf";
            }
            else if(strFontType.equals("4"))
            {
                strFontFileName="fonts/mono.ttf";
            }



            Typeface oTypeface=Typeface.createFromAsset(getActivity().getAssets(), strFontFileName);
            // In onCreateView the inflated view is not yet attached, so this reaches only the
            // fragment's own top view; in onResume the view is attached and this is the window's
            // top view, so the walk can cover views outside the fragment.
            ViewGroup oRoot = ((ViewGroup) oMainView.findViewById(R.id.frMain).getRootView());
            applyFontRecursively(oRoot, oTypeface);
        }
        catch (Exception ex)
        {
            AppErrorLog oAppErrorlog=BuildAppErrorlog(ex);
            SaveErrorLog(oAppErrorlog);
        }

        return oMainScreenView;
    }

    @Override
    public void SaveArchiveAction(Archive oArchive) {
        // Copies the Archive fields into one row of the Archive table, storing dEditedOn as text.
        ContentValues values = new ContentValues();
        values.put("iUserID", oArchive.iUserID);
        values.put("strArchiveAction", oArchive.strArchiveAction);
        values.put("strArchiveData", oArchive.strArchiveData);
        values.put("dEditedOn", oArchive.dEditedOn.toString());
        values.put("strDeviceDetails", oArchive.strDeviceDetails);
        values.put("strPlaystore", oArchive.strPlaystore);
        db.insert("Archive", null, values);

    }

    @Override
    public void SaveErrorLog(AppErrorLog oAppErrorLog) {
        // A failed insert returns -1 instead of throwing, so logging from inside a catch block
        // does not raise a second exception from the insert itself.
        ContentValues values = new ContentValues();
        values.put("iUserID", oAppErrorLog.iUserID);
        values.put("strMessage", oAppErrorLog.strMessage);
        values.put("strException", oAppErrorLog.strException);
        values.put("dEditedOn", oAppErrorLog.dEditedOn.toString());
        values.put("strDeviceDetails", oAppErrorLog.strDeviceDetails);
        values.put("strPlaystore", oAppErrorLog.strPlaystore);
        db.insert("AppErrorLog", null, values);



    }

    @Override
    public void CreateDatabaseConnection() {
        // The "AppointmentManager" database is created on first use and reopened afterwards. A
        // rebuilt view keeps the handle already open.
        if (db == null) {
            db = getActivity().openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
        }
    }

    @Override
    public void CloseDatabaseConnection() {
        // close leaves the field non-null, so a later CreateDatabaseConnection on this same
        // instance would not reopen it.
        db.close();
    }


    @Override
    public void applyFontRecursively(ViewGroup viewTree, Typeface font) {
        try {
            // Default font size follows the physical screen diagonal in inches
            String density = "";
            // Example: 1080x1920 px at 420 dpi on both axes gives 2.57 and 4.57 inches, a diagonal
            // of about 5.24, which maps to "HDPI" and a default of 14 sp. Above 14 inches density
            // stays empty and the size stays 14.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            if (screenInches <= 4) {
                density = "LDPI";
            } else if (screenInches > 4 && screenInches <= 5) {
                density = "MDPI";
            } else if (screenInches > 5 && screenInches <= 7) {
                density = "HDPI";
            } else if (screenInches > 7 && screenInches <= 9) {
                density = "XHDPI";
            } else if (screenInches > 9 && screenInches <= 14) {
                density = "XXHDPI";
            }


            String strFontSize = "14";
            if (density == "LDPI" || density == "MDPI") {
                strFontSize = "12";
            } else if (density == "HDPI") {
                strFontSize = "14";
            } else if (density == "XHDPI") {
                strFontSize = "20";
            } else if (density == "XXHDPI") {
                strFontSize = "22";
            }


            // A stored FontSize overrides the computed default, and a stored value of 1 means use
            // the default. Text that is not a number throws NumberFormatException, which is caught
            // and logged below.
            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", strFontSize));
            if (iFontSize == 1) {
                iFontSize = Integer.valueOf(strFontSize);
            }

            // The header is set 4 sp larger than the other text. Each recursive call measures the
            // screen and sets the header again.
            final TextView header =  (TextView) oMainView.findViewById(R.id.txtQuoteLabel);
            header.setTypeface(font);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize+4);

            for (int i = 0; i < viewTree.getChildCount(); i++) {
                View child = viewTree.getChildAt(i);
                if (child instanceof ViewGroup)
                    applyFontRecursively((ViewGroup) child, font);
                else if (child !=null) {


                    // getClass() == matches the exact runtime class only, so subclasses of these
                    // widgets keep their font and size.
                    if (child.getClass() == TextView.class) {
                        ((TextView) child).setTypeface(font);
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == Button.class) {
                        ((Button) child).setTypeface(font);
                        ((Button) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == EditText.class) {
                        ((EditText) child).setTypeface(font);
                        ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == BootstrapEditText.class) {
                        ((BootstrapEditText) child).setTypeface(font);
                        ((BootstrapEditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == BootstrapButton.class) {
                        ((BootstrapButton) child).setTypeface(font);
                        ((BootstrapButton) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    }
                }

            }

        }   catch (Exception ex)
        {
            AppErrorLog oAppErrorlog=BuildAppErrorlog(ex);
            SaveErrorLog(oAppErrorlog);
        }
    }

    @Override
    public String GetDeviceDetails() {
        // Joins a literal prefix, the SDK level, the device name and the model with " - ".
        return  "6.4 - " + Build.VERSION.SDK + " - " + Build.DEVICE + " - " + Build.MODEL;
    }

    @Override
    public AppErrorLog BuildAppErrorlog(Exception ex) {

        // Local time in "yyyy/MM/dd HH:mm:ss", the same stamp format BuildArchive uses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String formattedDate= dateFormat.format(cal.getTime());

        // String.valueOf turns a null exception message into the text "null"; the full stack trace
        // is kept separately.
        AppErrorLog oAppErrorLog=new AppErrorLog(0,iUserID,String.valueOf(ex.getMessage()),Log.getStackTraceString(ex),formattedDate,"Appointment Manager",GetDeviceDetails(),strPlayStore);

        return  oAppErrorLog;
    }

    @Override
    public Archive BuildArchive(String strArchiveAction, String strArchiveData) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String formattedDate= dateFormat.format(cal.getTime());

        Archive oArchive=new Archive(0,iUserID,strArchiveAction,strArchiveData,formattedDate,"Appointment Manager",GetDeviceDetails(),strPlayStore);

        return  oArchive;
    }

    @Override
    public void FillTodayAppointments() {

        // formatter parses stored ApptDate text of the form "yyyy-MM-dd HH:mm", and dayFormatter
        // yields today's day in the "yyyy-MM-dd" form that SQLite's date() returns.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        String strToday = dayFormatter.format(date);


        listTodayClientAppts =
                new ArrayList<ClientAppt>();

        // Keeps rows whose IsDeleted is null or anything but 1, whose AccountID is the current
        // user and whose ApptDate falls on today's calendar day, oldest time first.
        String selectClientApptQuery = "Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and date(ApptDate)  ='" + strToday + "' order by ApptDate";
        Cursor cursor = db.rawQuery(selectClientApptQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {

                ClientAppt oClientAppt = null;
                try {
                    oClientAppt = new ClientAppt(cursor.getInt(cursor.getColumnIndex("AppointmentID")), cursor.getInt(cursor.getColumnIndex("ClientID")), formatter.parse(cursor.getString(cursor.getColumnIndex("ApptDate"))), cursor.getString(cursor.getColumnIndex("Notes")), cursor.getString(cursor.getColumnIndex("Priority")), cursor.getInt(cursor.getColumnIndex("AccountID")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                listTodayClientAppts.add(oClientAppt);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The adapter is replaced even with no appointments today, so deleted ones leave the list.
        if (listTodayClientAppts != null) {

            // Called from onCreateView and onResume on the UI thread, where runOnUiThread runs the
            // block at once.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lstTodayClientAppts = (ListView) oMainView.findViewById(R.id.lstTodayClientAppts);


                    AppointmentCustomView adapter = new AppointmentCustomView(oContext, R.layout.appointmentfirstitem, listTodayClientAppts);
                    lstTodayClientAppts.setAdapter(adapter);

                }
            });
        }
    }

    @Override
    public void HideProgessBar() {

    }

    @Override
    public void ShowProgressBar(Context oContext) {

    }

    @Override
    public boolean CheckInternetConnection() {
        return false;
    }


    @Override
    public void prepareClientAppts() {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        String strToday = dayFormatter.format(date);


        // Both collections are rebuilt on every click, so results from an earlier tap are dropped.
        listDataPriority = new ArrayList<String>();
        listDataApptDetails = new HashMap<String, List<ClientAppt>>();


        // Returns one row per priority value among today's non-deleted appointments for this user.
        String selectQuery = "Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and date(ApptDate)  ='" + strToday + "' order by ApptDate";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                listDataPriority.add(cursor.getString(cursor.getColumnIndex("Priority")));
            } while (cursor.moveToNext());
        }
        cursor.close();

        for (String item : listDataPriority) {

            List<ClientAppt> listClientAppts =
                    new ArrayList<ClientAppt>();

            String selectClientApptQuery = "Select * from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and date(ApptDate)  ='" + strToday + "' and Priority=? order by ApptDate";
            // The priority is bound as a parameter. For example, today's rows with priorities
            // High, Low and High give two queries: High returns two appointments and Low returns
            // one.
            Cursor priorityCursor = db.rawQuery(selectClientApptQuery, new String[]{String.valueOf(item)});
            if (priorityCursor != null && priorityCursor.moveToFirst()) {
                do {

                    ClientAppt oClientAppt = null;
                    try {
                        oClientAppt = new ClientAppt(priorityCursor.getInt(priorityCursor.getColumnIndex("AppointmentID")), priorityCursor.getInt(priorityCursor.getColumnIndex("ClientID")), formatter.parse(priorityCursor.getString(priorityCursor.getColumnIndex("ApptDate"))), priorityCursor.getString(priorityCursor.getColumnIndex("Notes")), priorityCursor.getString(priorityCursor.getColumnIndex("Priority")), priorityCursor.getInt(priorityCursor.getColumnIndex("AccountID")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    listClientAppts.add(oClientAppt);
                } while (priorityCursor.moveToNext());
            }
            priorityCursor.close();


            // Keys cannot repeat because they come from the DISTINCT query, so no list is
            // overwritten.
            listDataApptDetails.put(item, listClientAppts);

        }


        // The list screen receives the priority headers, the appointments and the mode.
        if (listDataApptDetails.size() > 0) {


            Intent intent = new Intent(oContext, appointmenttlist.class);
            intent.putExtra("HeaderData", listDataPriority);
            // The HashMap travels as a Serializable extra, so ClientAppt must stay serializable
            // for the intent to be delivered.
            intent.putExtra("ChildDataData", listDataApptDetails);
            intent.putExtra("Mode", "ApptList");
            startActivity(intent);

        } else {
            Toast.makeText(oContext, "No Appointments found.", Toast.LENGTH_SHORT).show();
        }

    }



    @Override
    public byte[] toByteArray(InputStream input) throws IOException {
        // Copies the stream in 4096-byte chunks until read returns -1. Only the output buffer is
        // closed; the caller keeps ownership of input.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        } finally {
            output.close();
        }
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes this fragment's handle opened in onCreateView.
        CloseDatabaseConnection();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses SPInApp, oMainView and the receiver built in onCreateView; any exception here is
        // logged and its message shown as a long toast.
        try {

            String strFontType = SPInApp.getString("FontType", "1");

            String strFontFileName="fonts/lucida.ttf";

            if(strFontType.equals("1"))
            {
                strFontFileName="fonts/lucida.ttf";
            }
            else if(strFontType.equals("2"))
            {
                strFontFileName="fonts/timesroman.ttf";
            }
            else if(strFontType.equals("3"))
            {
                strFontFileName="fonts/arial.ttf";
            }
            else if(strFontType.equals("4"))
            {
                strFontFileName="fonts/mono.ttf";
            }


            // Re-reads the ad flag so a value changed while the fragment was paused hides the
            // banner on return.
            RemoveAds();
            // Reloads today's list so appointments added or deleted on other screens show on
            // return.
            FillTodayAppointments();
            Typeface oTypeface = Typeface.createFromAsset(getActivity().getAssets(), strFontFileName);
            ViewGroup oRoot = ((ViewGroup) oMainView.findViewById(R.id.frMain).getRootView());
            applyFontRecursively(oRoot, oTypeface);

            // These three calls leave the receiver registered once, which is what the single
            // unregister in onPause removes.
            HomeFragment.this.oContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
            HomeFragment.this.oContext.unregisterReceiver(mNetworkStateIntentReceiver);
            HomeFragment.this.oContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);


            SPInApp.getString("BackupData","0");

        }
        catch (Exception ex)
        {
            AppErrorLog oAppErrorlog=BuildAppErrorlog(ex);
            SaveErrorLog(oAppErrorlog);
            Toast.makeText(oContext, ex.getMessage(), Toast.LENGTH_LONG).show();
        }



    }

    @Override
    public void onPause() {
        super.onPause();


        // Removes the registration that onResume made.
        HomeFragment.this.oContext.unregisterReceiver(mNetworkStateIntentReceiver);
    }

    @Override
    public void RemoveAds() {
        // Acts only when the flag is "1". Otherwise it leaves the banner alone, and the
        // connectivity receiver decides whether it shows.
        strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");
        if (strRemoveAds.equals("1")) {

            if(adView!=null) {
                adView.destroy();
            }
            if(reAdview !=null) {
                reAdview.setVisibility(View.GONE);
            }

        }


    }


    /**
     * The host activity implements this; onButtonPressed passes its Uri through while attached.
     */
    public static interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

    }
}
