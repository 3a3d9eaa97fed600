/*
 * Creates, edits or displays one client record, with its address and photo, in the app's local
 * SQLite database, on a screen of two swipeable tabs. onCreate copies the intent's mode and client
 * objects into static fields and opens the shared database. The pager's two static fragments
 * publish their root views into static fields as well, which is how the activity's static helpers,
 * the save code and the date pickers reach the same widgets. A save may first geocode the typed
 * address over HTTP to fill latlngCurrentAddress. A worker thread then writes the Client and
 * AddressList rows and the photo file, while the UI thread logs an Archive row and shows an
 * interstitial ad, whose close (or absence) leads to prepareClientListData opening the client list
 * screen. Many caught failures go to the AppErrorLog table through SaveErrorLog, which, like the
 * rest of the data code, needs db to have been opened by onCreate.
 */
package com.mivetor.appointmentmanager.Main;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.jaredrummler.materialspinner.MaterialSpinnerAdapter;
import com.mivetor.appointmentmanager.Common.MyCustomAdapterNew;
import com.mivetor.appointmentmanager.Common.PlaceAutocompleteAdapter;
import com.mivetor.appointmentmanager.Enums.ArchiveAction;
import com.mivetor.appointmentmanager.Interfaces.INewClientActivity;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps nearly all of its state in static fields so that the static nested fragments and the
 * static helpers can share the mode, the loaded client and the views. Those statics outlive one
 * instance, so a new launch depends on onCreate and the fragments' onCreateView overwriting them
 * before they are read.
 */
public class newclientactivity extends AppCompatActivity  implements ActionBar.TabListener, INewClientActivity {
    /**
     * Built in onCreate over the support fragment manager; it decides which fragment sits on which
     * tab.
     */
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;

    /**
     * The pager found by R.id.newtagpager; TabLayout is bound to it in onCreate, and onTabSelected
     * moves it.
     */
    ViewPager mViewPager;
    /**
     * Screen mode taken from the "Mode" extra. The code compares it with "NewClient",
     * "EditClient", "ViewClient", "CurrentLocation" and "PlaceName". The mode decides what is
     * shown, what is editable and whether a save inserts or updates.
     */
    static String strMode = "";
    /**
     * Text from the "Value" extra; in "PlaceName" mode onMapReady geocodes it and puts the result
     * on the map and in the address fields.
     */
    static String strPlaceName = "";
    private static final int SELECT_PHOTO = 100;
    /**
     * Request code of the gallery pick. The camera capture uses request code 0 instead, and both
     * result handlers test for these two values.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Root view of the profile tab, assigned in ProfileDetailsFragment.onCreateView. The save
     * methods, ClearValues, SetEditProfileDetailValues and the image result handlers look widgets
     * up through it, so that tab has to be created before any of them runs.
     */
    static View oProfileView;
    /**
     * Looked up by the second pair of date and time listeners to reach the appointment date field.
     */
    static View oAppointmentView;
    /**
     * Root view of the address tab, assigned in LaunchpadSectionFragment.onCreateView. The save
     * code reads the street, city, state and country fields from it, and SetMapDetailValues writes
     * them.
     */
    static View oAddressView;
    /**
     * The profile fragment's activity; SaveClientNew uses it for its validation toast and its
     * progress dialog.
     */
    static Context oProfileMainContext;
    /**
     * The activity, set at the start of onCreate. CreateDatabaseConnection, GetDiffDate, the
     * interstitial and the location code all read it, so it must be assigned before any of them
     * runs.
     */
    private static Context oContext;
    /**
     * Default shared preferences, loaded in onCreate. The code reads LocalUserID, Store, FontType
     * and FontSize from it, and the fragments use it in their onCreateView after onCreate has set
     * it.
     */
    static SharedPreferences SPInApp;
    /**
     * Path of the image last picked from the gallery or captured by the camera. The profile
     * fragment clears it when its view is made, and a camera file at this path is deleted once it
     * has been loaded into the photo view.
     */
    private static String strCurrentImagePath;
    private static byte[] arrImageData;
    /**
     * Local account id from the "LocalUserID" preference, 0 when none is stored. It is written as
     * AccountID on saved rows, filters the Client, AddressList and AppointmentsList queries, and
     * goes into archive and error log rows.
     */
    static int iUserID;
    /**
     * Set true by onMapReady in edit and view modes. The first geocode result after that also
     * refills the profile form and then clears the flag, and a failure in GeocoderTask or
     * GeocoderCoordTask clears it as well.
     */
    static boolean bFirsttime;
    /**
     * Interstitial created and loaded in onCreate and shown after a successful save.
     * showInterstitial dereferences it, so onCreate has to have created it.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Store name from the "Store" preference, "Google Play" by default; BuildArchive and
     * BuildAppErrorlog copy it into their rows.
     */
    static String strPlayStore = "";
    private static String strPrefix;

    /**
     * Dialog ids for showDialog, matched in onCreateDialog. The pair ending in 3 uses
     * datePickerListener3 and timePickerListener3, which write into dData. The pair ending in 4
     * uses the listeners that write into oAppointmentView.
     */
    static final int DATE_DIALOG_ID4 = 1005;
    static final int TIME_DIALOG_ID4 = 1006;
    //
    static final int DATE_DIALOG_ID3 = 1007;
    static final int TIME_DIALOG_ID3 = 1008;
    /**
     * Id of the client written by the last save. It stays 0 until a save assigns it, and
     * prepareClientListData does nothing while it is 0, so the list screen opens only after a save
     * has produced a non-zero id.
     */
    private static int iCurrentClientID;
    //Dialog Data
    static Dialog dData;
    /**
     * Date and time being built by the pickers. datePickerListener4 creates it and sets the day,
     * then timePickerListener4 sets hour and minute, so the time listener relies on the date
     * listener having run first.
     */
    static Calendar dSelecteddatetime;
    //
    static ClientDetails oClientDetails;
    /**
     * Optional bundle from the "ClientApptAddrMode" extra. When present, onCreate takes both
     * oClientDetails and oAddressDetails from it, overriding whatever the "ClientDetail" extra
     * supplied.
     */
    static ClientApptAddrMode oClientApptAddrMode;

    //Address Tag
    static ClientAddress oAddressDetails;
    /**
     * Coordinates of the address being edited. The geocoding tasks set it on success and null on
     * failure, and the address fragment resets it to null when its view is created. The save
     * button uses null to decide whether to geocode the typed street first. The save code writes
     * Latitude and Longitude only when it is non-null.
     */
    static LatLng latlngCurrentAddress;

    /**
     * The clicked save button. It is stored so that GeocoderSaveAddressTask.onPostExecute can pass
     * it to SaveClient once the asynchronous lookup ends, and SaveClient takes the progress
     * dialog's context from it.
     */
    private static View vwSaveClient;

    /**
     * Bounds handed to PlaceAutocompleteAdapter to bias suggestions. As LatLngBounds requires, the
     * first LatLng is the south-west corner and the second the north-east corner.
     */
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(new LatLng(-34.041458, 150.7901),
            new LatLng(-33.682247, 151.383362));

    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;

    /**
     * Shared database handle, opened by CreateDatabaseConnection in onCreate and closed in
     * onDestroy. The static helpers, both fragments and the save threads all use this one field,
     * so none of them may run before onCreate opens it or after onDestroy closes it.
     */
    public static SQLiteDatabase db;

    /**
     * Maps tab positions to fragments: position 0 is the profile form and any other position is
     * the address page. getCount keeps the count at 2.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A new fragment is created per call; FragmentPagerAdapter calls this only when it holds
         * no instance for the position yet.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return new ProfileDetailsFragment();
                default:
                    return new LaunchpadSectionFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * TabLayout.setupWithViewPager uses these titles as tab labels. applyFontRecursively
         * resizes plain TextViews whose text equals "Profile" or "Address", so these titles and
         * that check have to change together.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Profile";
            } else if (position == 1) {
                return "Address";
            }
            // Positions other than 0 and 1 get no title.
            return null;
        }
    }


    /**
     * Reads the extras into the static fields, starts loading an interstitial and styles the
     * action bar. It then connects the pager with the tabs, loads preferences, opens the database
     * and applies the chosen font to the window. Exceptions from these steps are caught and logged
     * with SaveErrorLog instead of ending the launch.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.clienttag);
            // getExtras() is dereferenced directly, so the launching intent has to carry extras.
            // The casts throw ClassCastException if an extra holds a different type.
            strMode = (String) getIntent().getExtras().get("Mode");
            strPlaceName = (String) getIntent().getExtras().get("Value");
            oClientDetails = (ClientDetails) getIntent().getExtras().get("ClientDetail");
            oClientApptAddrMode = (ClientApptAddrMode) getIntent().getExtras().get("ClientApptAddrMode");
            // The combined object, when present, takes priority over the separate "ClientDetail"
            // extra for the client. It is also the only source of oAddressDetails in onCreate.
            if (oClientApptAddrMode != null) {
                oClientDetails = oClientApptAddrMode.oClientDetails;
            }
            if (oClientApptAddrMode != null) {
                oAddressDetails = oClientApptAddrMode.oAddress;
            }
            // Assigned before newInterstitialAd and CreateDatabaseConnection, which both read
            // oContext.
            oContext = this;
            // The ad is requested at start-up so that it has time to load before a save finishes
            // and showInterstitial is reached.
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
            androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
            // The up arrow is routed through onOptionsItemSelected to onBackPressed, so in
            // new-client mode it also asks whether to save.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            getWindow().getAttributes().windowAnimations = R.style.Fade;
            mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.newtagpager);
            mViewPager.setAdapter(mAppSectionsPagerAdapter);
            // Link the tabs to the pager.
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Creates one tab per pager page, labelled with getPageTitle, and keeps tab selection
            // and swiping in step.
            tabLayout.setupWithViewPager(mViewPager);

            SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Falls back to 0 when no local user id is stored; that value then becomes AccountID
            // on saved rows and filters the queries.
            iUserID = SPInApp.getInt("LocalUserID", 0);

            strPlayStore = SPInApp.getString("Store", "Google Play");
            // Must happen before anything touches db, including SaveErrorLog in the catch below
            // and the fragments' queries.
            CreateDatabaseConnection();
            String strFontTypeLocal = SPInApp.getString("FontType", "1");
            String strPath = "fonts/lucida.ttf";
            // Preference values "1" to "4" select one of four font files under assets/fonts. Any
            // other value keeps the lucida file assigned just above.
            if (strFontTypeLocal.equals("1")) {
                strPath = "fonts/lucida.ttf";
                //Default(LucidaConsole)
            } else if (strFontTypeLocal.equals("2")) {
                strPath = "fonts/timesroman.ttf";
                //Times Roman
            } else if (strFontTypeLocal.equals("3")) {
                strPath = "fonts/arial.ttf";
                //Arial
            } else if (strFontTypeLocal.equals("4")) {
                strPath = "fonts/mono.ttf";

            }

            // Throws if the asset file is absent; the catch below then logs it and the views keep
            // their default fonts.
            Typeface font = Typeface.createFromAsset(getAssets(),strPath);
            ViewGroup root = (ViewGroup)findViewById(android.R.id.content).getRootView();
            // Styles the window's view tree from its root. The fragments' own layouts get their
            // font in their onCreateView through applyFontRecursively1 and applyFontRecursively2.
            applyFontRecursively(root, font);

        }
        catch (Exception ex)
        {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
    }


    //Ads
    private InterstitialAd newInterstitialAd() {
        // Creates the interstitial with the ad unit id from resources. Load success and load
        // failure are ignored. Closing a shown ad continues with prepareClientListData, the same
        // step showInterstitial takes when no ad is ready.
        InterstitialAd interstitialAd = new InterstitialAd(oContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Runs after the user dismisses the ad; this is how a save that showed an ad
                // reaches the client list screen.
                prepareClientListData();
            }
        });
        return interstitialAd;
    }

    // Interstitial Ads

    public void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else
        {
            // Reached when no ad has loaded yet or a load failed, so the user moves on without
            // seeing an ad.
            if (!mInterstitialAd.isLoaded())
            {
                prepareClientListData();
            }
        }
        // Reloads the same instance so that a later save has an ad to show.
        loadInterstitial();
    }

    private void loadInterstitial() {
        // Load the interstitial ad.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        // loadAd returns at once; the outcome arrives through the listener set in
        // newInterstitialAd.
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds the client list grouped by client type, finishes this screen and opens clientlist
     * with that list. Nothing happens while iCurrentClientID is 0. Headers come from the
     * ClientType table, and each header's children are the account's non-deleted clients of that
     * type.
     */
    public void prepareClientListData()
    {
        if (iCurrentClientID != 0)
        {
            ArrayList<ClientType> listDataHeader;
            HashMap<String, List<ClientDetails>> listDataChild;
            listDataHeader = new ArrayList<ClientType>();
            listDataChild = new HashMap<String, List<ClientDetails>>();
            //

            int iClientTypeID = 0;
            String strClientTypeName = "";
            int iDefaultValue = 0;

            // ClientType has no account filter, so every type becomes a header. A type without
            // clients still gets an empty child list below.
            Cursor oClientTypeName = db.rawQuery("Select * from ClientType", null);
            if (oClientTypeName.getCount() > 0 && oClientTypeName != null && oClientTypeName.moveToFirst()) {
                do {
                    iClientTypeID = oClientTypeName.getInt(oClientTypeName.getColumnIndex("ClientTypeID"));
                    strClientTypeName = oClientTypeName.getString(oClientTypeName.getColumnIndex("ClientTypeName"));
                    iDefaultValue = oClientTypeName.getInt(oClientTypeName.getColumnIndex("DefaultValue"));

                    listDataHeader.add(new ClientType(iClientTypeID, strClientTypeName,iDefaultValue));

                } while (oClientTypeName.moveToNext());
            }

            for (ClientType cHeaderData : listDataHeader) {

                List<ClientDetails> lstChildData;
                lstChildData = new ArrayList<ClientDetails>();
                int iClientID = 0;
                int iClientTypeID1 = 0;
                String strFirstName = "";
                String strLastName = "";
                String strPhoto = "";
                String strSex = "";
                String strDesignation = "";
                String strLikes = "";
                String strDislikes = "";
                String strInterests = "";
                String strEmail = "";
                String strPhone = "";

                // ifnull(IsDeleted,0) <> 1 treats a NULL flag as not deleted, so only rows
                // explicitly marked 1 are hidden. The account id and the type id are ints joined
                // into the SQL text.
                Cursor oClientName = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientTypeID = " + cHeaderData.iClientTypeID, null);
                if (oClientName.getCount() > 0 && oClientName != null && oClientName.moveToFirst()) {
                    do {
                        iClientID = oClientName.getInt(oClientName.getColumnIndex("ClientID"));
                        iClientTypeID1 = oClientName.getInt(oClientName.getColumnIndex("ClientTypeID"));
                        strFirstName = oClientName.getString(oClientName.getColumnIndex("FirstName"));
                        strLastName = oClientName.getString(oClientName.getColumnIndex("LastName"));
                        strSex = oClientName.getString(oClientName.getColumnIndex("Sex"));
                        strDesignation = oClientName.getString(oClientName.getColumnIndex("Designation"));
                        strPhone = oClientName.getString(oClientName.getColumnIndex("Phone1"));
                        strPhoto = oClientName.getString(oClientName.getColumnIndex("Photo"));
                        strLikes = oClientName.getString(oClientName.getColumnIndex("Likes"));
                        strDislikes = oClientName.getString(oClientName.getColumnIndex("Dislikes"));
                        strInterests = oClientName.getString(oClientName.getColumnIndex("Interests"));
                        strEmail = oClientName.getString(oClientName.getColumnIndex("Email"));
                        int iiUserID = oClientName.getInt(oClientName.getColumnIndex("AccountID"));


                        // ClientDetails is built positionally, with Phone1 passed after Email and
                        // AccountID last, so the argument order has to follow its constructor.
                        lstChildData.add(new ClientDetails(iClientID, iClientTypeID1, strFirstName, strLastName, strPhoto, strSex, strDesignation, strLikes, strDislikes, strInterests, strEmail, strPhone, iiUserID));

                    } while (oClientName.moveToNext());
                }
                // Children are keyed by the type id as text; for example, type 2 is stored under
                // "2". clientlist has to look them up with the same string form.
                listDataChild.put(String.valueOf(cHeaderData.iClientTypeID), lstChildData);
            }
            //
            finish();
            // finish() above only marks this activity to close, so the launch below still runs
            // from it.
            Intent oIntent = new Intent();
            oIntent.setClass(newclientactivity.this, clientlist.class);
            // If a clientlist activity is already in the task, the activities above it are removed
            // and it receives this intent.
            oIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            oIntent.putExtra("Mode", "FromMap");
            oIntent.putExtra("iGroupPosition", 0);
            oIntent.putExtra("iChildPosition", 0);
            // Sent as Serializable extras, so the ClientType and ClientDetails objects must be
            // serializable for the intent to be delivered.
            oIntent.putExtra("HeaderData", listDataHeader);
            oIntent.putExtra("ChildDataData", listDataChild);
            startActivity(oIntent);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Masks screenLayout down to its size bits and names them; for example,
     * SCREENLAYOUT_SIZE_LARGE gives "large". A size outside the four known constants gives
     * "undefined".
     */
    public String getSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            default:
                return "undefined";
        }
    }


