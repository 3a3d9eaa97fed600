/*
 * Shows the contacts passed in the launching intent as a searchable multi-select list and saves
 * the ticked ones as new rows in the local Client table. onCreate opens the shared static SQLite
 * handle, binds MyAdapter over listContacts, and wires the search box and the Clear and Add
 * buttons. Each row's checkbox adds or removes a contact ID in lstSelectedContactIDs, and asks
 * first when a client with a similar first name already exists. Add turns those IDs back into
 * Contacts and hands them to SaveClient, which inserts each client, queues photos in the static
 * lstPendingPhotos and starts a SaveThread for the first one. Errors are written to the
 * AppErrorLog table through BuildAppErrorlog and SaveErrorLog, and a network receiver registered
 * while the activity is in the foreground shows or hides the banner ad.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mivetor.appointmentmanager.Common.SaveThread;
import com.mivetor.appointmentmanager.Enums.ArchiveAction;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Interfaces.IContactList;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ContactItem;
import com.mivetor.appointmentmanager.Models.Contacts;
import com.mivetor.appointmentmanager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class contactlist extends AppCompatActivity implements IContactList, ICommonGeneric {
    ListView expListView;
    /**
     * Contacts currently shown. getView reads this list by row position, so it must always hold
     * the same items, in the same order, as the name array given to the adapter. Search and Clear
     * replace it together with the adapter.
     */
    ArrayList<Contacts> listContacts;
    /**
     * Full contact set read from the intent. Search filters it and Add resolves the selected IDs
     * against it, so a contact ticked before the filter changed is still saved.
     */
    ArrayList<Contacts> listContactsCopy;
    private BootstrapEditText inputsearch;
    SharedPreferences SPInApp;
    private Context oContext;
    /**
     * Names handed to the adapter at startup and on Clear, built from the list in the same order
     * so each position matches listContacts.
     */
    private static String[] arrContactList;
    String strMode = "";
    /**
     * IDs parsed from strContactID for every ticked contact. It outlives filtering because getView
     * re-checks rows from it. Clear and a finished save replace it with a new empty list.
     */
    ArrayList<Integer> lstSelectedContactIDs;
    /**
     * Public static counter that is reset to 0 when a save starts and in DismissViews.
     */
    public static Integer iContactCount;
    public static Integer iContactCount1;
    /**
     * One handle shared by every instance and reached as contactlist.db. It is opened in onCreate
     * and closed in onDestroy, so the insert and query methods here depend on onCreate having run.
     */
    public static SQLiteDatabase db;
    private ListView lstContacts;
    private ProgressDialog progressDialog;
    private static final String LOGTAG = "NetworkListenerActivity";
    private BroadcastReceiver mNetworkStateIntentReceiver;
    private IntentFilter mNetworkStateChangedFilter;
    private String mTypeName = "Unknown";
    private String mSubtypeName = "Unknown";
    private boolean mAvailable = false;
    private AdView adView;
    private RelativeLayout reAdview;
    boolean flag = false;
    private AppCompatDelegate mDelegate;
    /**
     * Static queue of inserted client IDs paired with photo bytes. SaveClient replaces it with a
     * new list each time it runs.
     */
    public static ArrayList<ContactItem> lstPendingPhotos;
    /**
     * "0" means ads are shown. Any other stored value hides the banner, and adView then stays
     * unset.
     */
    private String strRemoveAds = "0";
    int iUserID = 0;
    String strPlayStore = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called outside the try so the activity is always initialised, even when the setup below
        // throws.
        super.onCreate(savedInstanceState);
        try {

            flag = true;
            // If the theme has no action bar this returns null, and the resulting exception goes
            // to the outer catch, which logs it and skips the rest of the setup.
            final ActionBar actionBar = getDelegate().getSupportActionBar(); //get the actionbar
            actionBar.setDisplayHomeAsUpEnabled(true); //enable the up button


            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // An int divided by a float dpi gives inches. Example: 1080 x 2160 pixels at 400 dpi
            // gives 2.7 by 5.4 inches, about 6.04 diagonal, so the large theme is not applied.
            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            // The theme is set before setContentView so the layout inflates with it.
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                setTheme(R.style.LargeAppTheme);
            }

            setContentView(R.layout.contactlist);
            this.setTitle("Add Contacts");
            oContext = this;

            //Open Database Connection
            CreateDatabaseConnection();


            //Get Mode
            strMode = (String) getIntent().getExtras().get("Mode");
            if (strMode == null) {
                strMode = "";
            }
            getWindow().getAttributes().windowAnimations = R.style.Fade;


            // Unchecked cast. The intent must carry an ArrayList of Contacts under "ContactsData".
            // Both fields read the same extra.
            listContacts = (ArrayList<Contacts>) getIntent().getExtras().get("ContactsData");
            listContactsCopy = (ArrayList<Contacts>) getIntent().getExtras().get("ContactsData");


            SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Defaults are 0 for the user ID and "0" for ads, so a fresh install shows ads and
            // queries with AccountID 0.
            iUserID = SPInApp.getInt("LocalUserID", 0);
            this.strPlayStore = SPInApp.getString("Store", "Google Play");
            strRemoveAds = SPInApp.getString("InAppRemovedAds", "0");


            // adView is looked up only when ads are shown. The receiver touches adView only in the
            // same "0" branch.
            if (strRemoveAds.equals("0")) {
                adView = findViewById(R.id.bannerAdView);
            }

            // Admob
            //set up reference to adView
            reAdview = findViewById(R.id.reAdview);


            // Listens for connectivity changes. The filter is registered in onResume and released
            // in onPause.
            mNetworkStateChangedFilter = new IntentFilter();
            mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Make a broadcast receiver when connectivity changes

            mNetworkStateIntentReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver reads the network extra, stores its type, subtype and
                    // availability, and shows the banner only when the network is available and
                    // ads are on.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        NetworkInfo networkInfo = intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                        mTypeName = networkInfo.getTypeName();
                        mSubtypeName = networkInfo.getSubtypeName();
                        mAvailable = networkInfo.isAvailable();


                        // Show the banner ad only when connected and ads are not removed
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
            // Created before any row can be drawn, because getView and the button listeners read
            // it.
            lstSelectedContactIDs = new ArrayList<Integer>();
            //Add Client
            BootstrapButton btnAddClient = (BootstrapButton) findViewById(R.id.btnAddClient);
            btnAddClient.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    //Save Client

                    if (lstSelectedContactIDs.size() == 0) {
                        // Nothing is saved and the list stays as it is.
                        Toast.makeText(getBaseContext(), "No Contacts selected.", Toast.LENGTH_SHORT).show();

                        return;
                    } else {
                        //Add to new List


                        ArrayList<Contacts> newList = new ArrayList<Contacts>();

                        for (Contacts ci : listContactsCopy) {
                            for (Integer i : lstSelectedContactIDs) {
                                // The result follows listContactsCopy order, not click order.
                                // lstSelectedContactIDs never holds an ID twice, so no contact is
                                // added twice.
                                if (ci.strContactID.equals(String.valueOf(i))) {
                                    newList.add(ci);
                                }
                            }
                        }

                        // newList can be shorter than the selection when a selected ID has no
                        // matching strContactID in listContactsCopy.
                        SaveClient(newList);

                    }


                }
            });

            //Set clear button on Click
            lstContacts = findViewById(R.id.lstOptions);
            BootstrapButton btnClear = (BootstrapButton) findViewById(R.id.btnClear);
            btnClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Clear resets the counter text, the search box, the selection and the list in
                    // one step, so the screen stays consistent.
                    TextView txtSelected = (TextView) findViewById(R.id.txtContactsSelected);
                    txtSelected.setText("0 selected");
                    inputsearch = (BootstrapEditText) findViewById(R.id.inputSearch);
                    inputsearch.setText("");
                    ArrayList<String> lstC = new ArrayList<String>();
                    for (Contacts cls : listContactsCopy) {
                        lstC.add(cls.strName);
                    }
                    arrContactList = new String[lstC.size()];
                    arrContactList = lstC.toArray(arrContactList);
                    // listContacts now refers to the full list again. Later searches build new
                    // lists, so listContactsCopy itself is never filtered.
                    listContacts = listContactsCopy;
                    lstSelectedContactIDs = new ArrayList<Integer>();
                    // A fresh adapter redraws every row, and since the selection was just emptied,
                    // no checkbox comes back ticked.
                    lstContacts.setAdapter(new MyAdapter(contactlist.this, android.R.layout.simple_list_item_multiple_choice, R.id.contactdetails, arrContactList));

                    lstContacts.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);


                }
            });


            // Names are taken in listContacts order so that position i in the adapter and in
            // listContacts refer to the same contact.
            ArrayList<String> lstNames = new ArrayList<String>();
            for (Contacts cls : listContacts) {
                lstNames.add(cls.strName);
            }
            arrContactList = new String[lstNames.size()];
            arrContactList = lstNames.toArray(arrContactList);


            // The adapter receives names only. Row content comes from listContacts inside getView,
            // which also ignores the standard layout passed here.
            lstContacts.setAdapter(new MyAdapter(this, android.R.layout.simple_list_item_multiple_choice, R.id.contactdetails, arrContactList));
            lstContacts.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

            inputsearch = (BootstrapEditText) findViewById(R.id.inputSearch);
            inputsearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                    // When user changed the Text
                    ArrayList<Contacts> copyListContacts = new ArrayList<Contacts>();
                    // Case-insensitive substring match over the full set. Example: "an" keeps "Ann
                    // Lee" and "DANIEL". Empty text keeps everyone, and contacts with a null name
                    // are always dropped.
                    for (Contacts ob : listContactsCopy) {
                        if (ob.strName == null) {

                        } else if (ob.strName.toLowerCase().contains(cs.toString().toLowerCase())) {
                            copyListContacts.add(ob);

                        }


                    }
                    try {
                        // Rebinding swaps listContacts and the adapter together. Ticks survive
                        // because getView checks lstSelectedContactIDs.
                        RebindContactList(copyListContacts);
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {

                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });


            //Set Font
            Typeface myTypeface;
            // "1" to "4" pick one of four bundled fonts. Any other value falls back to the same
            // font as "1".
            String font = SPInApp.getString("FontType", "1");

            if (font.equals("1")) {
                myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/lucida.ttf");
            } else if (font.equals("2")) {
                myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/timesroman.ttf");
            } else if (font.equals("3")) {
                myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/arial.ttf");
            } else if (font.equals("4")) {
                myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/mono.ttf");
            } else {
                myTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/lucida.ttf");
            }


            // Starts from the window's root view, so the action bar and the whole content tree get
            // the font.
            ViewGroup vg = (ViewGroup) findViewById(android.R.id.content).getRootView();
            applyFontRecursively(vg, myTypeface);

        } catch (Exception ex) {
            // Any setup failure is logged to the AppErrorLog table and the user sees a short
            // toast. The screen may be left partly wired.
            SaveErrorLog(BuildAppErrorlog(ex));
            Toast.makeText(getBaseContext(), "Error Showing Contact List.", Toast.LENGTH_SHORT).show();

        }

    }


    /**
     * Walks the tree depth-first. A view is restyled only when its class is exactly TextView,
     * Button, EditText, BootstrapEditText or BootstrapButton; subclasses of these do not match the
     * getClass comparison. Screen size and preferences are recomputed on every recursive call.
     */
    @Override
    public void applyFontRecursively(ViewGroup viewGroup,
                                     Typeface typeface) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String strScreenDiagonal = "";
            // Diagonal in inches from pixel size over dpi. Example: a 6.04 inch screen lands in
            // the "HDPI" bucket.
            double screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            // Buckets: up to 4 in, up to 5, up to 7, up to 9 and up to 14 inches. Above 14 no
            // bucket is set, and the default of 14 remains.
            if (screenInches <= 4.0) {
                strScreenDiagonal = "LDPI";
            } else if (screenInches > 4.0 && screenInches <= 5) {
                strScreenDiagonal = "MDPI";
            } else if (screenInches > 5 && screenInches <= 7) {
                strScreenDiagonal = "HDPI";
            } else if (screenInches > 7 && screenInches <= 9) {
                strScreenDiagonal = "XHDPI";
            } else if (screenInches > 9 && screenInches <= 14) {
                strScreenDiagonal = "XXHDPI";
            }

            int intFontsize = 14;
            if (strScreenDiagonal == "LDPI" || strScreenDiagonal == "MDPI") {
                intFontsize = 12;
            } else if (strScreenDiagonal == "HDPI") {
                intFontsize = 14;
            } else if (strScreenDiagonal == "XHDPI") {
                intFontsize = 20;
            } else if (strScreenDiagonal == "XXHDPI") {
                intFontsize = 22;
            }

            // FontSize is stored as text and the bucket size is the fallback. A stored "1" also
            // means "use the bucket size". Example: HDPI with "1" gives 14 sp, and with "18" gives
            // 18 sp. A non-numeric value throws and is logged below.
            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", String.valueOf(intFontsize)));
            if (iFontSize == 1) {
                iFontSize = intFontsize;
            }
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyFontRecursively((ViewGroup) child, typeface);
                } else if (child != null) {
                    if (child.getClass() == TextView.class) {
                        TextView v = (TextView) child;
                        v.setTypeface(typeface);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == Button.class) {
                        Button v = (Button) child;
                        v.setTypeface(typeface);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == EditText.class) {
                        EditText v = (EditText) child;
                        v.setTypeface(typeface);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == BootstrapEditText.class) {
                        BootstrapEditText v = (BootstrapEditText) child;
                        v.setTypeface(typeface);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    } else if (child.getClass() == BootstrapButton.class) {
                        BootstrapButton v = (BootstrapButton) child;
                        v.setTypeface(typeface);
                        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                    }
                }
            }
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }

    }

    /**
     * Writes one audit row. The result of insert is not checked, so a failed write passes
     * silently.
     */
    @Override
    public void SaveArchiveAction(Archive oItem) {

        ContentValues values = new ContentValues();
        values.put("iUserID", oItem.iUserID);
        values.put("strArchiveAction", oItem.strArchiveAction);
        values.put("strArchiveData", oItem.strArchiveData);
        values.put("dEditedOn", oItem.dEditedOn.toString());
        values.put("strDeviceDetails", oItem.strDeviceDetails);
        values.put("strPlaystore", oItem.strPlaystore);


        contactlist.db.insert("Archive", null, values);
    }


    /**
     * Used from catch blocks across the class. It needs db to be open, or it throws from inside
     * those handlers.
     */
    @Override
    public void SaveErrorLog(AppErrorLog oItem) {

        ContentValues values = new ContentValues();
        values.put("iUserID", oItem.iUserID);
        values.put("strMessage", oItem.strMessage);
        values.put("strException", oItem.strException);
        values.put("dEditedOn", oItem.dEditedOn.toString());
        values.put("strDeviceDetails", oItem.strDeviceDetails);
        values.put("strPlaystore", oItem.strPlaystore);

        contactlist.db.insert("AppErrorLog", null, values);
    }

    /**
     * openOrCreateDatabase creates the file in the app's private storage if it is missing. The
     * handle is stored in the static db.
     */
    @Override
    public void CreateDatabaseConnection() {
        db = openOrCreateDatabase("AppointmentManager",
                SQLiteDatabase.OPEN_READWRITE, null);
    }

    /**
     * Always returns false without checking the network. Banner visibility is driven by the
     * broadcast receiver instead.
     */
    @Override
    public boolean CheckInternetConnection() {
        return false;
    }

    /**
     * Closes the shared static handle. Any other holder of contactlist.db loses its connection
     * too.
     */
    @Override
    public void CloseDatabaseConnection() {
        db.close();
    }

    /**
     * Builds "<prefix> - <API level> - <device> - <model>" from the Build fields, for the log and
     * archive rows.
     */
    @Override
    public String GetDeviceDetails() {
        String deviceName = "", strDeviceDetails = "";

        deviceName = Build.MODEL;
        String sdkVersion = Build.VERSION.SDK;
        String deviceMan = android.os.Build.DEVICE;
        strDeviceDetails = "6.4 - "
                + sdkVersion + " - " + deviceMan + " - " + deviceName;


        return strDeviceDetails;
    }

    /**
     * Does nothing. SaveClient shows and dismisses its own ProgressDialog.
     */
    @Override
    public void ShowProgressBar(Context context) {

    }

    @Override
    public void HideProgessBar() {

    }

    /**
     * Stamps the row with local time as "yyyy/MM/dd HH:mm:ss". String.valueOf turns a missing
     * message into the text "null", and the ID 0 is passed in.
     */
    @Override
    public AppErrorLog BuildAppErrorlog(Exception ex) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = sdfDate.format(Calendar.getInstance().getTime());
        AppErrorLog oLog = new AppErrorLog(0, this.iUserID, String.valueOf(ex.getMessage()), Log.getStackTraceString(ex), strDate, "Appointment Manager", GetDeviceDetails(), this.strPlayStore);

        return oLog;
    }

    /**
     * Same stamp and device fields as error logs, so archive and error rows can be read side by
     * side.
     */
    @Override
    public Archive BuildArchive(String strArchiveAction, String strArchiveData) {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strDate = sdfDate.format(Calendar.getInstance().getTime());
        Archive oArchive = new Archive(0, this.iUserID, strArchiveAction, strArchiveData, strDate, "Appointment Manager", GetDeviceDetails(), this.strPlayStore);

        return oArchive;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Runs after super.onDestroy, so the database stays usable until the activity is torn
        // down.
        CloseDatabaseConnection();
    }

    /**
     * Matches only on the first word of the name. Example: "Mary Ann Smith" searches for "Mary",
     * and LIKE '%Mary%' also matches "Rosemary". SQLite LIKE ignores ASCII case. Errors are logged
     * and reported as false.
     */
    @Override
    public boolean CheckIfClientExists(String strName) {
        boolean blStatus = false;
        //Client Check
        try {


            Cursor myCur1 = null;
            String[] strNames = strName.split(" ");
            String strFirstName = "";
            if (strNames.length > 1) {
                strFirstName = strNames[0];
            } else {
                strFirstName = strName;

            }
            // Doubling quotes keeps the literal well formed. Example: O'Neil becomes O''Neil.
            strFirstName = strFirstName.replaceAll("'", "''");//Replace ' with ''

            myCur1 = contactlist.db.rawQuery("Select * from Client where AccountID = " + iUserID + " and Firstname like '%" + strFirstName + "%'", null);

            if (myCur1.getCount() > 0) {
                blStatus = true;
            }
            // The cursor is closed on the success path only. An exception before this point goes
            // to the catch.
            myCur1.close();

        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));

        }


        return blStatus;
    }

    /**
     * Swaps the backing list and the adapter together so positions in getView line up with the new
     * names. The selection is left untouched.
     */
    @Override
    public void RebindContactList(ArrayList<Contacts> lstClients) {

        ArrayList<String> lstC = new ArrayList<String>();
        for (Contacts cls : lstClients) {
            lstC.add(cls.strName);
        }
        String[] arrClients = new String[lstC.size()];
        arrClients = lstC.toArray(arrClients);
        listContacts = lstClients;


        lstContacts.setAdapter(new MyAdapter(contactlist.this, android.R.layout.simple_list_item_multiple_choice, R.id.contactdetails, arrClients));
        lstContacts.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onResume() {
        // The sequence leaves the receiver registered exactly once. onPause unregisters it, and an
        // unbalanced unregister throws IllegalArgumentException.
        super.onResume();

        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
        unregisterReceiver(mNetworkStateIntentReceiver);
        registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //Unregister Register when app loses foreground
        unregisterReceiver(mNetworkStateIntentReceiver);
    }

    /**
     * An ArrayAdapter over display names whose rows are built from the outer listContacts at the
     * same position. The two must never differ in length.
     */
    public class MyAdapter extends ArrayAdapter<String> {


        public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);

        }

        /**
         * Turns a height in dp into pixels and keeps the aspect ratio. Example: 50 dp at density 2
         * gives h = 100, and a 400 x 200 photo gives w = 200.
         */
        private Bitmap scaleDownBitmap(Bitmap photo, int newHeightInPx, Context context) {
            final float densityMultiplier = context.getResources().getDisplayMetrics().density;

            int h = (int) (newHeightInPx * densityMultiplier);
            int w = (int) (h * photo.getWidth() / ((double) photo.getHeight()));

            photo = Bitmap.createScaledBitmap(photo, w, h, true);

            return photo;
        }

        /**
         * Applies the same font and size rules as applyFontRecursively to one view. It reads
         * preferences and loads the font asset on every call, and getView calls it three times per
         * row.
         */
        private void SetFontwithSize(TextView v) {
            Typeface myTypeface;
            String font = SPInApp.getString("FontType", "1");

            if (font.equals("1")) {
                myTypeface = Typeface.createFromAsset(oContext.getAssets(), "fonts/lucida.ttf");
            } else if (font.equals("2")) {
                myTypeface = Typeface.createFromAsset(oContext.getAssets(), "fonts/timesroman.ttf");
            } else if (font.equals("3")) {
                myTypeface = Typeface.createFromAsset(oContext.getAssets(), "fonts/arial.ttf");
            } else if (font.equals("4")) {
                myTypeface = Typeface.createFromAsset(oContext.getAssets(), "fonts/mono.ttf");
            } else {
                myTypeface = Typeface.createFromAsset(oContext.getAssets(), "fonts/lucida.ttf");
            }

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) oContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String strScreenDiagonal = "";
            double screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) + Math.pow(metrics.heightPixels / metrics.ydpi, 2));
            if (screenInches <= 4.0) {
                strScreenDiagonal = "LDPI";
            } else if (screenInches > 4.0 && screenInches <= 5) {
                strScreenDiagonal = "MDPI";
            } else if (screenInches > 5 && screenInches <= 7) {
                strScreenDiagonal = "HDPI";
            } else if (screenInches > 7 && screenInches <= 9) {
                strScreenDiagonal = "XHDPI";
            } else if (screenInches > 9 && screenInches <= 14) {
                strScreenDiagonal = "XXHDPI";
            }

            int intFontsize = 14;
            if (strScreenDiagonal == "LDPI" || strScreenDiagonal == "MDPI") {
                intFontsize = 12;
            } else if (strScreenDiagonal == "HDPI") {
                intFontsize = 14;
            } else if (strScreenDiagonal == "XHDPI") {
                intFontsize = 20;
            } else if (strScreenDiagonal == "XXHDPI") {
                intFontsize = 22;
            }

            Integer iFontSize = Integer.valueOf(SPInApp.getString("FontSize", String.valueOf(intFontsize)));
            if (iFontSize == 1) {
                iFontSize = intFontsize;
            }
            v.setTypeface(myTypeface);
            // The single-argument setTextSize uses sp units, matching COMPLEX_UNIT_SP above.
            v.setTextSize(iFontSize);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, ignoring convertView. Because of that, the
            // check state is rebuilt each time from lstSelectedContactIDs.
            final View rowView = inflater.inflate(R.layout.contactitem, parent, false);
            try {


                ImageView mImage = (ImageView) rowView.findViewById(R.id.wall_image);

                // Stored photo bytes are decoded on every bind. Without data, the layout's default
                // image stays.
                if (listContacts.get(position).PhotoData != null) {
                    mImage.setImageBitmap(BitmapFactory.decodeByteArray(listContacts.get(position).PhotoData, 0, listContacts.get(position).PhotoData.length));


                }

                TextView mTitle = (TextView) rowView.findViewById(R.id.contactdetails);
                TextView mText = (TextView) rowView.findViewById(R.id.contactphone);
                SetFontwithSize(mTitle);
                SetFontwithSize(mText);

                mTitle.setText(listContacts.get(position).strName);
                mText.setText(listContacts.get(position).strPhone);
                // The counter label belongs to the activity layout, not the row, so it is found
                // through the activity.
                final TextView txtSelected = (TextView) findViewById(R.id.txtContactsSelected);
                SetFontwithSize(txtSelected);

                final AppCompatCheckBox chkBox = (AppCompatCheckBox) rowView.findViewById(R.id.checkBox1);
                // The tag carries the contact ID so the click handler can read it from the view.
                // It must parse as an Integer: the check below is inside the try, but the click
                // handler's parses are not.
                chkBox.setTag(listContacts.get(position).strContactID);
                chkBox.setFocusable(false);

                // Rebuilds the tick from the selection set, because every row is freshly inflated
                // and starts unchecked.
                if (lstSelectedContactIDs.contains(Integer.valueOf(listContacts.get(position).strContactID))) {

                    chkBox.setChecked(true);
                }
                chkBox.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // By the time onClick runs, the checkbox has already switched, so
                        // isChecked is the new state.
                        if (chkBox.isChecked()) {
                            // Queries the Client table on every tick. A match defers the add to
                            // the dialog, and the count below is then shown without this contact.
                            if (CheckIfClientExists(listContacts.get(position).strName) == false) {
                                if (!lstSelectedContactIDs.contains(Integer.valueOf(v.getTag().toString())))
                                    lstSelectedContactIDs.add(Integer.valueOf(v.getTag().toString()));
                            } else {

                                new AlertDialog.Builder(contactlist.this)
                                        .setIcon(R.drawable.ic_launcher)
                                        .setTitle("Confirm Add Client")
                                        .setMessage("Client with this name already exists, do you want to still add client with this name.")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Guards against adding the ID twice, for example
                                                // when the dialog is confirmed after the same row
                                                // was ticked again.
                                                if (!lstSelectedContactIDs.contains(Integer.valueOf(v.getTag().toString()))) {
                                                    lstSelectedContactIDs.add(Integer.valueOf(v.getTag().toString()));

                                                    // Refreshed here because the count below was written
                                                    // before the user answered.
                                                    txtSelected.setText(String.valueOf(lstSelectedContactIDs.size()) + " selected");
                                                }
                                            }
                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Unticks the box. The ID was never added, so the
                                        // selection needs no change.
                                        chkBox.toggle();
                                    }
                                })
                                        .show();
                            }

                        } else {
                            if (lstSelectedContactIDs.contains(Integer.valueOf(v.getTag().toString()))) {
                                // Integer.valueOf gives a boxed Integer, so this calls
                                // remove(Object) and deletes by value. A primitive int would call
                                // remove(int) and delete by index.
                                lstSelectedContactIDs.remove(Integer.valueOf(v.getTag().toString()));
                            }
                        }
                        txtSelected.setText(String.valueOf(lstSelectedContactIDs.size()) + " selected");

                    }
                });


            } catch (Exception ex) {

                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Showing Contact List.", Toast.LENGTH_SHORT).show();
            }
            return rowView;

        }


    }

    /**
     * Inserts every contact as a client, then saves one archive row. When there are no photos it
     * resets the screen at once; otherwise it hands the first queued photo to a SaveThread and
     * leaves the progress dialog open.
     */
    @Override
    public void SaveClient(ArrayList<Contacts> newList) {
        // Indeterminate dialog. It is closed by the zero-photo branch, by the outer catch, or by
        // DismissViews.
        progressDialog = ProgressDialog.show(
                this,
                "Please Wait...",
                "Saving Contacts",
                true);

        try {


            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Uses the server-adjusted time from GetDiffDate. Its "yyyy-MM-dd" format differs from
            // the slash format used in the log rows.
            String strDate = sdfDate.format(GetDiffDate());
            //Save Data into local SQLite Database


            ContentValues values = new ContentValues();
            String strName = "";
            String strLast = "";

            Integer iLastClientID = 0;


            //Contacts whose photos still have to be saved
            this.lstPendingPhotos = new ArrayList<ContactItem>();

            for (Contacts c : newList) {

                try {

                    values = new ContentValues();
                    values.put("ClientTypeID", 3);
                    // Only the first two words are kept. Example: "John Paul Smith" becomes
                    // FirstName "John" and LastName "Paul", while "Madonna" gets LastName " ".
                    String[] strNames = c.strName.split(" ");
                    if (strNames.length > 1) {
                        strName = strNames[0];
                        strLast = strNames[1];
                        values.put("FirstName", strName);
                        values.put("LastName", strLast);
                    } else {
                        strName = c.strName;
                        strLast = " ";
                        values.put("FirstName", strName);
                        values.put("LastName", strLast);
                    }

                    values.put("Sex", "None");
                    // The number is kept as the contact holds it. A null name throws outside the
                    // SQLException catch and ends the loop, so later contacts are not saved.
                    values.put("Phone1", c.strPhone);
                    values.put("Email", c.strEmail);
                    values.put("IsSavedOffline ", 1);
                    values.put("ModifiedDate ", strDate);
                    values.put("AccountID", iUserID);
                    // insert returns the new row ID as a long, or -1 on failure. It is narrowed to
                    // int here.
                    iLastClientID = (int) contactlist.db.insert("Client", null, values);
                } catch (SQLException ex) {
                    Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // A failed insert returns -1 and has no row to hold a photo.
                if (c.PhotoData != null && iLastClientID != -1) {
                    // Photos are keyed by the inserted row's ClientID, not by the source contact ID.
                    // They are queued in the static lstPendingPhotos to be saved after the text rows.
                    ContactItem oNew = new ContactItem(String.valueOf(iLastClientID), c.PhotoData);
                    lstPendingPhotos.add(oNew);

                }


            }


            // One archive row per save, whatever the number of contacts.
            SaveArchiveAction(BuildArchive(ArchiveAction.ContactSaved.toString(), "New Contacts Added"));

            // Without photos nothing runs in the background, so the screen is reset here, the same
            // way DismissViews does it.
            if (lstPendingPhotos.size() == 0) {
                progressDialog.dismiss();
                iContactCount = 0;
                lstSelectedContactIDs = new ArrayList<Integer>();
                lstContacts.invalidateViews();

                TextView txtSelected = (TextView) findViewById(R.id.txtContactsSelected);
                txtSelected.setText("0 selected");

                Toast.makeText(getBaseContext(), "Contacts added succesfully.", Toast.LENGTH_LONG).show();
            } else {
                iContactCount = 0;
                // Only the first queued photo is started here. SaveImages starts one photo the
                // same way, and DismissViews performs the reset shown in the branch above.
                ContactItem oItem = lstPendingPhotos.get(0);

                int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
                // A one-thread pool runs the single task. shutdown lets that task finish and then
                // lets the thread end.
                ExecutorService executor =
                        Executors.newFixedThreadPool(1);
                Runnable worker = new SaveThread(this, oItem.PhotoData, oItem.strContactID);
                executor.execute(worker);
                executor.shutdown();
            }


        } catch (Exception e) {
            // Closes the dialog so a failed save does not leave the screen blocked, then logs the
            // error and shows it.
            progressDialog.dismiss();
            SaveErrorLog(BuildAppErrorlog(e));

            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Highest ClientID of the account, counting rows whose IsDeleted is NULL as not deleted. With
     * no rows, MAX yields one NULL row, and getInt returns 0 for it.
     */
    @Override
    public int GetMax() {
        Integer iReturnID = 0;
        Cursor myCur = null;
        myCur = contactlist.db.rawQuery("Select Max(ClientID) ClientID from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID, null);


        if (myCur != null && myCur.moveToFirst()) {

            do {
                iReturnID = (myCur.getInt(myCur.getColumnIndex("ClientID")));


            } while (myCur.moveToNext());
        }
        myCur.close();


        return iReturnID;
    }

    /**
     * Touches views and the dialog, so it must run on the UI thread after SaveClient has created
     * progressDialog.
     */
    @Override
    public void DismissViews() {
        progressDialog.dismiss();
        iContactCount = 0;
        lstSelectedContactIDs = new ArrayList<Integer>();
        lstContacts.invalidateViews();

        TextView txtSelected = (TextView) findViewById(R.id.txtContactsSelected);
        txtSelected.setText("0 selected");

        Toast.makeText(getBaseContext(), "Contacts added succesfully.", Toast.LENGTH_LONG).show();
    }


    /**
     * Starts one SaveThread for the given photo on its own single-thread executor. Failures while
     * starting it are logged.
     */
    @Override
    public void SaveImages(ContactItem oItem) {
        try {

            ExecutorService executor =
                    Executors.newFixedThreadPool(1);
            Runnable worker = new SaveThread(this, oItem.PhotoData, oItem.strContactID);
            executor.execute(worker);
            executor.shutdown();
        } catch (Exception ex) {
            SaveErrorLog(BuildAppErrorlog(ex));
        }
    }

    /**
     * The action bar's up arrow behaves like the back button and leaves this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //get diff date: current time shifted by the stored "SecDiff" seconds
    private Date GetDiffDate() {

        // Example: a stored SecDiff of 3600 moves the time one hour ahead, and a missing value
        // leaves the device time. The value is narrowed to int before it is added.
        long lSecDiff = PreferenceManager.getDefaultSharedPreferences(oContext).getLong("SecDiff", 0);
        Date dServerDate = new Date();

        Calendar c = new GregorianCalendar();
        c.setTime(dServerDate);
        c.add(Calendar.SECOND, (int) lSecDiff);
        dServerDate = c.getTime();
        return dServerDate;

    }

}