    /**
     * In new-client mode, asks before leaving: Yes runs SaveClientNew, whose later steps lead to
     * the client list, and No finishes without saving. Other modes go back normally.
     */
    public void onBackPressed() {
        if (strMode.equals("NewClient")) {
            new AlertDialog.Builder(this)
                    .setTitle("Message")
                    .setMessage("Do you want to save client before exiting.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Does not finish here. The activity closes later through
                            // prepareClientListData once the save succeeds and the ad step ends,
                            // and it stays open if validation fails.
                            SaveClientNew();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else
            super.onBackPressed();

    }

    /**
     * Saves the form from the activity for the back-key prompt, mirroring
     * ProfileDetailsFragment.SaveClient. It reads both tabs through oProfileView and oAddressView
     * and validates on the UI thread. It then does the database and file work on a new thread and
     * posts toasts, the archive row and navigation back with runOnUiThread.
     */
    public void SaveClientNew() {
        try {
            // Timestamp for ModifiedDate, shifted by GetDiffDate; for example, a stored SecDiff of
            // 120 records a time two minutes ahead of the device clock.
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GetDiffDate());

            MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
            MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);
            // Installs a listener that does nothing, replacing whatever item listener the gender
            // spinner had.
            spinnerG.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                }
            });


            //ClientDetails
            BootstrapEditText txtFirstName = (BootstrapEditText) oProfileView.findViewById(R.id.txtFirstName);
            BootstrapEditText txtLastName = (BootstrapEditText) oProfileView.findViewById(R.id.txtLastName);
            BootstrapEditText txtDesignation = (BootstrapEditText) oProfileView.findViewById(R.id.txtDesign);
            BootstrapEditText txtPhone = (BootstrapEditText) oProfileView.findViewById(R.id.txtPhone);
            BootstrapEditText txtEmail = (BootstrapEditText) oProfileView.findViewById(R.id.txtEmail);
            BootstrapEditText txtInterests = (BootstrapEditText) oProfileView.findViewById(R.id.txtInterests);
            BootstrapEditText txtLikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtLikes);
            BootstrapEditText txtDislikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtDislikes);
            //ClientAddress
            BootstrapEditText txtAddress = (BootstrapEditText) oAddressView.findViewById(R.id.txtAddress);
            BootstrapEditText txtcity = (BootstrapEditText) oAddressView.findViewById(R.id.txtcity);
            BootstrapEditText txtstate = (BootstrapEditText) oAddressView.findViewById(R.id.txtstate);
            BootstrapEditText txtcountry = (BootstrapEditText) oAddressView.findViewById(R.id.txtcountry);

            // Gender spinner positions map straight to 0, 1 and 2, which are stored later as
            // "None", "Male" and "Female". Position 0 is the "--Select Gender Type--" prompt.
            int iGender = 0;
            if (spinnerG.getSelectedIndex() != 0)
            {
                if (spinnerG.getSelectedIndex() == 1) {
                    iGender = 1;
                } else if (spinnerG.getSelectedIndex() == 2) {
                    iGender = 2;
                }
            }
            // The client type spinner position becomes ClientTypeID. Positions 1 and 2 pass
            // through unchanged, 0 is the prompt and is rejected below, and any index above 2 is
            // stored as 3.
            int iClientType = 1;
            if (spinnerCT.getSelectedIndex() == 0)
            {
                iClientType = 0;
            } else
            if (spinnerCT.getSelectedIndex() == 1)
            {
                iClientType = 1;
            } else if (spinnerCT.getSelectedIndex() == 2)
            {
                iClientType = 2;
            } else
            {
                iClientType = 3;
            }
            // Counts failed checks so that both problems are highlighted before the single toast
            // is shown.
            int iInvalidCount = 0;
            if (spinnerCT.getSelectedIndex() == 0) {
                // A missing client type paints the spinner in the warning colour. The spinner's
                // own listener turns it white again once a type is chosen.
                spinnerCT.setBackgroundColor(getResources().getColor(R.color.bootstrap_brand_warning));
                iInvalidCount++;
            } else {
                spinnerCT.setBackgroundColor(getResources().getColor(R.color.white));
            }
            String strFirstName = "";
            // Only an empty first name fails; text made of spaces counts as a name.
            if (txtFirstName.getText().length() == 0)
            {
                iInvalidCount++;
                txtFirstName.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
            } else
            {
                strFirstName = txtFirstName.getText().toString();
                txtFirstName.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
            }
            String strLastName = txtLastName.getText().toString();
            String strDesignation = txtDesignation.getText().toString();
            String strEmail = txtEmail.getText().toString();
            String strInterests = txtInterests.getText().toString();
            String strLikes = txtLikes.getText().toString();
            String strDislikes = txtDislikes.getText().toString();
            // When the field is empty, the ternary yields the "" literal itself. That makes the
            // later reference test finalStrPhone != "" false exactly for an empty phone, so Phone1
            // is left out of the row instead of being blanked.
            String strPhone = txtPhone.getText().toString().equals("") ? "" : txtPhone.getText().toString();
            //ClientAddress
            String strStreet = txtAddress.getText().toString();
            String strState = txtstate.getText().toString();
            String strCountry = txtcountry.getText().toString();
            String strCity = txtcity.getText().toString();

            // With any failed check, nothing is saved and the form stays as typed.
            if (iInvalidCount > 0)
            {
                Toast.makeText(oProfileMainContext, "Fields maked in red are mandatory.", Toast.LENGTH_SHORT).show();
            } else
            {
                // Indeterminate dialog shown until the worker thread dismisses it in the photo and
                // no-photo completion paths.
                final ProgressDialog dp = ProgressDialog.show(oProfileMainContext,  "Please Wait...", "Saving Client", true);
                // Final copies, so the anonymous Thread below can capture these values.
                final int finalIClientType = iClientType;
                final String finalStrFirstName = strFirstName;
                final String finalStrPhone = strPhone;
                final int finalIGender = iGender;
                final String finalDateTime = dateTime;
                // Runs the inserts, updates and file write off the UI thread. Every user-facing
                // step it triggers (toasts, archive rows and navigation) is posted back with
                // runOnUiThread.
                final Thread t = new Thread() {
                    public void run(){
                        Bitmap bm;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
                        String fname = "";
                        String root = "";
                        File myDir = null;

                        // A non-null drawable on the photo view is taken as a photo to save.
                        // Without one, fname stays empty and both the Photo column and the file
                        // write are skipped.
                        if (iProfilePhoto.getDrawable() != null) {
                            bm = ((BitmapDrawable) iProfilePhoto.getDrawable()).getBitmap();
                            // Photos are written under external storage in ClientImages, and the
                            // same full path is stored in the Photo column.
                            root = Environment.getExternalStorageDirectory().toString();
                            if (strMode.equals("NewClient")) {
                                // A new client has no id yet, so its file is named after the id
                                // its insert returns, below. An existing client reuses its own id
                                // and overwrites its previous file.
                                fname = "Client.jpg";
                            } else {
                                fname = "Client" + String.valueOf(oClientDetails.iClientID) + ".jpg";
                            }
                            myDir = new File(root + "/ClientImages");
                            // Creates the folder if it is absent; when it already exists, mkdirs
                            // just returns false.
                            myDir.mkdirs();
                        } else {
                            bm = null;
                            root = "";
                            fname ="";
                        }
                        // New clients are inserted; every other mode updates the row of
                        // oClientDetails.iClientID.
                        if (strMode.equals("NewClient")) {
                            ContentValues cv = new ContentValues();
                            cv.put("ClientTypeID", finalIClientType);
                            cv.put("FirstName", finalStrFirstName);
                            cv.put("LastName", strLastName);
                            if (finalIGender == 0) {
                                cv.put("Sex", "None");
                            } else if (finalIGender == 1) {
                                cv.put("Sex", "Male");
                            } else if (finalIGender == 2) {
                                cv.put("Sex", "Female");
                            }
                            cv.put("Designation", strDesignation);
                            if (finalStrPhone != "") {
                                cv.put("Phone1", finalStrPhone);
                            }
                            cv.put("Likes", strLikes);
                            cv.put("Dislikes", strDislikes);
                            cv.put("Interests", strInterests);
                            cv.put("Email", strEmail);
                            cv.put("ClientTypeID", finalIClientType);
                            // The row is flagged as saved offline and stamped with the shifted
                            // time.
                            cv.put("IsSavedOffline ", 1);
                            cv.put("ModifiedDate ", finalDateTime.toString());
                            cv.put("AccountID", iUserID);

                            try {
                                // The new id is the one the insert returns. It names the photo and
                                // feeds the address row and the archive text.
                                int iClientID = (int) db.insert("Client", null, cv);
                                // SQLiteDatabase.insert reports failure by returning -1 rather
                                // than throwing, and that value would then be used as the id
                                // below.
                                iCurrentClientID = iClientID;
                                // fname is either the "" literal assigned above or the "Client.jpg"
                                // placeholder. Comparing references is therefore enough to tell whether a
                                // photo is being saved.
                                if (fname != "") {
                                    // Example: an insert returning 42 renames the file to
                                    // Client42.jpg and stores root + "/ClientImages/Client42.jpg"
                                    // in Photo.
                                    fname = "Client" + iClientID + ".jpg";
                                    cv.clear();
                                    cv.put("Photo", root + "/ClientImages/" + fname);
                                    // A second write is needed because the id, and so the file
                                    // name, is known only after the insert.
                                    db.update("Client", cv, "ClientID=?", new String[]{String.valueOf(iClientID)});
                                }

                                // An address row is written only when a street was typed; city,
                                // state or country on their own are not saved.
                                if (strStreet.length() > 0)

                                {
                                    ContentValues cv1 = new ContentValues();
                                    // Links the address to the client through the id just
                                    // returned.
                                    cv1.put("ClientID", iCurrentClientID);
                                    cv1.put("Street", strStreet);
                                    cv1.put("State ", strState);
                                    cv1.put("City ", strCity);
                                    cv1.put("Country ", strCountry);
                                    cv1.put("IsSavedOffline ", 1);
                                    cv1.put("ModifiedDate ", finalDateTime.toString());
                                    cv1.put("AccountID", iUserID);
                                    // Coordinates are stored as text, and only when geocoding or
                                    // the map supplied them.
                                    if (latlngCurrentAddress != null) {
                                        cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                        cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                    }

                                    db.insert("AddressList", null, cv1);
                                }

                            } catch (SQLException se) {
                                // On a database error, shows its message, clears the form and, in
                                // new or edit mode, tries to move on to the client list. The
                                // return skips the photo file and the archive row.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(oContext, se.getMessage(), Toast.LENGTH_SHORT).show();
                                        if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                            ClearValues();
                                            prepareClientListData();
                                        } else {
                                            finish();
                                        }
                                    }
                                });
                                return;
                            }

                        } else {
                            // Edit path: rewrites the client row identified by
                            // oClientDetails.iClientID, then updates or inserts its address.
                            try {
                                ContentValues cv = new ContentValues();
                                // For an existing client, fname is "Client<id>.jpg", the same name
                                // the file write below uses. With no photo, the column keeps its
                                // previous value.
                                if (fname != "") {
                                    cv.put("Photo", root + "/ClientImages/" + fname);
                                }
                                cv.put("ClientTypeID", finalIClientType);
                                cv.put("FirstName", finalStrFirstName);
                                cv.put("LastName", strLastName);
                                if (finalIGender == 0) {
                                    cv.put("Sex", "None");
                                } else if (finalIGender == 1) {
                                    cv.put("Sex", "Male");
                                } else if (finalIGender == 2) {
                                    cv.put("Sex", "Female");
                                }
                                cv.put("Designation", strDesignation);
                                if (finalStrPhone != "") {
                                    cv.put("Phone1", finalStrPhone);
                                }
                                cv.put("Likes", strLikes);
                                cv.put("Dislikes", strDislikes);
                                cv.put("Interests", strInterests);
                                cv.put("Email", strEmail);
                                cv.put("IsSavedOffline ", 1);
                                cv.put("ModifiedDate ", finalDateTime.toString());
                                cv.put("AccountID", iUserID);

                                // The client id is an int joined into the WHERE text.
                                db.update("Client", cv, "ClientID=" + oClientDetails.iClientID, null);

                                // Kept for the archive text and for prepareClientListData.
                                iCurrentClientID = oClientDetails.iClientID;

                                if (strStreet.length() > 0)
                                {
                                    // Looks for a live address row for this account and client: if
                                    // one is found it is updated, otherwise a row is inserted.
                                    String strClientID = "Select * from AddressList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + iCurrentClientID;
                                    Cursor oClientID = db.rawQuery(strClientID, null);
                                    if (oClientID.getCount() > 0)
                                    {
                                        ContentValues cv1 = new ContentValues();

                                        cv1.put("ClientID", iCurrentClientID);
                                        cv1.put("Street", strStreet);
                                        cv1.put("State ", strState);
                                        cv1.put("City ", strCity);
                                        cv1.put("Country ", strCountry);
                                        cv1.put("IsSavedOffline ", 1);
                                        cv1.put("ModifiedDate ", finalDateTime.toString());
                                        cv1.put("AccountID", iUserID);
                                        if (latlngCurrentAddress != null) {
                                            cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                            cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                        }
                                        // This update matches on ClientID alone, without the
                                        // account or deleted-flag conditions of the lookup above.
                                        db.update("AddressList", cv1, "ClientID=" + iCurrentClientID, null);
                                    } else
                                    {
                                        ContentValues cv1 = new ContentValues();
                                        cv1.put("ClientID", iCurrentClientID);
                                        cv1.put("Street", strStreet);
                                        cv1.put("State ", strState);
                                        cv1.put("City ", strCity);
                                        cv1.put("Country ", strCountry);
                                        cv1.put("IsSavedOffline ", 1);
                                        cv1.put("ModifiedDate ", finalDateTime.toString());
                                        cv1.put("AccountID", iUserID);
                                        if (latlngCurrentAddress != null) {
                                            cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                            cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                        }
                                        db.insert("AddressList", null, cv1);
                                    }
                                }
                            } catch (SQLException se) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(oContext, se.getMessage(), Toast.LENGTH_SHORT).show();
                                        if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                            ClearValues();
                                            prepareClientListData();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        // The photo is written last, after the rows. A write error still counts as
                        // a saved client, with a different toast.
                        if (fname != "") {
                            File file = new File(myDir, fname);
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                // JPEG at quality 100 from the bitmap currently in the photo view,
                                // which Picasso loaded at 300 by 300.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(oContext, "Client saved successfully", Toast.LENGTH_SHORT).show();
                                        if (strMode.equals("NewClient")) {
                                            // Archive text is the action words plus the id, for
                                            // example "Client Created 42".
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        } else {
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        }
                                        // Only the new and edit modes clear the form and go on to
                                        // the ad and the list; in any other mode the screen stays
                                        // as it is.
                                        if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                            ClearValues();
                                            showInterstitial();
                                        }
                                    }
                                });
                                // Dismissed from the worker thread after the UI work has been
                                // posted.
                                dp.dismiss();
                            } catch (Exception e) {
                                // Reached if the file cannot be opened or written; the rows are
                                // already saved at this point.
                                dp.dismiss();
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(oContext, "Client saved, error saving client image", Toast.LENGTH_SHORT).show();
                                        if (strMode.equals("NewClient")) {
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        } else {
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        }
                                        if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                            ClearValues();
                                            showInterstitial();
                                        }
                                    }
                                });
                            }
                        } else {
                            // No photo: reports success, archives and moves on in the same way as
                            // the photo path.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(oContext, "Client saved successfully", Toast.LENGTH_SHORT).show();
                                    if (strMode.equals("NewClient")) {
                                        Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                        SaveArchiveAction(oArchive);
                                    } else {
                                        Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                        SaveArchiveAction(oArchive);
                                    }
                                    if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                        ClearValues();
                                        showInterstitial();
                                    }
                                }
                            });
                            dp.dismiss();
                        }
                    }

                };
                t.start();

            }

        } catch (Exception exx) {
            SaveErrorLog(BuildAppErrorlog(exx));
        }
    }

    /**
     * Returns the highest non-deleted ClientID of this account. With no matching rows, MAX yields
     * one NULL row, which getInt reads as 0, so 0 means the account has no clients.
     */
    public int GetMax() {

        String strClientID = "Select Max(ClientID) ClientID from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID;
        Cursor oClientID = db.rawQuery(strClientID, null);

        int iClientID = 0;
        if (oClientID != null && oClientID.moveToFirst()) {
            do {
                iClientID = oClientID.getInt(oClientID.getColumnIndex("ClientID"));
            } while (oClientID.moveToNext());
        }

        return iClientID;

    }

    /**
     * Resets the profile tab after a save: both spinners go back to their prompt, the text fields
     * are emptied and the photo view is set to a transparent colour. The address fields on the
     * other tab are left as they are.
     */
    public void ClearValues() {
        MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
        spinnerCT.setSelectedIndex(0);
        MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);
        spinnerG.setSelectedIndex(0);
        //Client Details
        BootstrapEditText txtFirstName = (BootstrapEditText) oProfileView.findViewById(R.id.txtFirstName);
        txtFirstName.setText("");
        BootstrapEditText txtLastName = (BootstrapEditText) oProfileView.findViewById(R.id.txtLastName);
        txtLastName.setText("");
        BootstrapEditText txtDesignation = (BootstrapEditText) oProfileView.findViewById(R.id.txtDesign);
        txtDesignation.setText("");
        BootstrapEditText txtPhone = (BootstrapEditText) oProfileView.findViewById(R.id.txtPhone);
        txtPhone.setText("");
        BootstrapEditText txtEmail = (BootstrapEditText) oProfileView.findViewById(R.id.txtEmail);
        txtEmail.setText("");
        BootstrapEditText txtInterests = (BootstrapEditText) oProfileView.findViewById(R.id.txtInterests);
        txtInterests.setText("");
        BootstrapEditText txtLikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtLikes);
        txtLikes.setText("");
        BootstrapEditText txtDislikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtDislikes);
        txtDislikes.setText("");
        //Profile Photo
        ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
        iProfilePhoto.setImageResource(android.R.color.transparent);
    }

    /**
     * Inserts one Archive row built by BuildArchive. It runs on the calling thread and needs db
     * open.
     */
    public static void SaveArchiveAction(Archive oArchive)
    {
        ContentValues cv = new ContentValues();
        cv.put("iUserID", oArchive.iUserID);
        cv.put("strArchiveAction", oArchive.strArchiveAction);
        cv.put("strArchiveData", oArchive.strArchiveData);
        cv.put("dEditedOn", oArchive.dEditedOn.toString());
        cv.put("strDeviceDetails", oArchive.strDeviceDetails);
        cv.put("strPlaystore", oArchive.strPlaystore);
        db.insert("Archive", null, cv);
    }

    /**
     * Inserts one AppErrorLog row. Because it is called from catch blocks, an exception here, for
     * instance with db not yet open, escapes that catch.
     */
    public static void SaveErrorLog(AppErrorLog oAppErrorLog)
    {
        ContentValues cv = new ContentValues();
        cv.put("iUserID", oAppErrorLog.iUserID);
        cv.put("strMessage", oAppErrorLog.strMessage);
        cv.put("strException", oAppErrorLog.strException);
        cv.put("dEditedOn", oAppErrorLog.dEditedOn.toString());
        cv.put("strDeviceDetails", oAppErrorLog.strDeviceDetails);
        cv.put("strPlaystore", oAppErrorLog.strPlaystore);

        db.insert("AppErrorLog", null, cv);
    }

    /**
     * Opens the "AppointmentManager" database in private mode through the application context,
     * creating it when absent, and replaces the static db handle.
     */
    public static void CreateDatabaseConnection()
    {
        db = oContext.getApplicationContext().openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);
    }

    /**
     * Closes the shared handle; db has to be reopened before further use.
     */
    public static void CloseDatabaseConnection()
    {
        db.close();
    }

    /**
     * Applies the typeface depth-first to the views under parent. Only views whose class is
     * exactly TextView, BootstrapButton or BootstrapEditText change, since getClass() is compared
     * rather than instanceof, so subclasses are skipped. Text size changes only for TextViews
     * reading "Profile" or "Address".
     */
    public void applyFontRecursively(ViewGroup parent, Typeface font) {

        try
        {

            String strSize1 = "";
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // xdpi is a float, so this is a float division. Example: 1080 by 1920 pixels at 400
            // dpi gives 2.7 and 4.8 inches, a diagonal of sqrt(7.29 + 23.04), about 5.5 inches,
            // which lands in "HDPI".
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);
            // The labels only name diagonal ranges, not Android density buckets. A diagonal above
            // 14 inches matches none and keeps strSize1 empty.
            if (screenInches <= 4.0)
            {
                strSize1 = "LDPI";
            } else  if (screenInches > 4.0 && screenInches <= 5.0)
            {
                strSize1 = "MDPI";
            } else  if (screenInches > 5.0 && screenInches <= 7.0)
            {
                strSize1 = "HDPI";
            } else  if (screenInches > 7.0 && screenInches <= 9.0)
            {
                strSize1 = "XHDPI";
            } else  if (screenInches > 9.0 && screenInches <= 14.0)
            {
                strSize1 = "XXHDPI";
            }
            String strSize = "";
            // == is enough here because strSize1 holds either "" or one of the literals assigned
            // above, and equal string literals are the same interned object. For example, "HDPI"
            // gives 12 sp and an unmatched diagonal gives 14 sp.
            if (strSize1 == "LDPI")
            {
                strSize = "10";
            }else if (strSize1 == "MDPI"){
                strSize = "11";
            } else if (strSize1 == "HDPI"){
                strSize = "12";
            } else if (strSize1 == "XHDPI"){
                strSize = "18";
            } else if (strSize1 == "XXHDPI"){
                strSize = "20";
            } else
                strSize = "14";

            // The recursion calls this method again for each child group, so the display is
            // re-measured at every level of the tree.
            final int N = parent.getChildCount();
            for (int i = 0; i < N; ++i) {
                final View child = parent.getChildAt(i);
                if(child instanceof ViewGroup) {
                    applyFontRecursively((ViewGroup) child, font);
                }
                else
                {
                    //Set type face
                    if (child != null)
                    {
                        if (child.getClass() == TextView.class)
                        {
                            ((TextView)child).setTypeface(font);
                            // Tab titles are matched by their text, so this resize follows the
                            // titles set in getPageTitle.
                            if (((TextView)child).getText().toString().equals("Profile") || ((TextView)child).getText().toString().equals("Address"))
                            {
                                ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.valueOf(strSize));
                            }
                        } else  if (child.getClass() == BootstrapButton.class)
                        {

                            ((BootstrapButton)child).setTypeface(font);
                        }
                        else  if (child.getClass() == BootstrapEditText.class)
                        {
                            ((BootstrapEditText)child).setTypeface(font);
                        }
                    }


                }
            }
        }catch (Exception e)
        {
            SaveErrorLog(BuildAppErrorlog(e));
        }
    }


    /**
     * A fixed prefix followed by the SDK, device and model, joined with " - "; stored with each
     * archive and error row built here.
     */
    public static  String GetDeviceDetails()
    {
        String strDevice = "6.4 - " + android.os.Build.VERSION.SDK + " - " + android.os.Build.DEVICE + " - " + android.os.Build.MODEL  ;
        return  strDevice;
    }

    /**
     * Packs an exception for SaveErrorLog: id 0, the current user, the message (String.valueOf
     * turns a null message into "null") and the full stack trace. It adds the device time as
     * yyyy/MM/dd HH:mm:ss without the SecDiff shift, a fixed app name, the device details and the
     * store.
     */
    public static  AppErrorLog BuildAppErrorlog(Exception ex)
    {
        String currentdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        AppErrorLog oAppErrorLog = new AppErrorLog(0,iUserID,String.valueOf(ex.getMessage()),Log.getStackTraceString(ex),currentdate,"Appointment Manager",GetDeviceDetails(),strPlayStore);
        return  oAppErrorLog;
    }

    /**
     * Same layout as BuildAppErrorlog, with an action and free text in place of the message and
     * stack trace.
     */
    public static  Archive BuildArchive(String strArchiveAction, String strArchivedata)
    {
        String currentdate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        Archive oArchive = new Archive(0,iUserID,strArchiveAction,strArchivedata,currentdate,"Appointment Manager",GetDeviceDetails(),strPlayStore);
        return  oArchive;
    }

    /*********************
     * DateTime Picker
     *****************/
    private int year;
    /**
     * These date and time parts hold the last picked values. onCreateDialog resets them to now
     * before building each dialog, and the date listeners overwrite the date parts.
     */
    private int month;
    private int day;
    private int hour;
    private int mins;

    /**
     * Keeps the pager on the selected action-bar tab. The tabs on screen come from TabLayout,
     * which follows the pager by itself.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * The profile fragment starts the gallery and camera through
     * getActivity().startActivityForResult, so their results reach this handler. It loads the
     * chosen image into the profile photo view, where the save code later reads the bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        try {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            // Gallery result: the picked item's DATA column gives a file path. Picasso loads it at
            // 300 by 300, centre-cropped and bypassing the memory cache, so a changed file at the
            // same path is read again.
            if (requestCode == SELECT_PICTURE && requestCode == SELECT_PICTURE && resultCode == RESULT_OK && imageReturnedIntent != null) {
                Uri selectedImageUri = imageReturnedIntent.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(selectedImageUri,
                        filePathColumn, null, null, null);
                cursor.moveToFirst();
                strCurrentImagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();
                ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
                Uri imageUri = Uri.fromFile(new File(strCurrentImagePath));
                Picasso.with(this).load(imageUri).resize(300,300).centerCrop().skipMemoryCache().into(iProfilePhoto);
            }
            // Camera capture
            if (requestCode == 0 && resultCode == RESULT_OK) {
                strCurrentImagePath = Environment.getExternalStorageDirectory().toString() + "/ClientAppt.png";
                ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
                Uri imageUri = Uri.fromFile(new File(strCurrentImagePath));
                Picasso.with(this).load(imageUri).resize(300,300).centerCrop().skipMemoryCache().into(iProfilePhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        File fdelete = new File(strCurrentImagePath);
                        if (fdelete.exists()) {
                            // Deleting only in onSuccess keeps the file until Picasso has finished
                            // reading it.
                            fdelete.delete();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } catch (Exception ex)
        {
            SaveErrorLog(BuildAppErrorlog(ex));
            // Any failure, for example a picked item with no readable path, is logged and reported
            // without changing the photo.
            Toast.makeText(this, "Error selecting image.", Toast.LENGTH_SHORT).show();
        }
    }

    //******************ClientDetails************
    public static class ProfileDetailsFragment extends Fragment {
        /**
         * Progress dialog of the current save, shown by SaveClient and dismissed by its worker
         * thread.
         */
        private  ProgressDialog dp;
        /**
         * The hosting activity, used as the context for toasts and Picasso in this fragment.
         */
        static Context oProfileContext;
        @Override
        public View onCreateView(
                LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.profiledetails, container, false);
            oProfileView = rootView;
            oProfileContext = getActivity();
            oProfileMainContext = getActivity();

            // A new profile view starts without a remembered image path.
            strCurrentImagePath = "";
            arrImageData = new byte[0];

            // Same diagonal buckets as the activity's font code, but with larger sizes: 12 sp up
            // to 5 inches, then 14, 20 and 22, and 14 for anything unmatched.
            String strSize1 = "";
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);
            if (screenInches <= 4.0)
            {
                strSize1 = "LDPI";
            } else  if (screenInches > 4.0 && screenInches <= 5.0)
            {
                strSize1 = "MDPI";
            } else  if (screenInches > 5.0 && screenInches <= 7.0)
            {
                strSize1 = "HDPI";
            } else  if (screenInches > 7.0 && screenInches <= 9.0)
            {
                strSize1 = "XHDPI";
            } else  if (screenInches > 9.0 && screenInches <= 14.0)
            {
                strSize1 = "XXHDPI";
            }


            String strSize = "";
            if (strSize1 == "LDPI" || strSize1 == "MDPI")
            {
                strSize = "12";
            } else if (strSize1 == "HDPI"){
                strSize = "14";
            } else if (strSize1 == "XHDPI"){
                strSize = "20";
            } else if (strSize1 == "XXHDPI"){
                strSize = "22";
            } else
                strSize = "14";



            // A stored FontSize overrides the diagonal size, and the value "1" means use the
            // diagonal size; for example, "1" on a 5.5-inch screen gives 14. A non-numeric
            // preference makes Integer.valueOf throw.
            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", strSize));
            if (iFontSize == 1)
            {
                iFontSize = Integer.valueOf(strSize);
            }


            String strFontTypeLocal = SPInApp.getString("FontType", "1");
            String strPath = "fonts/lucida.ttf";
            if (strFontTypeLocal.equals("1")) {
                strPath = "fonts/lucida.ttf";
                //Default(LucidaConsole)
            } else if (strFontTypeLocal.equals("2")) {
                strPath = "fonts/timesroman.ttf";
                //Times Roman
            } else if (strFontTypeLocal.equals("3")) {
                strPath = "fonts/arial.ttf";
                //Arial
            } else if (strFontTypeLocal.equals("4")) {
                strPath = "fonts/mono.ttf";

            }

            final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), strPath);
            // Only the liProfileDetails subtree is styled here; the spinners get their font and
            // size separately below.
            ViewGroup root = (ViewGroup)rootView.findViewById(R.id.liProfileDetails);
            applyFontRecursively2(root, font);


            final MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
            // Choosing a real type clears the warning colour set by a failed save. Picking the
            // prompt again leaves the colour as it is.
            spinnerCT.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    if (position == 0)
                    {
                        return;
                    }
                    spinnerCT.setBackgroundColor(getResources().getColor(R.color.white));
                }
            });

            MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);

            spinnerCT.setTypeface(font);
            spinnerCT.setTextSize(iFontSize);
            spinnerG.setTypeface(font);
            spinnerG.setTextSize(iFontSize);


            ArrayList<String> spinnerArrayG = new ArrayList<String>();
            spinnerArrayG.add("--Select Gender Type--");
            spinnerArrayG.add("Male");
            spinnerArrayG.add("Female");
            ArrayList<String> spinnerArrayCT = new ArrayList<String>();
            spinnerArrayCT.add("--Select Client Type--");
            spinnerArrayCT.add("Business");
            spinnerArrayCT.add("Friends");
            spinnerArrayCT.add("Other");
            // The positions in both lists are the values the save code stores.
            MaterialSpinnerAdapter<String> dataAdapterG = new MyCustomAdapterNew(getActivity(), spinnerArrayG);
            dataAdapterG.notifyDataSetChanged();
            spinnerG.setAdapter(dataAdapterG);

            final MyCustomAdapterNew dataAdapterCT = new MyCustomAdapterNew(getActivity(), spinnerArrayCT);
            spinnerCT.setAdapter(dataAdapterCT);

            // View mode fills the form read-only and edit mode fills it editable; new-client mode
            // leaves it blank.
            if (strMode.equals("ViewClient"))
            {
                SetEditProfileDetailValues(false);
            } else if (strMode.equals("EditClient"))
            {
                SetEditProfileDetailValues(true);
            }
            ImageView imgAdd = (ImageView) rootView.findViewById(R.id.imgAdd);
            // The add-photo icon opens this fragment's context menu, whose items are handled in
            // onContextItemSelected.
            imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerForContextMenu(v);
                    getActivity().openContextMenu(v);
                }
            });

            BootstrapButton btnAppts = (BootstrapButton)  rootView.findViewById(R.id.btnAppts);
            btnAppts.setVisibility(View.GONE);
            // The appointments button appears only for an existing client, since it queries by
            // oClientDetails.iClientID.
            if (strMode.equals("EditClient") || strMode.equals("ViewClient")) {
                btnAppts.setVisibility(View.VISIBLE);
            }
            btnAppts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collects the client's appointments from today up to the same day next month,
                    // grouped by Priority. A DISTINCT query yields the headers, then one query per
                    // priority fetches its rows in ApptDate order. Calendar.add clamps the day, so
                    // a start on the 31st ends on the last day of a shorter next month.
                    HashMap<String, List<ClientAppt>> listDataChild;
                    listDataChild = new HashMap<String, List<ClientAppt>>();
                    //

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String startDateTime = formatter2.format(new Date());
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.MONTH, 1);
                    String endDateTime = formatter2.format(c.getTime());

                    String strClientName = "Select distinct Priority  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + oClientDetails.iClientID;
                    // strftime cuts ApptDate to yyyy-MM-dd and BETWEEN includes both ends, so
                    // appointments on the first and the last day both count.
                    strClientName += " and strftime('%Y-%m-%d', ApptDate) BETWEEN " + "'" + startDateTime + "' AND " + "'" + endDateTime + "'";
                    Cursor oClientApptName = db.rawQuery(strClientName, null);

                    ArrayList<String> arrPriority = new ArrayList<String>();
                    if (oClientApptName != null && oClientApptName.moveToFirst()) {
                        do {
                            String strPriority = oClientApptName.getString(oClientApptName.getColumnIndex("Priority"));
                            arrPriority.add(strPriority);
                        } while (oClientApptName.moveToNext());
                    }


                    for (String strPriority : arrPriority) {
                        List<ClientAppt> listClientAppt;
                        listClientAppt = new ArrayList<ClientAppt>();
                        String strClientApptName = "Select *  from  AppointmentsList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and  ClientID = " + oClientDetails.iClientID;
                        strClientApptName += " and strftime('%Y-%m-%d', ApptDate) BETWEEN " + "'" + startDateTime + "' AND " + "'" + endDateTime + "'";
                        // Priority comes from stored data, so it is escaped before going into the query
                        strClientApptName += " and Priority=" + DatabaseUtils.sqlEscapeString(String.valueOf(strPriority)) + " order by ApptDate";
                        Cursor oClientApptDate = db.rawQuery(strClientApptName, null);
                        if (oClientApptDate != null && oClientApptDate.moveToFirst()) {
                            do {
                                ClientAppt oClientAppt = null;
                                try {
                                    // ApptDate must parse as yyyy-MM-dd HH:mm. A row that does not
                                    // parse leaves oClientAppt null, and that null is still added
                                    // to the list.
                                    oClientAppt = new ClientAppt(oClientApptDate.getInt(oClientApptDate.getColumnIndex("AppointmentID")), oClientApptDate.getInt(oClientApptDate.getColumnIndex("ClientID")), formatter.parse(oClientApptDate.getString(oClientApptDate.getColumnIndex("ApptDate"))), oClientApptDate.getString(oClientApptDate.getColumnIndex("Notes")), oClientApptDate.getString(oClientApptDate.getColumnIndex("Priority")), oClientApptDate.getInt(oClientApptDate.getColumnIndex("AccountID")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                listClientAppt.add(oClientAppt);

                            } while (oClientApptDate.moveToNext());
                        }
                        listDataChild.put(strPriority, listClientAppt);
                    }
                    //
                    if (listDataChild.size() > 0) {
                        Intent oIntent = new Intent();
                        oIntent.setClass(getActivity(), appointmenttlist.class);
                        oIntent.putExtra("Mode", "ClientApptList");
                        oIntent.putExtra("ClientData", oClientDetails);
                        oIntent.putExtra("HeaderData", arrPriority);
                        oIntent.putExtra("ChildDataData", listDataChild);
                        startActivity(oIntent);
                    } else
                    {
                        Toast.makeText(oContext, "No Appointments found.", Toast.LENGTH_SHORT).show();
                    }


                }
            });

            BootstrapButton imgSave = (BootstrapButton) rootView.findViewById(R.id.imgSave);
            // Viewing a client hides the save button.
            if (strMode.equals("ViewClient")) {
                imgSave.setVisibility(View.GONE);
            }

            imgSave.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    // Kept for GeocoderSaveAddressTask, which calls SaveClient after its lookup.
                    vwSaveClient = v;
                    // Online and without coordinates, a typed street is geocoded first, joined
                    // with country, city and state by spaces, and SaveClient runs from the task's
                    // onPostExecute. Offline, or with coordinates already set by the map or a
                    // search, the save runs at once, so a street typed after picking a point keeps
                    // the earlier coordinates.
                    if (haveNetworkConnection() && latlngCurrentAddress == null)
                    {
                        BootstrapEditText txtAddress = (BootstrapEditText)  oAddressView.findViewById(R.id.txtAddress);
                        BootstrapEditText txtcity = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcity);
                        BootstrapEditText txtstate = (BootstrapEditText)  oAddressView.findViewById(R.id.txtstate);
                        BootstrapEditText txtcountry = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcountry);
                        String strAddress = txtAddress.getText().toString().trim();
                        String strCity = txtcity.getText().toString().trim();
                        String strState = txtstate.getText().toString().trim();
                        String strCountry = txtcountry.getText().toString().trim();
                        if (strAddress.length() > 0)
                        {
                            new GeocoderSaveAddressTask().execute(strAddress + " " + strCountry + " " + strCity + " " + strState);
                        } else
                        {
                            SaveClient(v);
                        }

                    }
                    else
                    {
                        SaveClient(v);
                    }
                }
            });

            return rootView;
        }

        /**
         * Fragment copy of the activity's SaveClientNew, with the same validation, mapping and
         * save order. It differs in three ways: it takes the dialog context from the clicked view,
         * it uses getActivity() for UI work, and it writes an archive row even when the new-client
         * path hits a database error.
         */
        private void SaveClient(View v)
        {
            try {
                String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GetDiffDate());
                MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
                MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);
                //ClientDetails
                BootstrapEditText txtFirstName = (BootstrapEditText) oProfileView.findViewById(R.id.txtFirstName);
                BootstrapEditText txtLastName = (BootstrapEditText) oProfileView.findViewById(R.id.txtLastName);
                BootstrapEditText txtDesignation = (BootstrapEditText) oProfileView.findViewById(R.id.txtDesign);
                BootstrapEditText txtPhone = (BootstrapEditText) oProfileView.findViewById(R.id.txtPhone);
                BootstrapEditText txtEmail = (BootstrapEditText) oProfileView.findViewById(R.id.txtEmail);
                BootstrapEditText txtInterests = (BootstrapEditText) oProfileView.findViewById(R.id.txtInterests);
                BootstrapEditText txtLikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtLikes);
                BootstrapEditText txtDislikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtDislikes);
                //ClientAddress
                BootstrapEditText txtAddress = (BootstrapEditText) oAddressView.findViewById(R.id.txtAddress);
                BootstrapEditText txtcity = (BootstrapEditText) oAddressView.findViewById(R.id.txtcity);
                BootstrapEditText txtstate = (BootstrapEditText) oAddressView.findViewById(R.id.txtstate);
                BootstrapEditText txtcountry = (BootstrapEditText) oAddressView.findViewById(R.id.txtcountry);

                int iGender = 0;
                if (spinnerG.getSelectedIndex() != 0)
                {
                    if (spinnerG.getSelectedIndex() == 1) {
                        iGender = 1;
                    } else if (spinnerG.getSelectedIndex() == 2) {
                        iGender = 2;
                    }
                }
                int iClientType = 1;
                if (spinnerCT.getSelectedIndex() == 0)
                {
                    iClientType = 0;
                } else
                if (spinnerCT.getSelectedIndex() == 1)
                {
                    iClientType = 1;
                } else if (spinnerCT.getSelectedIndex() == 2)
                {
                    iClientType = 2;
                } else
                {
                    iClientType = 3;
                }
                int iInvalidCount = 0;
                if (spinnerCT.getSelectedIndex() == 0) {
                    spinnerCT.setBackgroundColor(getResources().getColor(R.color.bootstrap_brand_warning));
                    iInvalidCount++;
                } else {
                    spinnerCT.setBackgroundColor(getResources().getColor(R.color.white));
                }
                String strFirstName = "";
                if (txtFirstName.getText().length() == 0)
                {
                    iInvalidCount++;
                    txtFirstName.setBootstrapBrand(DefaultBootstrapBrand.DANGER);
                } else
                {
                    strFirstName = txtFirstName.getText().toString();
                    txtFirstName.setBootstrapBrand(DefaultBootstrapBrand.REGULAR);
                }
                String strLastName = txtLastName.getText().toString();
                String strDesignation = txtDesignation.getText().toString();
                String strEmail = txtEmail.getText().toString();
                String strInterests = txtInterests.getText().toString();
                String strLikes = txtLikes.getText().toString();
                String strDislikes = txtDislikes.getText().toString();
                String strPhone = txtPhone.getText().toString().equals("") ? "" : txtPhone.getText().toString();
                //ClientAddress
                String strStreet = txtAddress.getText().toString();
                String strState = txtstate.getText().toString();
                String strCountry = txtcountry.getText().toString();
                String strCity = txtcity.getText().toString();
                if (iInvalidCount > 0) {
                    Toast.makeText(oProfileContext, "Fields maked in red are mandatory.", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is attached to the clicked button's context and stored in dp, so
                    // a second save replaces the reference.
                    dp = ProgressDialog.show(v.getContext(),  "Please Wait...", "Saving Client", true);
                    final int finalIClientType = iClientType;
                    final String finalStrFirstName = strFirstName;
                    final String finalStrPhone = strPhone;
                    final int finalIGender = iGender;
                    final String finalDateTime = dateTime;
                    // Worker thread that reaches the host through getActivity(), so the fragment
                    // has to stay attached until the posted work runs.
                    final Thread t = new Thread() {
                        public void run(){
                            Bitmap bm;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
                            String fname = "";
                            String root = "";
                            File myDir = null;
                            if (iProfilePhoto.getDrawable() != null) {
                                bm = ((BitmapDrawable) iProfilePhoto.getDrawable()).getBitmap();
                                root = Environment.getExternalStorageDirectory().toString();
                                if (strMode.equals("NewClient")) {
                                    // Named after the id the insert returns, below.
                                    fname = "Client.jpg";
                                } else {
                                    fname = "Client" + String.valueOf(oClientDetails.iClientID) + ".jpg";
                                }
                                myDir = new File(root + "/ClientImages");
                                myDir.mkdirs();
                            } else
                            {
                                bm = null;
                                root = "";
                                fname = "";
                            }
                            if (strMode.equals("NewClient")) {

                                ContentValues cv = new ContentValues();
                                cv.put("ClientTypeID", finalIClientType);
                                cv.put("FirstName", finalStrFirstName);
                                cv.put("LastName", strLastName);
                                if (finalIGender == 0) {
                                    cv.put("Sex", "None");
                                } else if (finalIGender == 1) {
                                    cv.put("Sex", "Male");
                                } else if (finalIGender == 2) {
                                    cv.put("Sex", "Female");
                                }
                                cv.put("Designation", strDesignation);
                                if (finalStrPhone != "") {
                                    cv.put("Phone1", finalStrPhone);
                                }
                                cv.put("Likes", strLikes);
                                cv.put("Dislikes", strDislikes);
                                cv.put("Interests", strInterests);
                                cv.put("Email", strEmail);
                                cv.put("ClientTypeID", finalIClientType);
                                cv.put("IsSavedOffline ", 1);
                                cv.put("ModifiedDate ", finalDateTime.toString());
                                cv.put("AccountID", iUserID);
                                //
                                try {


                                    // The insert's return value is both the new client id and the
                                    // number in the photo file name.
                                    int iClientID = (int) db.insert("Client", null, cv);
                                    iCurrentClientID = iClientID;
                                    if (fname != "") {
                                        fname = "Client" + iClientID + ".jpg";
                                        cv.clear();
                                        cv.put("Photo", root + "/ClientImages/" + fname);
                                        db.update("Client", cv, "ClientID=?", new String[]{String.valueOf(iClientID)});
                                    }

                                    // As in the activity version, an address row is added only
                                    // when a street was typed.
                                    if (strStreet.length() > 0)

                                    {
                                        ContentValues cv1 = new ContentValues();

                                        cv1.put("ClientID", iCurrentClientID);
                                        cv1.put("Street", strStreet);
                                        cv1.put("State ", strState);
                                        cv1.put("City ", strCity);
                                        cv1.put("Country ", strCountry);
                                        cv1.put("IsSavedOffline ", 1);
                                        cv1.put("ModifiedDate ", finalDateTime.toString());
                                        cv1.put("AccountID", iUserID);
                                        if (latlngCurrentAddress != null) {
                                            cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                            cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                        }

                                        db.insert("AddressList", null, cv1);
                                    }

                                } catch (SQLException se) {

                                    // Unlike the activity version, this error path records a
                                    // create or edit archive entry before clearing the form.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), se.getMessage(), Toast.LENGTH_SHORT).show();
                                            if (strMode.equals("NewClient")) {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            } else {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            }
                                            // prepareClientListData is an instance method of the
                                            // activity, so the code below casts getActivity(); the
                                            // fragment must be hosted by newclientactivity.
                                            if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                                ClearValues();
                                                ((newclientactivity) getActivity()).prepareClientListData();
                                            } else {
                                                getActivity().finish();
                                            }

                                        }
                                    });
                                    return;
                                }
                            } else {
                                try {
                                    ContentValues cv = new ContentValues();
                                    if (fname != "") {
                                        cv.put("Photo", root + "/ClientImages/" + fname);
                                    }
                                    cv.put("ClientTypeID", finalIClientType);
                                    cv.put("FirstName", finalStrFirstName);
                                    cv.put("LastName", strLastName);
                                    if (finalIGender == 0) {
                                        cv.put("Sex", "None");
                                    } else if (finalIGender == 1) {
                                        cv.put("Sex", "Male");
                                    } else if (finalIGender == 2) {
                                        cv.put("Sex", "Female");
                                    }
                                    cv.put("Designation", strDesignation);
                                    if (finalStrPhone != "") {
                                        cv.put("Phone1", finalStrPhone);
                                    }
                                    cv.put("Likes", strLikes);
                                    cv.put("Dislikes", strDislikes);
                                    cv.put("Interests", strInterests);
                                    cv.put("Email", strEmail);
                                    cv.put("IsSavedOffline ", 1);
                                    cv.put("ModifiedDate ", finalDateTime.toString());
                                    cv.put("AccountID", iUserID);

                                    // Updates by the viewed client's id; no inserted row id is
                                    // involved on this path.
                                    db.update("Client", cv, "ClientID=" + oClientDetails.iClientID, null);

                                    iCurrentClientID = oClientDetails.iClientID;

                                    if (strStreet.length() > 0) {
                                        // Looks for this client's live address row to choose
                                        // between update and insert.
                                        String strClientID = "Select * from AddressList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + iCurrentClientID;
                                        Cursor oClientID = db.rawQuery(strClientID, null);
                                        if (oClientID.getCount() > 0) {
                                            ContentValues cv1 = new ContentValues();

                                            cv1.put("ClientID", iCurrentClientID);
                                            cv1.put("Street", strStreet);
                                            cv1.put("State ", strState);
                                            cv1.put("City ", strCity);
                                            cv1.put("Country ", strCountry);
                                            cv1.put("IsSavedOffline ", 1);
                                            cv1.put("ModifiedDate ", finalDateTime.toString());
                                            cv1.put("AccountID", iUserID);
                                            if (latlngCurrentAddress != null) {
                                                cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                                cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                            }
                                            db.update("AddressList", cv1, "ClientID=" + iCurrentClientID, null);
                                        } else {
                                            ContentValues cv1 = new ContentValues();

                                            cv1.put("ClientID", iCurrentClientID);
                                            cv1.put("Street", strStreet);
                                            cv1.put("State ", strState);
                                            cv1.put("City ", strCity);
                                            cv1.put("Country ", strCountry);
                                            cv1.put("IsSavedOffline ", 1);
                                            cv1.put("ModifiedDate ", finalDateTime.toString());
                                            cv1.put("AccountID", iUserID);
                                            if (latlngCurrentAddress != null) {
                                                cv1.put("Latitude", String.valueOf(latlngCurrentAddress.latitude));
                                                cv1.put("Longitude", String.valueOf(latlngCurrentAddress.longitude));
                                            }
                                            db.insert("AddressList", null, cv1);
                                        }
                                    }
                                } catch (SQLException se) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), se.getMessage(), Toast.LENGTH_SHORT).show();
                                            if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                                ClearValues();
                                                ((newclientactivity) getActivity()).prepareClientListData();
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                            // The photo write comes last; a failure still counts as saved and only
                            // changes the toast.
                            if (fname != "") {
                                File file = new File(myDir, fname);
                                try {
                                    FileOutputStream out = new FileOutputStream(file);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Client saved successfully", Toast.LENGTH_SHORT).show();
                                            if (strMode.equals("NewClient")) {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            } else {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            }
                                            if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                                ClearValues();
                                                ((newclientactivity) getActivity()).showInterstitial();
                                            }
                                        }
                                    });
                                    dp.dismiss();
                                } catch (Exception e) {
                                    // On this path the dialog closes before the UI work is posted.
                                    dp.dismiss();
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (strMode.equals("NewClient")) {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            } else {
                                                Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                                SaveArchiveAction(oArchive);
                                            }
                                            Toast.makeText(getActivity(), "Client saved, error saving client image", Toast.LENGTH_SHORT).show();
                                            if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                                ClearValues();
                                                ((newclientactivity) getActivity()).showInterstitial();
                                            }
                                        }
                                    });
                                }
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "Client saved successfully", Toast.LENGTH_SHORT).show();
                                        if (strMode.equals("NewClient")) {
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientCreated.toString(), "Client Created " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        } else {
                                            Archive oArchive = BuildArchive(ArchiveAction.ClientEdited.toString(), "Client Edited " + String.valueOf(iCurrentClientID));
                                            SaveArchiveAction(oArchive);
                                        }
                                        if (strMode.equals("NewClient") || strMode.equals("EditClient")) {
                                            ClearValues();
                                            ((newclientactivity) getActivity()).showInterstitial();
                                        }
                                    }
                                });
                                dp.dismiss();
                            }
                        }

                    };
                    t.start();
                }

            } catch (Exception exx) {
                SaveErrorLog(BuildAppErrorlog(exx));
            }
        }

        /**
         * Forward-geocodes free text through the Google geocoding web service with a blocking HTTP
         * GET, so it has to run off the UI thread, as in GeocoderSaveAddressTask. Network errors
         * are swallowed and leave the body empty. new JSONObject("") then throws JSONException,
         * which the task treats as not found.
         */
        public ClientAddress getSaveAddressLocationFromString(String address) throws JSONException, UnsupportedEncodingException {
            // URLEncoder turns spaces into + and escapes other reserved characters; for example,
            // "a b" becomes "a+b".
            HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&ka&sensor=false");
            HttpClient client = new DefaultHttpClient();
            HttpEntity entity;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                HttpResponse response = client.execute(httpGet);
                entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;
                // The body is read byte by byte, with each byte appended as one char.
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject = new JSONObject(stringBuilder.toString());
            // Coordinates come from the first result; an empty results array makes
            // getJSONObject(0) throw JSONException.
            double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");

            JSONArray arrResults = jsonObject.getJSONArray("results");
            String strFullAddress = arrResults.getJSONObject(0).getString("formatted_address");
            String strStreetNo = "";
            String strCountry = "";
            String strState = "";
            String strCity = "";
            String strStreetName = "";
            // Scans the components of every result, not only the first, so a later result can
            // overwrite a value found earlier. Matching uses contains() on each component's JSON
            // text, which includes its names as well as its types.
            for (int i = 0; i < arrResults.length(); i++)
            {
                JSONArray arrAddressComponents = arrResults.getJSONObject(i).getJSONArray("address_components");
                for (int j = 0; j < arrAddressComponents.length(); j++)
                {
                    String strAddress_Components = arrAddressComponents.getString(j);
                    // The street number check stands alone. The checks below form one chain in
                    // which street-like types win over locality, locality over the two
                    // administrative levels, and those over country.
                    if (strAddress_Components.contains("street_number"))
                    {
                        strStreetNo = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    if (strAddress_Components.contains("street_address") || strAddress_Components.contains("route") || strAddress_Components.contains("neighborhood") || strAddress_Components.contains("point_of_interest") || strAddress_Components.contains("establishment"))
                    {
                        strStreetName = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("locality"))
                    {
                        strCity = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("administrative_area_level_1") || strAddress_Components.contains("administrative_area_level_2"))
                    {
                        // Both administrative levels write the same field, so whichever comes
                        // later in the scan is kept.
                        strState = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("country"))
                    {
                        strCountry = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }

                }
            }

            // Example: street number 7 and a route named Elm give "7 Elm"; with no number, the
            // leading space is trimmed off.
            strStreetName = strStreetNo + " " + strStreetName;
            strStreetName = strStreetName.trim();

            ClientAddress oClientAddress = new ClientAddress(0, 0, strFullAddress, strStreetName, strCity,  strState, strCountry, lat, lng, iUserID);
            return oClientAddress;
        }

        /**
         * Geocodes the typed address before a save, then saves in either case: with coordinates on
         * success, without them on failure.
         */
        private class GeocoderSaveAddressTask extends
                AsyncTask<String, Void, ClientAddress> {

            private MarkerOptions markerOptions;
            private LatLng latLng;

            /**
             * Runs the blocking lookup on the task's background thread.
             */
            protected ClientAddress doInBackground(String... locationName) {
                ClientAddress address = null;
                try {
                    address = getSaveAddressLocationFromString(locationName[0]);
                } catch (JSONException e) {
                    latlngCurrentAddress = null;
                } catch (UnsupportedEncodingException e) {
                    latlngCurrentAddress = null;
                } catch (IOException e) {
                    latlngCurrentAddress = null;
                }
                // A failed lookup returns null; onPostExecute then saves without coordinates.
                return address;
            }

            /**
             * Runs on the UI thread, where SaveClient has to start because it reads views and
             * shows a dialog.
             */
            protected void onPostExecute(ClientAddress oClientAddress) {
                if (oClientAddress == null) {
                    latlngCurrentAddress = null;
                    SaveClient(vwSaveClient);
                } else {
                    latlngCurrentAddress = new LatLng(oClientAddress.dLatitude,oClientAddress.dLongitude);
                    SaveClient(vwSaveClient);
                }

            }
        }

        /**
         * True when a network whose type name is WIFI or MOBILE reports connected; other network
         * types are not counted.
         */
        private boolean haveNetworkConnection() {
            boolean haveConnectedWifi = false;
            boolean haveConnectedMobile = false;

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni[] = cm.getAllNetworkInfo();
            for (NetworkInfo netInfo : ni) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo.isConnected())
                        haveConnectedWifi = true;
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo.isConnected())
                        haveConnectedMobile = true;
            }
            return haveConnectedWifi || haveConnectedMobile;
        }

        /**
         * Fills the photo menu from R.menu.mnuphoto; onContextItemSelected tells the items apart
         * by title.
         */
        public void onCreateContextMenu(ContextMenu menu, View v,    ContextMenu.ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            MenuInflater menuInflater = this.getActivity().getMenuInflater();
            menuInflater.inflate(R.menu.mnuphoto, menu);
        }
        /**
         * The item titled "Camera" starts a capture, and any other item opens the gallery. From
         * API 23 both go through CheckPermission1, which launches at once when the permission is
         * held. Older versions launch directly with a file Uri.
         */
        public boolean onContextItemSelected(MenuItem item) {

            if (item.getTitle().equals("Camera")) {
                if (Build.VERSION.SDK_INT > 22) {

                    CheckPermission1("WRITE_EXTERNAL_STORAGE", "CAMERA");
                }
                else {
                    Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    // The camera writes its picture to ClientAppt.png, and request code 0 lets the
                    // result handler find it there.
                    intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()   + "/ClientAppt.png")));
                    getActivity().startActivityForResult( intent, 0 );
                }

            }
            else {
                if (Build.VERSION.SDK_INT > 22) {

                    CheckPermission1("WRITE_EXTERNAL_STORAGE", "GALLERY");
                }
                else
                {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT,  Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString()   + "/ClientImages/")));
                    getActivity().startActivityForResult(photoPickerIntent, SELECT_PICTURE);
                }

            }

            return super.onContextItemSelected(item);
        }

        /**
         * Same handling as the activity's onActivityResult, using this fragment's context for
         * Picasso and the toast.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            try {
                if (requestCode == SELECT_PICTURE && requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                    Uri selectedImageUri = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Get the cursor
                    Cursor cursor = getActivity().getContentResolver().query(selectedImageUri,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    strCurrentImagePath = cursor.getString(columnIndex);
                    cursor.close();
                    ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);  // imageView


                    Uri imageUri = Uri.fromFile(new File(strCurrentImagePath));
                    Picasso.with(oProfileContext).load(imageUri).resize(300,300).skipMemoryCache().centerCrop().into(iProfilePhoto);
                }
                // Camera capture
                if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                    strCurrentImagePath = Environment.getExternalStorageDirectory().toString()   + "/ClientAppt.png";
                    ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);  // imageView

                    Uri imageUri = Uri.fromFile(new File(strCurrentImagePath));
                    Picasso.with(oProfileContext).load(imageUri).resize(300,300).centerCrop().skipMemoryCache().into(iProfilePhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            File fdelete = new File(strCurrentImagePath);

                            if (fdelete.exists()) {
                                fdelete.delete();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } catch (Exception ex)
            {
                Toast.makeText(oProfileContext, "Error selecting image.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Launches the gallery or camera after making sure WRITE_EXTERNAL_STORAGE is held. If it
         * is not held, the request goes out with code 102 for the gallery or 103 for the camera,
         * and onRequestPermissionsResult continues the launch. Launch Uris come from FileProvider
         * with the app's provider authority. Exceptions are logged.
         */
        private void CheckPermission1(String strPermissionName, String strPermissionFor)
        {
            try {
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Below API 23 permissions are granted at install, so the launch happens directly.
                if (currentapiVersion >= Build.VERSION_CODES.M){
                    if (!checkIfAlreadyhavePermission1(strPermissionName))
                    {
                        requestForSpecificPermission1(strPermissionName, strPermissionFor);
                    } else
                    {
                        if (strPermissionName.equals("WRITE_EXTERNAL_STORAGE"))
                        {
                            if (strPermissionFor.equals("GALLERY")) {

                                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString() + "/ClientImages/")));
                                getActivity().startActivityForResult(intent, SELECT_PICTURE);

                            } else
                            {

                                Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                                intent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString()   + "/ClientAppt.png")));
                                getActivity().startActivityForResult( intent, 0 );
                            }
                        }
                    }
                }
                else{
                    if (strPermissionFor.equals("GALLERY")) {

                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString() + "/ClientImages/")));
                        getActivity().startActivityForResult(intent, SELECT_PICTURE);

                    } else
                    {

                        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                        intent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString()   + "/ClientAppt.png")));
                        getActivity().startActivityForResult( intent, 0 );
                    }
                }
            }
            catch (Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
            }
        }


        /**
         * For any name other than WRITE_EXTERNAL_STORAGE, result stays 0, which equals
         * PERMISSION_GRANTED, so the method reports the permission as held.
         */
        private boolean checkIfAlreadyhavePermission1(String strPermission1)
        {
            int result = 0;
            if (strPermission1.equals("WRITE_EXTERNAL_STORAGE"))
            {
                result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (result == PackageManager.PERMISSION_GRANTED){
                return true;
            } else {
                return false;
            }
        }

        /**
         * Asks for WRITE_EXTERNAL_STORAGE with request code 102 for the gallery or 103 for the
         * camera; other combinations request nothing.
         */
        private void requestForSpecificPermission1(String strPermission1,String strPermission1For) {

            if (strPermission1.equals("WRITE_EXTERNAL_STORAGE") && strPermission1For.equals("GALLERY"))
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
            if (strPermission1.equals("WRITE_EXTERNAL_STORAGE") && strPermission1For.equals("CAMERA"))
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            }
        }

        /**
         * On a grant, continues the launch that the request interrupted, matched by request code.
         * A denial does nothing further.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            switch (requestCode) {
                case 103:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {

                        Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                        intent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString()   + "/ClientAppt.png")));
                        getActivity().startActivityForResult( intent, 0 );
                    }
                    break;
                case 102:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {

                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.mivetor.appointmentmanager.provider", new File(Environment.getExternalStorageDirectory().toString() + "/ClientImages/")));
                        getActivity().startActivityForResult(intent, SELECT_PICTURE);
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }


        /**
         * Fragment copy of the activity's GetMax, with the same 0 result for an account without
         * clients.
         */
        private int GetMax() {

            String strClientID = "Select Max(ClientID) ClientID from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID;
            Cursor oClientID = db.rawQuery(strClientID, null);

            int iClientID = 0;
            if (oClientID != null && oClientID.moveToFirst()) {
                do {
                    iClientID = oClientID.getInt(oClientID.getColumnIndex("ClientID"));
                } while (oClientID.moveToNext());
            }

            return iClientID;

        }

        /**
         * Fragment copy of the activity's ClearValues, used by this fragment's save paths.
         */
        private void ClearValues() {
            MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
            spinnerCT.setSelectedIndex(0);
            MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);
            spinnerG.setSelectedIndex(0);
            //Client Details
            BootstrapEditText txtFirstName = (BootstrapEditText) oProfileView.findViewById(R.id.txtFirstName);
            txtFirstName.setText("");
            BootstrapEditText txtLastName = (BootstrapEditText) oProfileView.findViewById(R.id.txtLastName);
            txtLastName.setText("");
            BootstrapEditText txtDesignation = (BootstrapEditText) oProfileView.findViewById(R.id.txtDesign);
            txtDesignation.setText("");
            BootstrapEditText txtPhone = (BootstrapEditText) oProfileView.findViewById(R.id.txtPhone);
            txtPhone.setText("");
            BootstrapEditText txtEmail = (BootstrapEditText) oProfileView.findViewById(R.id.txtEmail);
            txtEmail.setText("");
            BootstrapEditText txtInterests = (BootstrapEditText) oProfileView.findViewById(R.id.txtInterests);
            txtInterests.setText("");
            BootstrapEditText txtLikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtLikes);
            txtLikes.setText("");
            BootstrapEditText txtDislikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtDislikes);
            txtDislikes.setText("");
            //Profile Photo
            ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
            iProfilePhoto.setImageResource(android.R.color.transparent);
        }

        /**
         * Sets the font and the FontSize-derived size in sp on exact TextView, BootstrapButton and
         * BootstrapEditText instances under parent. It re-measures the display and re-reads the
         * preference at every level of the recursion.
         */
        void applyFontRecursively2(ViewGroup parent, Typeface font) {

            String strSize = "";
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            String strSize1 = "";
            if (screenInches <= 4.0)
            {
                strSize1 = "LDPI";
            } else  if (screenInches > 4.0 && screenInches <= 5.0)
            {
                strSize1 = "MDPI";
            } else  if (screenInches > 5.0 && screenInches <= 7.0)
            {
                strSize1 = "HDPI";
            } else  if (screenInches > 7.0 && screenInches <= 9.0)
            {
                strSize1 = "XHDPI";
            } else  if (screenInches > 9.0 && screenInches <= 14.0)
            {
                strSize1 = "XXHDPI";
            }

            if (strSize1 == "LDPI" || strSize1 == "MDPI")
            {
                strSize = "12";
            } else if (strSize1 == "HDPI"){
                strSize = "14";
            } else if (strSize1 == "XHDPI"){
                strSize = "20";
            } else if (strSize1 == "XXHDPI"){
                strSize = "22";
            } else
                strSize = "14";


            // A stored FontSize wins, and "1" falls back to the diagonal size; for example, it
            // gives 20 sp on an 8-inch screen.
            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", strSize));
            if (iFontSize == 1)
            {
                iFontSize = Integer.valueOf(strSize);
            }

            final int N = parent.getChildCount();
            for (int i = 0; i < N; ++i) {
                final View child = parent.getChildAt(i);
                if(child instanceof ViewGroup) {
                    applyFontRecursively2((ViewGroup) child, font);
                }
                else
                {
                    //Set type face
                    if (child != null)
                    {
                        if (child.getClass() == TextView.class)
                        {
                            ((TextView)child).setTypeface(font);
                            ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        } else  if (child.getClass() == BootstrapButton.class)
                        {
                            ((BootstrapButton)child).setTypeface(font);
                            ((BootstrapButton)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                        else  if (child.getClass() == BootstrapEditText.class)
                        {
                            ((BootstrapEditText)child).setTypeface(font);
                            ((BootstrapEditText)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                    }


                }
            }
        }

    }



    /**
     * Address tab: the four address fields, a place autocomplete box, a search button and a map
     * shown in place of the fields, with lookups by text, map tap or device location. A successful
     * lookup moves the marker, sets latlngCurrentAddress and fills the fields through
     * SetMapDetailValues, which the save code then reads.
     */
    public static  class   LaunchpadSectionFragment extends Fragment implements LocationListener,
            GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback
    {
        /**
         * Places client used by the autocomplete adapter and place lookups; connected in
         * onCreateView.
         */
        protected GoogleApiClient mGoogleApiClient;
        private PlaceAutocompleteAdapter mAdapter;
        static Context oAddressContext;
        private AutoCompleteTextView mAutocompleteView;
        private GoogleMap map;
        private String strCurrentAddress;
        ArrayList<LatLng> arrLatLng;
        List<ClientDetails> lstClient;
        LocationManager locationManager;

        /**
         * Picking a suggestion looks the place up by id. The callback then geocodes the text now
         * in the box with GeocoderTask rather than reading coordinates from the place result.
         */
        private AdapterView.OnItemClickListener mAutocompleteClickListener
                = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
                try
                {
                    strCurrentAddress = "";
                    final PlaceAutocompleteAdapter.PlaceAutocomplete item = mAdapter.getItem(position);
                    mAdapter.notifyDataSetChanged();
                    final String placeId = String.valueOf(item.placeId);
                    PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                            .getPlaceById(mGoogleApiClient, placeId);
                    placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
                    Toast.makeText(oAddressContext, "Selected: " + item.description, Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    Toast.makeText(oAddressContext, "Error Occured.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        /**
         * Releases the buffer in both outcomes; on success it starts GeocoderTask on the
         * autocomplete text.
         */
        private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
                = new ResultCallback<PlaceBuffer>() {
            @Override
            public void onResult(PlaceBuffer places) {
                try {
                    if (!places.getStatus().isSuccess())
                    {
                        places.release();
                        return;
                    }
                    places.get(0);

                    mAutocompleteView.setSelection(0);
                    new GeocoderTask().execute(mAutocompleteView.getText().toString());


                    places.release();
                }
                catch (Exception ex)
                {
                    Toast.makeText(oAddressContext, "Error Occured.", Toast.LENGTH_SHORT).show();
                }
            }
        };


        /**
         * Publishes the root as oAddressView, then styles the page and sets up the map toggle. It
         * shows stored data for view or edit, adjusts controls for the location modes, wires
         * search and clear, and asks for the map.
         */
        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.addressview, container, false);
            oAddressView = rootView;
            oAddressContext = this.getActivity();
            // latlngCurrentAddress is static, so it is cleared here to stop coordinates from an
            // earlier screen being saved with this client.
            latlngCurrentAddress = null;

            strCurrentAddress = "";
            try
            {
                String strFontTypeLocal = SPInApp.getString("FontType", "1");
                String strPath = "fonts/lucida.ttf";
                if (strFontTypeLocal.equals("1")) {
                    strPath = "fonts/lucida.ttf";
                    //Default(LucidaConsole)
                } else if (strFontTypeLocal.equals("2")) {
                    strPath = "fonts/timesroman.ttf";
                    //Times Roman
                } else if (strFontTypeLocal.equals("3")) {
                    strPath = "fonts/arial.ttf";
                    //Arial
                } else if (strFontTypeLocal.equals("4")) {
                    strPath = "fonts/mono.ttf";

                }

                String strSize1 = "";
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                double x = Math.pow(dm.widthPixels/dm.xdpi,2);
                double y = Math.pow(dm.heightPixels/dm.ydpi,2);
                double screenInches = Math.sqrt(x+y);
                if (screenInches <= 4.0)
                {
                    strSize1 = "LDPI";
                } else  if (screenInches > 4.0 && screenInches <= 5.0)
                {
                    strSize1 = "MDPI";
                } else  if (screenInches > 5.0 && screenInches <= 7.0)
                {
                    strSize1 = "HDPI";
                } else  if (screenInches > 7.0 && screenInches <= 9.0)
                {
                    strSize1 = "XHDPI";
                } else  if (screenInches > 9.0 && screenInches <= 14.0)
                {
                    strSize1 = "XXHDPI";
                }

                String strSize = "";
                if (strSize1 == "LDPI" || strSize1 == "MDPI")
                {
                    strSize = "12";
                } else if (strSize1 == "HDPI"){
                    strSize = "14";
                } else if (strSize1 == "XHDPI"){
                    strSize = "20";
                } else if (strSize1 == "XXHDPI"){
                    strSize = "22";
                } else
                    strSize = "14";

                // Same FontSize rule as the profile page; the size is also applied to the
                // autocomplete box below.
                Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", strSize));
                if (iFontSize == 1)
                {
                    iFontSize = Integer.valueOf(strSize);
                }

                Typeface font = Typeface.createFromAsset(getActivity().getAssets(),strPath);
                ViewGroup root = (ViewGroup)rootView.findViewById(R.id.liAddressData);
                applyFontRecursively1(root, font);

                // Initial state: the map and its Cancel and Done buttons are hidden, and the
                // address fields and Select-from-map button are shown.
                final BootstrapButton oCancelMap = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                oCancelMap.setVisibility(View.GONE);
                final RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                liap.setVisibility(View.GONE);

                final BootstrapButton oDoneMap = (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                oDoneMap.setVisibility(View.GONE);
                final BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                // Switches from the fields to the map. Cancel and Done both switch back and end in
                // the same state. Neither changes latlngCurrentAddress, which map taps set through
                // GeocoderCoordTask.
                oSelectMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                        final RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                        liAddress.setVisibility(View.GONE);
                        final RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                        liap.setVisibility(View.VISIBLE);
                        //
                        final BootstrapButton oCancelMap = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                        oCancelMap.setVisibility(View.VISIBLE);
                        oCancelMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                oSelectMap.setVisibility(View.VISIBLE);
                                RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                liAddress.setVisibility(View.VISIBLE);
                                RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                liap.setVisibility(View.GONE);
                                BootstrapButton oDoneMap =  (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                                oDoneMap.setVisibility(View.GONE);
                            }
                        });
                        //
                        final BootstrapButton oDoneMap = (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                        oDoneMap.setVisibility(View.VISIBLE);
                        oDoneMap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                                oSelectMap.setVisibility(View.VISIBLE);
                                RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                liAddress.setVisibility(View.VISIBLE);
                                RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                liap.setVisibility(View.GONE);
                                BootstrapButton oCancelMap =  (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                                oCancelMap.setVisibility(View.GONE);
                            }
                        });
                        //
                    }
                });

                // Viewing with a stored address: the fields are filled read-only and, when online
                // with a non-zero latitude, the page opens straight on the map. A latitude of 0 is
                // treated as no stored coordinates.
                if (strMode.equals("ViewClient"))
                {
                    if (oAddressDetails != null)
                    {
                        SetMapDetailValues(oAddressDetails.strAddress,oAddressDetails.strCity,oAddressDetails.strState,oAddressDetails.strCountry,false);
                        if (haveNetworkConnection())
                        {
                            if (oAddressDetails.dLatitude != 0 ) {
                                oSelectMap.setVisibility(View.GONE);
                                RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                liAddress.setVisibility(View.GONE);
                                RelativeLayout liMap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                liMap.setVisibility(View.VISIBLE);
                                BootstrapButton oCancelMapView = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                                oCancelMapView.setVisibility(View.VISIBLE);
                                //
                                oCancelMapView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setVisibility(View.GONE);
                                        BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                                        oSelectMap.setVisibility(View.VISIBLE);
                                        RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                        liAddress.setVisibility(View.VISIBLE);
                                        RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                        liap.setVisibility(View.GONE);
                                        BootstrapButton oDoneMap = (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                                        oDoneMap.setVisibility(View.GONE);
                                    }
                                });
                                //
                                BootstrapButton oDoneMapView = (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                                oDoneMapView.setVisibility(View.VISIBLE);
                                oDoneMapView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setVisibility(View.GONE);
                                        BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                                        oSelectMap.setVisibility(View.VISIBLE);
                                        RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                        liAddress.setVisibility(View.VISIBLE);
                                        RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                        liap.setVisibility(View.GONE);
                                        BootstrapButton oCancelMap = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                                        oCancelMap.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }
                    }  else
                    {
                        // Viewing with no stored address: the empty fields are made non-focusable
                        // so they cannot be typed into.
                        BootstrapEditText txtAddress = (BootstrapEditText)  oAddressView.findViewById(R.id.txtAddress);
                        BootstrapEditText txtcity = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcity);
                        BootstrapEditText txtstate = (BootstrapEditText)  oAddressView.findViewById(R.id.txtstate);
                        BootstrapEditText txtcountry = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcountry);
                        txtAddress.setFocusable(false);
                        txtcity.setFocusable(false);
                        txtstate.setFocusable(false);
                        txtcountry.setFocusable(false);
                    }
                } else if (strMode.equals("EditClient"))
                {
                    // Editing with a stored address: the same as viewing, except that the fields
                    // stay editable.
                    if (oAddressDetails != null)
                    {
                        SetMapDetailValues(oAddressDetails.strAddress,oAddressDetails.strCity,oAddressDetails.strState,oAddressDetails.strCountry,true);
                        if (haveNetworkConnection())
                        {
                            if (oAddressDetails.dLatitude != 0)
                            {

                                oSelectMap.setVisibility(View.GONE);
                                RelativeLayout liAddress = (RelativeLayout)rootView.findViewById(R.id.liAddress);
                                liAddress.setVisibility(View.GONE);
                                RelativeLayout liMap = (RelativeLayout)rootView.findViewById(R.id.liMapView);
                                liMap.setVisibility(View.VISIBLE);
                                BootstrapButton oCancelMapView = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                                oCancelMapView.setVisibility(View.VISIBLE);
                                oCancelMapView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setVisibility(View.GONE);
                                        BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                                        oSelectMap.setVisibility(View.VISIBLE);
                                        RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                        liAddress.setVisibility(View.VISIBLE);
                                        RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                        liap.setVisibility(View.GONE);
                                        BootstrapButton oDoneMap = (BootstrapButton) rootView.findViewById(R.id.btnDoneMap);
                                        oDoneMap.setVisibility(View.GONE);
                                    }
                                });
                                //
                                oDoneMap.setVisibility(View.VISIBLE);
                                oDoneMap.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        v.setVisibility(View.GONE);
                                        BootstrapButton oSelectMap = (BootstrapButton) rootView.findViewById(R.id.btnSelectFromMap);
                                        oSelectMap.setVisibility(View.VISIBLE);
                                        RelativeLayout liAddress = (RelativeLayout) rootView.findViewById(R.id.liAddress);
                                        liAddress.setVisibility(View.VISIBLE);
                                        RelativeLayout liap = (RelativeLayout) rootView.findViewById(R.id.liMapView);
                                        liap.setVisibility(View.GONE);
                                        BootstrapButton oCancelMap = (BootstrapButton) rootView.findViewById(R.id.btnCancelMap);
                                        oCancelMap.setVisibility(View.GONE);
                                    }
                                });
                            }

                        }

                    }
                }

                mAutocompleteView =
                        (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_places);
                mAutocompleteView.setTypeface(font);
                mAutocompleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                // Text in the box shows Search and hides Clear; an empty box shows Clear and hides
                // Search.
                mAutocompleteView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        BootstrapButton oClear = (BootstrapButton) rootView.findViewById(R.id.btnClear);
                        BootstrapButton oSearch = (BootstrapButton) rootView.findViewById(R.id.btnSearch);
                        if (s.length() > 0) {
                            oClear.setVisibility(View.GONE);
                            oSearch.setVisibility(View.VISIBLE);
                        } else {
                            oClear.setVisibility(View.VISIBLE);
                            oSearch.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);

                // The buffer-distance row is shown only when searching around the current location
                // or a named place.
                if (strMode.equals("CurrentLocation") || strMode.equals("PlaceName"))
                {
                    LinearLayout liBufferDist = (LinearLayout) rootView.findViewById(R.id.liBufferDistance);
                    liBufferDist.setVisibility(View.VISIBLE);
                }
                // Current-location mode hides the autocomplete box, its two buttons, the
                // powered-by logo and the locate icon.
                if (strMode.equals("CurrentLocation"))
                {
                    ImageView imgPowered = (ImageView) rootView.findViewById(R.id.poweredby);
                    ImageView imgCurrentLocation = (ImageView) rootView.findViewById(R.id.imgCurrentLocation);
                    BootstrapButton oClear = (BootstrapButton) rootView.findViewById(R.id.btnClear);
                    BootstrapButton oSearch = (BootstrapButton) rootView.findViewById(R.id.btnSearch);
                    imgPowered.setVisibility(View.GONE);
                    imgCurrentLocation.setVisibility(View.GONE);
                    mAutocompleteView.setVisibility(View.GONE);
                    oClear.setVisibility(View.GONE);
                    oSearch.setVisibility(View.GONE);

                }
                if (strMode.equals("PlaceName"))
                {
                    ImageView imgCurrentLocation = (ImageView) rootView.findViewById(R.id.imgCurrentLocation);
                    imgCurrentLocation.setVisibility(View.GONE);
                }

                // Builds and connects the Places client. A failure clears the coordinates and
                // shows the message, and the adapter below then receives the client as it stands.
                try {
                    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                            .addApi(Places.GEO_DATA_API)
                            .build();

                    mGoogleApiClient.connect();
                } catch (Exception ex) {
                    latlngCurrentAddress = null;
                    Toast.makeText(oAddressContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Suggestions are biased to BOUNDS_GREATER_SYDNEY, with null passed for the
                // filter.
                mAdapter = new PlaceAutocompleteAdapter(getActivity(), android.R.layout.simple_list_item_1,
                        mGoogleApiClient, BOUNDS_GREATER_SYDNEY, null);
                mAutocompleteView.setAdapter(mAdapter);
                mAutocompleteView.setSelection(0);
                BootstrapButton oClear = (BootstrapButton) rootView.findViewById(R.id.btnClear);
                // Hides the keyboard, empties the box and, outside current-location mode, shows
                // Search again. latlngCurrentAddress is left as it was.
                oClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = getActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        mAutocompleteView.setText("");
                        BootstrapButton oSearch = (BootstrapButton) oAddressView.findViewById(R.id.btnSearch);
                        v.setVisibility(View.GONE);
                        if (!strMode.equals("CurrentLocation")) {
                            oSearch.setVisibility(View.VISIBLE);
                        }
                    }
                });
                lstClient = new ArrayList<ClientDetails>();

                ImageView imgCurrentLocation = (ImageView) rootView.findViewById(R.id.imgCurrentLocation);
                imgCurrentLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GetDefaultLocation();
                    }
                });
                final BootstrapButton oSearch = (BootstrapButton) rootView.findViewById(R.id.btnSearch);
                // Geocodes the typed text in the background. The catch sees only exceptions thrown
                // while starting the task; GeocoderTask reports lookup failures itself.
                oSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try
                        {
                            new GeocoderTask().execute(mAutocompleteView.getText().toString());
                        }
                        catch (Exception ex)
                        {
                            latlngCurrentAddress= null;
                            mAutocompleteView.setText("");

                            BootstrapButton oSearch = (BootstrapButton)oAddressView.findViewById(R.id.btnSearch);
                            BootstrapButton oClear = (BootstrapButton)oAddressView.findViewById(R.id.btnClear);
                            if (!strMode.equals("CurrentLocation")) {
                                oSearch.setVisibility(View.VISIBLE);
                            }
                            oClear.setVisibility(View.GONE);
                            Toast.makeText(oAddressContext, "Location Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                if (!strMode.equals("CurrentLocation")) {
                    oSearch.setVisibility(View.VISIBLE);
                }
                oClear.setVisibility(View.GONE);

                getFragmentManager();
                // The map is a platform MapFragment in the activity's layout, found through the
                // activity's platform fragment manager. getMapAsync calls onMapReady once the map
                // can be used.
                MapFragment myMapFragment = (MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.map);
                myMapFragment.getMapAsync(this);
            }
            catch (Exception ex)
            {
                // A set-up failure leaves the page partly wired and shows a toast.
                Toast.makeText(oAddressContext, "Error Occured", Toast.LENGTH_SHORT).show();
            }
            return rootView;
        }


        /**
         * Same as applyFontRecursively2, with AutoCompleteTextView added to the classes that get
         * the font and size.
         */
        void applyFontRecursively1(ViewGroup parent, Typeface font) {

            String strSize = "";
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            String strSize1 = "";
            if (screenInches <= 4.0)
            {
                strSize1 = "LDPI";
            } else  if (screenInches > 4.0 && screenInches <= 5.0)
            {
                strSize1 = "MDPI";
            } else  if (screenInches > 5.0 && screenInches <= 7.0)
            {
                strSize1 = "HDPI";
            } else  if (screenInches > 7.0 && screenInches <= 9.0)
            {
                strSize1 = "XHDPI";
            } else  if (screenInches > 9.0 && screenInches <= 14.0)
            {
                strSize1 = "XXHDPI";
            }

            if (strSize1 == "LDPI" || strSize1 == "MDPI")
            {
                strSize = "12";
            } else if (strSize1 == "HDPI"){
                strSize = "14";
            } else if (strSize1 == "XHDPI"){
                strSize = "20";
            } else if (strSize1 == "XXHDPI"){
                strSize = "22";
            } else
                strSize = "14";


            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", strSize));
            if (iFontSize == 1)
            {
                iFontSize = Integer.valueOf(strSize);
            }

            final int N = parent.getChildCount();
            for (int i = 0; i < N; ++i) {
                final View child = parent.getChildAt(i);
                if(child instanceof ViewGroup) {
                    applyFontRecursively1((ViewGroup) child, font);
                }
                else
                {
                    //Set type face
                    if (child != null)
                    {
                        if (child.getClass() == TextView.class)
                        {
                            ((TextView)child).setTypeface(font);
                            ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);

                        } else  if (child.getClass() == BootstrapButton.class)
                        {
                            ((BootstrapButton)child).setTypeface(font);
                            ((BootstrapButton)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                        else  if (child.getClass() == BootstrapEditText.class)
                        {
                            ((BootstrapEditText)child).setTypeface(font);
                            ((BootstrapEditText)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        } else  if (child.getClass() == AutoCompleteTextView.class)
                        {
                            ((AutoCompleteTextView)child).setTypeface(font);
                            ((AutoCompleteTextView)child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                    }


                }
            }
        }

        /**
         * Same check as the profile fragment's copy: true when a WIFI or MOBILE network reports
         * connected.
         */
        private boolean haveNetworkConnection() {
            boolean haveConnectedWifi = false;
            boolean haveConnectedMobile = false;

            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni[] = cm.getAllNetworkInfo();
            for (NetworkInfo netInfo : ni) {
                if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                    if (netInfo.isConnected())
                        haveConnectedWifi = true;
                if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (netInfo.isConnected())
                        haveConnectedMobile = true;
            }
            return haveConnectedWifi || haveConnectedMobile;
        }

        /**
         * Starts getting the device location. From API 23 this goes through the runtime permission
         * path in CheckPermission; below that it goes through CheckLocationAccess, which also
         * checks that a provider is on.
         */
        private void GetDefaultLocation() {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (Build.VERSION.SDK_INT > 22) {

                CheckPermission("ACCESS_FINE_LOCATION");
            }
            else
            {
                CheckLocationAccess();
            }
        }


        // *** for location *** //
        private void CheckLocationAccess()
        {
            // With GPS and network location both off, offers the location settings screen and
            // stops. Otherwise, if a location permission is held, the last known network fix is
            // used at once and network updates follow; without a permission nothing happens.
            locationManager = (LocationManager)oContext.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try {
                gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {}
            try {
                network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch(Exception ex) {}
            if(!gps_enabled && !network_enabled) {
                // notify user
                AlertDialog.Builder dialog = new AlertDialog.Builder(oContext);
                dialog.setMessage("Please enable location access from settings.");
                dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        oContext.startActivity(myIntent);
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {

                    }
                });
                dialog.show();
            }
            else
            {
                if (ContextCompat.checkSelfPermission(oContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(oContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if(location!=null)
                    {
                        onLocationChanged(location);
                    }
                    // Updates come at most every 20000 ms (20 s) with no minimum distance;
                    // CheckPermission and the permission result use 200000 ms (200 s) instead.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 20000, 0, this);
                }
            }
        }

        /**
         * From API 23: asks for ACCESS_FINE_LOCATION with code 101 if it is not held; otherwise
         * uses the last known network fix and starts network updates at once. Unlike
         * CheckLocationAccess, it does not check whether a provider is enabled.
         */
        private void CheckPermission(String strPermissionName) {
            if (Build.VERSION.SDK_INT > 22) {
                if (!checkIfAlreadyhavePermission(strPermissionName)) {
                    requestForSpecificPermission(strPermissionName);
                } else {
                    if (strPermissionName.equals("ACCESS_FINE_LOCATION")) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(location!=null)
                            {
                                onLocationChanged(location);
                            }
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200000, 0, this);
                        }
                    }
                }
            }
        }

        /**
         * For names other than ACCESS_FINE_LOCATION, result stays 0, equal to PERMISSION_GRANTED,
         * so they are reported as held.
         */
        private boolean checkIfAlreadyhavePermission(String strPermission) {
            int result = 0;
            if (strPermission.equals("ACCESS_FINE_LOCATION")) {
                result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

            }
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }

        private void requestForSpecificPermission(String strPermission) {

            if (strPermission.equals("ACCESS_FINE_LOCATION")) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }

        }

        /**
         * The toast appears on every permission result, granted or denied. Code 101 granted
         * continues as CheckPermission would; other codes go to the superclass.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
            Toast.makeText(getActivity(),"This app requires gps permission to work.", Toast.LENGTH_SHORT).show();
            switch (requestCode) {
                case 101:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            if(location!=null)
                            {
                                onLocationChanged(location);
                            }
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200000, 0, this);
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        /**
         * Fills the R.string.place_details format with name, id, address, phone and website, and
         * parses the result as HTML.
         */
        private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                                  CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
            return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                    websiteUri));
        }

        /**
         * Each fix, the last known one and every later update, starts a reverse geocode that moves
         * the marker and rewrites the address fields. Updates therefore keep replacing the field
         * text until onDestroy removes them.
         */
        @Override
        public void onLocationChanged(Location location) {
            // Getting latitude of the current location
            double dLatitude = location.getLatitude();
            double dLongitude = location.getLongitude();
            LatLng myLat = new LatLng(dLatitude, dLongitude);

            try
            {
                new GeocoderCoordTask().execute(myLat);
            }
            catch (Exception ex)
            {
                latlngCurrentAddress = null;
                mAutocompleteView.setText("");
                BootstrapButton oSearch = (BootstrapButton)oAddressView.findViewById(R.id.btnSearch);
                BootstrapButton oClear = (BootstrapButton)oAddressView.findViewById(R.id.btnClear);
                if (!strMode.equals("CurrentLocation")) {
                    oSearch.setVisibility(View.VISIBLE);
                }
                oClear.setVisibility(View.GONE);
                Toast.makeText(oAddressContext, "Location Not Found.", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Returns true when Google Play services are usable; otherwise shows the services error
         * dialog on the host activity and returns false.
         */
        private boolean isGooglePlayServicesAvailable() {
            // Check that Google Play services is available
            int resultCode =
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(oAddressContext);
            // If Google Play services is available
            if (ConnectionResult.SUCCESS == resultCode)
            {
                return true;
            } else {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) oAddressContext, 0).show();
                return false;
            }
        }

        /**
         * A failed Places connection clears the coordinates and shows the error code.
         */
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            latlngCurrentAddress = null;
            Toast.makeText(oAddressContext,
                    "Could not connect to Google API Client: Error " + result.getErrorCode(),
                    Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        /**
         * removeUpdates takes this fragment as the listener that requested the updates;
         * locationManager is null unless a location was requested.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Location updates stop with the screen.
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }

        /**
         * Stores the map for the geocoding tasks and sets its listeners. Marker taps only open the
         * info window, because returning true skips the map's default camera move.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    return true;
                }
            });
            // Tapping the map picks a location only in new and edit modes, by reverse geocoding
            // the tapped point.
            if (strMode.equals("NewClient") ||  strMode.equals("EditClient"))
            {
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        try
                        {
                            new GeocoderCoordTask().execute(latLng);
                        }
                        catch (Exception ex)
                        {
                            latlngCurrentAddress = null;
                            mAutocompleteView.setText("");
                            BootstrapButton oSearch = (BootstrapButton)oAddressView.findViewById(R.id.btnSearch);
                            BootstrapButton oClear = (BootstrapButton)oAddressView.findViewById(R.id.btnClear);
                            if (!strMode.equals("CurrentLocation")) {
                                oSearch.setVisibility(View.VISIBLE);
                            }
                            oClear.setVisibility(View.GONE);
                            Toast.makeText(oAddressContext, "Location Not Found.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
            // Edit and view with stored non-zero coordinates: they are reverse geocoded with
            // bFirsttime set, so the result also refills the profile form. PlaceName mode geocodes
            // the text passed in the "Value" extra.
            if (strMode.equals("EditClient") || strMode.equals("ViewClient")) {
                bFirsttime = true;
                if (oAddressDetails != null)
                {
                    if (oAddressDetails.dLatitude != 0) {
                        new GeocoderCoordTask().execute(new LatLng(oAddressDetails.dLatitude, oAddressDetails.dLongitude));
                    }
                }
            }
            else
            {
                if (strMode.equals("PlaceName")) {
                    new GeocoderTask().execute(strPlaceName);
                }

            }


        }


        // Geocodes a place name and shows it on the map
        private class GeocoderTask extends
                AsyncTask<String, Void, ClientAddress> {

            private MarkerOptions markerOptions;
            private LatLng latLng;

            /**
             * The lookup blocks on HTTP, so it runs here. A failure clears the coordinates and
             * bFirsttime and yields null.
             */
            @Override
            protected ClientAddress doInBackground(String... locationName) {
                ClientAddress address = null;
                try {
                    address = getLocationFromString(locationName[0]);
                } catch (JSONException e) {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                }
                return address;
            }

            /**
             * Back on the UI thread: hides the keyboard, then either reports no location or
             * replaces the map marker with the result. On success it also stores the coordinates,
             * zooms in and fills the fields.
             */
            @Override
            protected void onPostExecute(ClientAddress oClientAddress) {

                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (oClientAddress == null) {
                    bFirsttime = false;
                    latlngCurrentAddress = null;
                    Toast.makeText(oAddressContext, "No Location found", Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing first leaves a single marker on the map, the latest result.
                    map.clear();
                    LatLng currentlatlng = new LatLng(oClientAddress.dLatitude,
                            oClientAddress.dLongitude);
                    map.addMarker(new MarkerOptions()
                            .position(currentlatlng)
                            .title(oClientAddress.strFullAddress)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current)));

                    latlngCurrentAddress = currentlatlng;
                    strCurrentAddress = oClientAddress.strFullAddress;
                    map.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(currentlatlng, 15));
                    BootstrapButton oSearch = (BootstrapButton)oAddressView.findViewById(R.id.btnSearch);
                    BootstrapButton oClear = (BootstrapButton)oAddressView.findViewById(R.id.btnClear);
                    oSearch.setVisibility(View.GONE);
                    if (!strMode.equals("CurrentLocation")) {
                        oClear.setVisibility(View.VISIBLE);
                    }
                    // Normally only the address fields are filled. On the first result after
                    // onMapReady in edit or view mode, the profile form is refilled too and the
                    // flag is cleared.
                    if (!bFirsttime) {
                        SetMapDetailValues(oClientAddress.strAddress ,oClientAddress.strCity,oClientAddress.strState,oClientAddress.strCountry,true);

                        if (strMode.equals("PlaceName")) {
                            map.animateCamera(CameraUpdateFactory
                                    .zoomTo(15));
                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(currentlatlng, 15));
                        }
                    } else {
                        SetMapDetailValues(oClientAddress.strAddress ,oClientAddress.strCity,oClientAddress.strState,oClientAddress.strCountry,true);
                        SetEditProfileDetailValues(true);
                        bFirsttime = false;
                    }
                }
            }
        }

        /**
         * Reverse geocoding for map taps, device location fixes and the stored coordinates loaded
         * by onMapReady. Success and failure are handled the same way as in GeocoderTask.
         */
        private class GeocoderCoordTask extends AsyncTask<LatLng, Void, ClientAddress>
        {
            private MarkerOptions markerOptions;
            private LatLng latLng;
            @Override
            protected ClientAddress doInBackground(LatLng... coord)
            {
                // Geocoding from Coordinates
                ClientAddress address = null;
                try
                {
                    address = getStringFromLocation(coord[0]);

                } catch (UnsupportedEncodingException e)
                {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                } catch (JSONException e) {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    latlngCurrentAddress = null;
                    bFirsttime = false;
                    e.printStackTrace();
                }
                return address;
            }
            protected void onPostExecute(ClientAddress address)
            {
                if (address == null)
                {
                    bFirsttime = false;
                    latlngCurrentAddress = null;
                    Toast.makeText(oAddressContext, "No Location found", Toast.LENGTH_SHORT).show();

                } else {
                    map.clear();
                    LatLng currentlatlng = new LatLng(address.dLatitude,
                            address.dLongitude);
                    latlngCurrentAddress = currentlatlng;
                    strCurrentAddress = address.strFullAddress;
                    map.addMarker(new MarkerOptions()
                            .position(currentlatlng)
                            .title(address.strFullAddress)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current)));
                    BootstrapButton oSearch = (BootstrapButton)oAddressView.findViewById(R.id.btnSearch);
                    BootstrapButton oClear = (BootstrapButton)oAddressView.findViewById(R.id.btnClear);
                    oSearch.setVisibility(View.GONE);
                    if (!strMode.equals("CurrentLocation")) {
                        oClear.setVisibility(View.VISIBLE);
                    }
                    map.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(currentlatlng, 15));

                    if (!bFirsttime)
                    {

                        SetMapDetailValues(address.strAddress ,address.strCity,address.strState,address.strCountry,true);


                        // In current-location mode, the client list is reset and the camera is
                        // zoomed to the fix.
                        if (strMode.equals("CurrentLocation"))
                        {
                            map.animateCamera(CameraUpdateFactory
                                    .zoomTo(15));
                            lstClient = new ArrayList<ClientDetails>();

                            map.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(currentlatlng, 15));


                        }

                    } else
                    {

                        SetMapDetailValues(address.strAddress ,address.strCity,address.strState,address.strCountry,true);
                        SetEditProfileDetailValues(true);
                        bFirsttime = false;

                    }
                }
            }
        }

        /**
         * Same request and parsing as the profile fragment's getSaveAddressLocationFromString. The
         * two are separate instance methods of separate static classes, so a change to one needs
         * the same change in the other.
         */
        public ClientAddress getLocationFromString(String address) throws JSONException, UnsupportedEncodingException {
            HttpGet httpGet = new HttpGet("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&ka&sensor=false");
            HttpClient client = new DefaultHttpClient();
            HttpEntity entity;
            StringBuilder stringBuilder = new StringBuilder();
            try {
                HttpResponse response = client.execute(httpGet);
                entity = response.getEntity();
                InputStream stream = entity.getContent();
                int b;
                while ((b = stream.read()) != -1) {
                    stringBuilder.append((char) b);
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject = new JSONObject(stringBuilder.toString());
            double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");

            JSONArray arrResults = jsonObject.getJSONArray("results");
            String strFullAddress = arrResults.getJSONObject(0).getString("formatted_address");
            String strStreetNo = "";
            String strCountry = "";
            String strState = "";
            String strCity = "";
            String strStreetName = "";
            for (int i = 0; i < arrResults.length(); i++)
            {
                JSONArray arrAddressComponents = arrResults.getJSONObject(i).getJSONArray("address_components");
                for (int j = 0; j < arrAddressComponents.length(); j++)
                {
                    String strAddress_Components = arrAddressComponents.getString(j);
                    if (strAddress_Components.contains("street_number"))
                    {
                        strStreetNo = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    if (strAddress_Components.contains("street_address") || strAddress_Components.contains("route") || strAddress_Components.contains("neighborhood") || strAddress_Components.contains("point_of_interest") || strAddress_Components.contains("establishment"))
                    {
                        strStreetName = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("locality"))
                    {
                        strCity = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("administrative_area_level_1") || strAddress_Components.contains("administrative_area_level_2"))
                    {
                        strState = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("country"))
                    {
                        strCountry = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }

                }
            }

            strStreetName = strStreetNo + " " + strStreetName;
            strStreetName = strStreetName.trim();

            ClientAddress oClientAddress = new ClientAddress(0, 0, strFullAddress, strStreetName, strCity,  strState, strCountry, lat, lng, iUserID);
            return oClientAddress;
        }

        /**
         * Reverse-geocodes a point with a blocking HTTP GET. Unlike the text lookup, network
         * errors are not caught here and reach the calling task as IOException, of which
         * ClientProtocolException is a subclass.
         */
        public ClientAddress getStringFromLocation(LatLng location) throws ClientProtocolException, IOException, JSONException {
            // Locale.ENGLISH keeps a dot as the decimal sign and %f gives six decimals, so 51.5
            // becomes 51.500000. The language parameter gets the device's country code, for
            // example "US".
            String url = String.format(Locale.ENGLISH, "https://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="+Locale.getDefault().getCountry()+"&key=YOUR_API_KEY", location.latitude, location.longitude);

            HttpGet httpGet = new HttpGet(url);
            HttpClient client = new DefaultHttpClient();
            HttpEntity entity;
            StringBuilder stringBuilder = new StringBuilder();

            HttpResponse response = client.execute(httpGet);
            entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject = new JSONObject(stringBuilder.toString());

            // The returned coordinates are those of the first result, not the point asked about,
            // so a marker placed from them sits on the matched address.
            double lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            double lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");

            JSONArray arrResults = jsonObject.getJSONArray("results");
            String strFullAddress = arrResults.getJSONObject(0).getString("formatted_address");
            String strStreetNo = "";
            String strCountry = "";
            String strState = "";
            String strCity = "";
            String strStreetName = "";
            for (int i = 0; i < arrResults.length(); i++)
            {
                JSONArray arrAddressComponents = arrResults.getJSONObject(i).getJSONArray("address_components");
                for (int j = 0; j < arrAddressComponents.length(); j++)
                {
                    String strAddress_Components = arrAddressComponents.getString(j);
                    if (strAddress_Components.contains("street_number"))
                    {
                        strStreetNo = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    if (strAddress_Components.contains("street_address") || strAddress_Components.contains("route") || strAddress_Components.contains("neighborhood") || strAddress_Components.contains("point_of_interest") || strAddress_Components.contains("establishment"))
                    {
                        strStreetName = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("locality"))
                    {
                        strCity = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("administrative_area_level_1") || strAddress_Components.contains("administrative_area_level_2"))
                    {
                        strState = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }
                    else if (strAddress_Components.contains("country"))
                    {
                        strCountry = arrAddressComponents.getJSONObject(j).getString("long_name");
                    }

                }
            }

            strStreetName = strStreetNo + " " + strStreetName;
            strStreetName = strStreetName.trim();

            ClientAddress oClientAddress = new ClientAddress(0, 0, strFullAddress, strStreetName, strCity,  strState, strCountry, lat, lng, iUserID);
            return oClientAddress;
        }

    }

    /**
     * Writes the four address fields of the address tab. false also makes them non-focusable; true
     * leaves focusability unchanged and does not undo an earlier false.
     */
    public static void SetMapDetailValues(String strStreetAddress, String strCityAddress, String strStateAddress,String strCountryAddress, boolean bMapDetails) {

        BootstrapEditText txtAddress = (BootstrapEditText)  oAddressView.findViewById(R.id.txtAddress);
        txtAddress.setText(strStreetAddress);
        BootstrapEditText txtcity = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcity);
        txtcity.setText(strCityAddress);
        BootstrapEditText txtstate = (BootstrapEditText)  oAddressView.findViewById(R.id.txtstate);
        txtstate.setText(strStateAddress);
        BootstrapEditText txtcountry = (BootstrapEditText)  oAddressView.findViewById(R.id.txtcountry);
        txtcountry.setText(strCountryAddress);

        if (!bMapDetails)
        {
            txtAddress.setFocusable(false);
            txtcity.setFocusable(false);
            txtstate.setFocusable(false);
            txtcountry.setFocusable(false);
        }
    }


    /**
     * Fills the profile tab from oClientDetails; false also disables the spinners, the text fields
     * and the add-photo icon. The profile tab calls it for view and edit, and the geocoding tasks
     * call it on their first result, so oProfileView and oClientDetails must be set. Failures are
     * logged, not thrown.
     */
    public static void SetEditProfileDetailValues(boolean bSet) {
        try
        {

            MaterialSpinner spinnerCT = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerClientType);
            // The stored ClientTypeID is used as the spinner position, matching the save mapping
            // of positions 1 to 3.
            spinnerCT.setSelectedIndex(oClientDetails.iClientTypeID);

            MaterialSpinner spinnerG = (MaterialSpinner) oProfileView.findViewById(R.id.spinnerGender);
            // A Sex value other than "None", "Male" or "Female" leaves the gender spinner where it
            // was.
            if (oClientDetails.strSex.equals("None"))
                spinnerG.setSelectedIndex(0);
            else if (oClientDetails.strSex.equals("Male"))
                spinnerG.setSelectedIndex(1);
            else if (oClientDetails.strSex.equals("Female"))
                spinnerG.setSelectedIndex(2);
            //ClientDetails
            BootstrapEditText txtFirstName = (BootstrapEditText) oProfileView.findViewById(R.id.txtFirstName);
            txtFirstName.setText(oClientDetails.strFirstName);
            BootstrapEditText txtLastName = (BootstrapEditText) oProfileView.findViewById(R.id.txtLastName);
            txtLastName.setText(oClientDetails.strLastName);
            BootstrapEditText txtDesignation = (BootstrapEditText) oProfileView.findViewById(R.id.txtDesign);
            txtDesignation.setText(oClientDetails.strDesignation);
            BootstrapEditText txtPhone = (BootstrapEditText) oProfileView.findViewById(R.id.txtPhone);
            // The phone is written only when present, as text through String.valueOf.
            if (oClientDetails.iPhone != null)
            {
                txtPhone.setText(String.valueOf(oClientDetails.iPhone));
            }
            BootstrapEditText txtEmail = (BootstrapEditText) oProfileView.findViewById(R.id.txtEmail);
            txtEmail.setText(oClientDetails.strEmail);
            BootstrapEditText txtInterests = (BootstrapEditText) oProfileView.findViewById(R.id.txtInterests);
            txtInterests.setText(oClientDetails.strInterests);
            BootstrapEditText txtLikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtLikes);
            txtLikes.setText(oClientDetails.strLikes);
            BootstrapEditText txtDislikes = (BootstrapEditText) oProfileView.findViewById(R.id.txtDislikes);
            txtDislikes.setText(oClientDetails.strDislikes);
            if (oClientDetails.strPhoto != null)
            {

                ImageView iProfilePhoto = (ImageView) oProfileView.findViewById(R.id.imgtagPhoto);
                // A value containing "http" is loaded as a web address with normal caching.
                // Anything else is treated as a local file and loaded bypassing the memory cache,
                // so a rewritten Client<id>.jpg shows its new content.
                if (!oClientDetails.strPhoto.contains("http")) {
                    Uri imageUri = Uri.fromFile(new File(oClientDetails.strPhoto));
                    Picasso.with(oProfileView.getContext()).load(imageUri).resize(300, 300).centerCrop().skipMemoryCache().into(iProfilePhoto);
                } else {

                    Picasso.with(oProfileView.getContext()).load(oClientDetails.strPhoto).resize(300,300).centerCrop().into(iProfilePhoto);
                }

            }

            ImageView imgAdd = (ImageView) oProfileView.findViewById(R.id.imgAdd);
            // Read-only mode: setFocusable(false) blocks typing in the text fields, and the
            // spinners and photo icon are disabled.
            if (!bSet)
            {
                spinnerCT.setFocusable(false);
                spinnerCT.setEnabled(false);
                spinnerG.setFocusable(false);
                spinnerG.setEnabled(false);

                txtFirstName.setFocusable(false);
                txtLastName.setFocusable(false);
                txtDesignation.setFocusable(false);
                txtPhone.setFocusable(false);
                txtEmail.setFocusable(false);
                txtInterests.setFocusable(false);
                txtLikes.setFocusable(false);
                txtDislikes.setFocusable(false);

                imgAdd.setFocusable(false);
                imgAdd.setEnabled(false);
            }

        }
        catch (Exception ex)
        {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
    }

    /**
     * Hides the Clear button when returning to the screen, except in current-location mode.
     * oAddressView is null until the address tab has been created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (oAddressView != null) {

            BootstrapButton btnClear = (BootstrapButton) oAddressView.findViewById(R.id.btnClear);
            if (!strMode.equals("CurrentLocation")) {
                btnClear.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Closes the shared static database handle opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CloseDatabaseConnection();
    }

    // ************************DatePicker**************************

    @Override
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        mins = c.get(Calendar.MINUTE);
        switch (id) {
            case DATE_DIALOG_ID3:
                return new DatePickerDialog(this, datePickerListener3, year, month, day);
            case TIME_DIALOG_ID3:
                return new TimePickerDialog(this, timePickerListener3, hour, mins, true);
            case DATE_DIALOG_ID4:
                return new DatePickerDialog(this, datePickerListener4, year, month, day);
            case TIME_DIALOG_ID4:
                return new TimePickerDialog(this, timePickerListener4, hour, mins, true);
        }
        return null;
    }


    /**
     * Writes the picked date as month-day-year with a trailing space into dData's date field, then
     * opens a time picker. selectedMonth is zero-based, hence the + 1: March arrives as 2 and is
     * written as 3.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener3 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;

                BootstrapEditText txtDate = (BootstrapEditText) dData.findViewById(R.id.txtappdate);
                txtDate.setText(new StringBuilder().append(month + 1).append("-").append(day).append("-").append(year).append(" "));
                showDialog(TIME_DIALOG_ID4);
            } catch (Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    // ************************TimePicker**************************
    private TimePickerDialog.OnTimeSetListener timePickerListener3 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            try {
                BootstrapEditText txtDate = (BootstrapEditText) dData.findViewById(R.id.txtappdate);
                String strExistingDate = txtDate.getText().toString();
                // Keeps the date part before the first space and appends hour:minute without
                // padding; for example, 9 and 5 give "9:5".
                String[] arrdate = strExistingDate.split(" ");
                txtDate.setText(arrdate[0] + " " + selectedHour + ":" + selectedMinute);
            } catch (Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts dSelecteddatetime from the current moment, sets the picked date, shows it as
     * yyyy-MM-dd in the appointment date field and opens the time picker. Until a time is set, the
     * hour and minute are those of the moment the date was picked.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener4 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            try {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                dSelecteddatetime = Calendar.getInstance();
                dSelecteddatetime.set(Calendar.YEAR, selectedYear);
                dSelecteddatetime.set(Calendar.MONTH, selectedMonth);
                dSelecteddatetime.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                final String strDate = formatter.format(dSelecteddatetime.getTime());

                BootstrapEditText txtDate = (BootstrapEditText) oAppointmentView.findViewById(R.id.txtappdate);
                txtDate.setText(strDate);
                showDialog(TIME_DIALOG_ID4);
            } catch (Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    // ************************TimePicker**************************
    private TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            try {
                // Needs dSelecteddatetime from datePickerListener4. The field then shows
                // yyyy-MM-dd HH:mm, so a time of 9:05 appears as 09:05.
                dSelecteddatetime.set(Calendar.HOUR_OF_DAY, selectedHour);
                dSelecteddatetime.set(Calendar.MINUTE, selectedMinute);

                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                final String strTime = formatter.format(dSelecteddatetime.getTime());
                BootstrapEditText txtDate = (BootstrapEditText) oAppointmentView.findViewById(R.id.txtappdate);
                txtDate.setText(strTime);
            } catch (Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    // ************************END DatePicker**************************

    // Current time shifted by the stored server time difference in seconds
    private static Date GetDiffDate()
    {
        // SecDiff defaults to 0, giving plain device time. It is cast to int before Calendar.add,
        // and a negative value moves the time back; for example, -3600 gives one hour earlier.
        long s = PreferenceManager.getDefaultSharedPreferences(oContext).getLong("SecDiff", 0);
        Date oDate = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(oDate);
        cal.add(Calendar.SECOND, (int)s);

        return cal.getTime();
    }

    public void HideProgessBar() {
    }

    public void ShowProgressBar(Context context) {
    }

}
