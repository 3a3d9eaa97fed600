/*
 * Runs one appointment screen in one of three modes, chosen by the "Mode" extra: it creates an
 * appointment for a picked client, shows a stored one read-only, or edits one. onCreate reads the
 * extras and preferences, opens the local SQLite database, and then lays out the spinners and
 * fields for that mode. The date button opens a date dialog, and that dialog opens a time dialog;
 * together they write "yyyy-MM-dd HH:mm" into the date field. SaveAppt checks the inputs, writes
 * the AppointmentsList row, stamps the client row, records an Archive entry and closes the screen.
 * Caught exceptions go to the AppErrorLog table through the same connection, which stays open from
 * onCreate until onDestroy.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivetor.appointmentmanager.Common.MyCustomAdapterNew;
import com.mivetor.appointmentmanager.Enums.ArchiveAction;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Interfaces.INewAppointment;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implements the screen contract and the shared helper contract on top of a single database handle
 * and the mode string.
 */
public class newappointment extends AppCompatActivity implements INewAppointment, ICommonGeneric
{
    /**
     * Opened by CreateDatabaseConnection early in onCreate and closed in onDestroy. Every insert,
     * update and query in this class, including error logging, goes through this handle.
     */
    public SQLiteDatabase db;

    //region variables
    SharedPreferences SPInApp;
    Context oContext;
    /**
     * Optional extra in yyyy-MM-dd form. When present, it prefills the date field in NewAppt mode
     * and seeds both pickers; when absent, the pickers start at the current moment.
     */
    private String strCurrentDate;
    private InterstitialAd mInterstitialAd;

    /**
     * Picker state, filled by onCreateDialog and by the date listener. The month is zero-based
     * here, as in Calendar, and DatePickerDialog uses the same convention, so no offset is added
     * anywhere.
     */
    private int year;
    private int month;
    private int day, hour, mins;
    /**
     * Ids passed to showDialog and matched in onCreateDialog. The date dialog is opened from the
     * button, and the time dialog is opened only from the date listener.
     */
    static final int DATE_DIALOG_ID4 = 1005;
    static final int TIME_DIALOG_ID4 = 1006;
    /**
     * Written by the date listener and read by the time listener to rebuild the date part of the
     * field. The time dialog therefore relies on a date having been set first.
     */
    private Calendar dSelecteddatetime;

    /**
     * Parallel lists filled by BindClientSpinner. Each list holds a placeholder at index 0, so a
     * client spinner index is also the index of that client's details.
     */
    ArrayList<String> arrClientNames;
    ArrayList<ClientDetails> arrClientDetails;

    MaterialSpinner spinnerPriority;
    MaterialSpinner spinnerClient;
    /**
     * Local account id from preferences, 0 if unset. It filters the client query and is stamped on
     * every appointment, archive and error row.
     */
    int iUserID = 0;
    /**
     * One of "NewAppt", "ViewAppt" or "EditAppt". It picks the layout in onCreate, the back-button
     * prompt and the insert-or-update branch in SaveAppt.
     */
    private String strMode = "";
    /**
     * Passed in the intent extras for the view and edit modes; supplies the client name, notes,
     * priority, date and appointment id shown or updated.
     */
    private ClientApptAddrMode oClientApptAddrMode;

    private static final String LOGTAG = "NetworkListenerActivity";

    private String mTypeName = "Unknown";

    private String mSubtypeName = "Unknown";

    private boolean mAvailable = false;

    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;

    /**
     * Store name from the "Store" preference, "Google Play" by default, copied into every archive
     * and error row.
     */
    String strPlayStore = "";

    //endregion

    // When the activity is created.
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        try
        {
            // Shows the up arrow; onOptionsItemSelected routes it to onBackPressed, so it gets the
            // same save prompt as the back key.
            ActionBar actionBar = getDelegate().getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
            setContentView(R.layout.newappointment);

            getWindow().getAttributes().windowAnimations = R.style.Fade;
            // A missing "Mode" extra is replaced with an empty string a few lines down, so the
            // later equals calls never run on null.
            strMode = (String) getIntent().getExtras().get("Mode");
            // oContext must be set before newInterstitialAd passes it to the ad object and before
            // GetDiffDate reads preferences through it.
            oContext = this;
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();
            if (getIntent().getExtras().get("strCurrentDate") != null)
            {
                strCurrentDate = (String) getIntent().getExtras().get("strCurrentDate");
            }


            oClientApptAddrMode = (ClientApptAddrMode) getIntent().getExtras().get("ClientApptAddrMode");
            if (strMode == null)
            {
                strMode = "";
            }

            SPInApp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            iUserID = SPInApp.getInt("LocalUserID", 0);
            strPlayStore = SPInApp.getString("Store", "Google Play");
            // Opens this screen's own db before BindClientSpinner and any save or log write use
            // it.
            CreateDatabaseConnection();
            // Spinner index 0 is the "-- Select Priority --" placeholder, and 1, 2 and 3 are Low,
            // Medium and High. The same numbering is used by the listener below, by the view and
            // edit branches and by SaveAppt.
            spinnerPriority=findViewById(R.id.spinnerPriority);

            //Handling priority spinner changes
            spinnerPriority.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                    // Keeps the colour swatch button in step with the chosen priority; the
                    // placeholder or any other index clears the background.
                    Button priority = (Button) findViewById(R.id.btnApptPriority);
                    if (position == 1)
                    {
                        priority.setBackgroundResource(R.drawable.low);
                    }
                    else if (position == 2)
                    {
                        priority.setBackgroundResource(R.drawable.medium);
                    }
                    else if (position == 3)
                    {
                        priority.setBackgroundResource(R.drawable.high);
                    }
                    else
                    {
                        priority.setBackgroundResource(0);
                    }
                }});


            // spinner nothing selected listener
            spinnerPriority.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override
                public void onNothingSelected(MaterialSpinner spinner) {

                }
            });

            // The order of this list fixes the index-to-priority mapping that SaveAppt turns back
            // into text.
            ArrayList<String> priorityList = new ArrayList<String>();
            priorityList.add("-- Select Priority --");
            priorityList.add("Low");
            priorityList.add("Medium");
            priorityList.add("High");

            MyCustomAdapterNew priorityAdpt = new MyCustomAdapterNew(this,priorityList);
            spinnerPriority.setAdapter(priorityAdpt);


            // The save button is hidden only in ViewAppt mode; in the other modes it calls
            // SaveAppt directly.
            BootstrapButton btnclientsave=(BootstrapButton) findViewById(R.id.btnSaveAppt);
            btnclientsave.setOnClickListener
                    (
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    SaveAppt();
                                }
                            }
                    );

            Button dateChange4 = (Button) findViewById(R.id.btnChangeapptDate);
            dateChange4.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Uses the managed-dialog API, so onCreateDialog builds the picker for
                        // this id.
                        showDialog(DATE_DIALOG_ID4);
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // New appointment: the client spinner is filled from the database, and the fixed
            // client-name row is hidden because the client is chosen from the spinner.
            if (strMode.equals("NewAppt"))
            {
                BindClientSpinner();
                LinearLayout liClient = (LinearLayout) findViewById(R.id.liClient);
                liClient.setVisibility(View.GONE);
                LinearLayout liClientCancel = (LinearLayout) findViewById(R.id.liClientCancel);
                liClientCancel.setVisibility(View.GONE);
                Button priority = (Button) findViewById(R.id.btnApptPriority);
                // No priority is picked yet, so the swatch starts without a background.
                priority.setBackgroundResource(0);

                if (strCurrentDate != null)
                {
                    // Parsing and re-formatting with the same pattern leaves the date part in
                    // yyyy-MM-dd and appends midnight. If the text does not parse, date stays
                    // null, format throws, and the outer catch logs the error and skips the rest
                    // of setup.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try
                    {
                        date = formatter.parse(strCurrentDate);
                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                    String currentDate = formatter.format(date);

                    BootstrapEditText txtappdate = (BootstrapEditText) findViewById(R.id.txtappdate);
                    txtappdate.setText(currentDate + " 00:00");
                }
            }
            else if (strMode.equals("ViewAppt"))
            {
                // Read-only view: save, the client picker and the date button are removed or
                // disabled, and the fields are filled from the passed appointment.
                btnclientsave.setVisibility(View.GONE);
                RelativeLayout liClientList = (RelativeLayout) findViewById(R.id.liClientList);
                liClientList.setVisibility(View.GONE);
                LinearLayout liClientCancel = (LinearLayout) findViewById(R.id.liClientCancel);
                liClientCancel.setVisibility(View.GONE);
                Button dateChange5 = (Button) findViewById(R.id.btnChangeapptDate);
                dateChange5.setEnabled(false);
                Button priority = (Button) findViewById(R.id.btnApptPriority);
                int iViewPriority = 0;
                // A priority text other than Low, Medium or High leaves index 0, which shows the
                // placeholder and no swatch.
                if (oClientApptAddrMode.oAppt.strPriority.equals("Low"))
                {
                    iViewPriority = 1;
                }
                else if (oClientApptAddrMode.oAppt.strPriority.equals("Medium"))
                {
                    iViewPriority = 2;
                }
                else if (oClientApptAddrMode.oAppt.strPriority.equals("High"))
                {
                    iViewPriority = 3;
                }
                //All action for priority button should first followed by spinner
                if (iViewPriority == 1)
                {
                    priority.setBackgroundResource(R.drawable.low);

                }
                else if (iViewPriority == 2)
                {
                    priority.setBackgroundResource(R.drawable.medium);
                }
                else if (iViewPriority == 3)
                {
                    priority.setBackgroundResource(R.drawable.high);
                }
                else
                {
                    priority.setBackgroundResource(0);
                }
                spinnerPriority.setSelectedIndex(iViewPriority);
                // Disabled after its index is set, so the stored priority cannot be changed in
                // this mode.
                spinnerPriority.setEnabled(false);


                TextView txtClientName = (TextView) findViewById(R.id.txtClientName);
                txtClientName.setText((oClientApptAddrMode.oClientDetails.strFirstName + " " + oClientApptAddrMode.oClientDetails.strLastName).trim());
                // Not focusable, so the name and notes stay read-only while remaining visible.
                txtClientName.setFocusable(false);

                BootstrapEditText txtnotes = (BootstrapEditText) findViewById(R.id.txtnotes);
                txtnotes.setText(oClientApptAddrMode.oAppt.strNotes);
                txtnotes.setFocusable(false);

                BootstrapEditText txtappdate = (BootstrapEditText) findViewById(R.id.txtappdate);
                txtappdate.setText(String.valueOf(oClientApptAddrMode.oAppt.dApptDate));

            }
            else if (strMode.equals("EditAppt"))
            {
                // Edit: the client is fixed to the passed one, while priority, notes and date stay
                // editable and save stays visible.
                RelativeLayout liClientList = (RelativeLayout) findViewById(R.id.liClientList);
                liClientList.setVisibility(View.GONE);
                LinearLayout liClientCancel = (LinearLayout) findViewById(R.id.liClientCancel);
                liClientCancel.setVisibility(View.GONE);
                Button priority = (Button) findViewById(R.id.btnApptPriority);
                int iViewPriority = 0;
                // Unlike the view branch, any priority other than Low or Medium maps to 3 here, so
                // such an appointment opens with High selected.
                if (oClientApptAddrMode.oAppt.strPriority.equals("Low"))
                {
                    iViewPriority = 1;
                }
                else if(oClientApptAddrMode.oAppt.strPriority.equals("Medium"))
                {
                    iViewPriority = 2;
                }
                else
                {
                    iViewPriority = 3;
                }
                spinnerPriority.setSelectedIndex(iViewPriority);
                if (iViewPriority == 1)
                {
                    priority.setBackgroundResource(R.drawable.low);

                } else if (iViewPriority == 2)
                {
                    priority.setBackgroundResource(R.drawable.medium);
                }
                else if (iViewPriority == 3)
                {
                    priority.setBackgroundResource(R.drawable.high);
                }
                else
                {
                    priority.setBackgroundResource(0);
                }

                TextView txtClientName = (TextView) findViewById(R.id.txtClientName);
                txtClientName.setText((oClientApptAddrMode.oClientDetails.strFirstName + " " + oClientApptAddrMode.oClientDetails.strLastName).trim());

                BootstrapEditText txtnotes = (BootstrapEditText) findViewById(R.id.txtnotes);
                txtnotes.setText(oClientApptAddrMode.oAppt.strNotes);
                // Formats the stored date in the same "yyyy-MM-dd HH:mm" layout that the pickers
                // write, so saving without touching the date keeps that text form.
                SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String dateString = simple.format(oClientApptAddrMode.oAppt.dApptDate);
                BootstrapEditText txtappdate = (BootstrapEditText) findViewById(R.id.txtappdate);
                txtappdate.setText(dateString);

            }
            // The "FontType" preference picks the asset from 1 to 4; any other value keeps the
            // Lucida default set just above.
            String strFontType = SPInApp.getString("FontType", "1");
            String fontPath="fonts/lucida.ttf";
            if (strFontType.equals("1")) //Lucida
            {
                fontPath="fonts/lucida.ttf";
            }
            else if (strFontType.equals("2")) //Times New Roman
            {
                fontPath="fonts/timesroman.ttf";
            }
            else if (strFontType.equals("3")) //Arial
            {
                fontPath="fonts/arial.ttf";
            }
            else if (strFontType.equals("4")) //Mono
            {
                fontPath="fonts/mono.ttf";
            }
            Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
            // Starts from the window's root view so every text widget on the screen gets the
            // chosen font and size.
            ViewGroup root = (ViewGroup)findViewById(android.R.id.content).getRootView();
            applyFontRecursively(root, tf);


        }
        catch (Exception exception)
        {
           // Any exception in setup is only logged. The steps after the failing one are skipped,
           // and the screen stays open in whatever state it reached.
           this.SaveErrorLog(BuildAppErrorlog(exception));
        }

    }


    private InterstitialAd newInterstitialAd() {
        // Builds the ad object with the unit id from resources. Only the close callback does work:
        // it requests the next ad.
        InterstitialAd interstitialAd = new InterstitialAd(oContext);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {

                    }

                    @Override
                    public void onAdClosed() {
                        // Requests a fresh ad after one is dismissed, so a later showInterstitial
                        // call can find one loaded.
                        loadInterstitial();
                    }
                });
        return interstitialAd;
    }

    /**
     * Shows a loaded ad; otherwise it only starts a load, and nothing is shown this time.
     */
    public void showInterstitial() {
        // Show the ad if it's ready, otherwise load one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Dereferences mInterstitialAd, so it must run only after that field has been assigned, as
        // onCreate does.
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed()
    {

        // Only the two editable modes can prompt; view mode and an unknown mode simply go back.
        if(strMode.equals("NewAppt") || strMode.equals("EditAppt") )
        {

            // arrClientDetails is built only by BindClientSpinner, which runs only in NewAppt mode
            // and always adds a placeholder. So NewAppt back presses prompt, while EditAppt ones
            // leave without asking.
            if(arrClientDetails!=null && arrClientDetails.size()>0 )
            {
                // Ask whether to save the appointment before leaving
                AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                        .setTitle("Message")
                        .setMessage("Do you want to save appointment before exiting.")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // SaveAppt finishes the activity only when validation and the
                                // writes succeed; otherwise the user stays on the screen with a
                                // toast.
                                SaveAppt();
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                               // Leaves without writing anything.
                               finish();
                            }
                        });

                dialog.show();
            }
            else
            {
                super.onBackPressed();
            }

        }
        else

        {
            super.onBackPressed();
        }

    }

    //region interface implementation
    @Override
    public void SaveAppt()
    {
        try
        {
            // Modification timestamp for both the appointment and its client row, taken from the
            // offset-adjusted clock in GetDiffDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String updatedDate = sdf.format(GetDiffDate());

            String strpriority = "";
            String strapptdate = "";
            String strnotes = "";
            BootstrapEditText txtapptdate = (BootstrapEditText) findViewById(R.id.txtappdate);
            // Looks the spinners up again, because spinnerClient is assigned only in NewAppt mode.
            spinnerPriority = (MaterialSpinner) findViewById(R.id.spinnerPriority);
            spinnerClient = (MaterialSpinner) findViewById(R.id.spinnerClient);
            BootstrapEditText txtnotes = (BootstrapEditText) findViewById(R.id.txtnotes);
            if(txtnotes!=null)
            {
                strnotes = txtnotes.getText().toString();
            }
            if (txtapptdate != null)
            {
                strapptdate = txtapptdate.getText().toString();
            }

            // Checks run in this order: priority, client (new mode only), notes, date. The first
            // failure shows a toast and returns before any write.
            if (spinnerPriority.getSelectedIndex() == 1)
            {
                strpriority = "Low";
            } else if (spinnerPriority.getSelectedIndex() == 2)
            {
                strpriority = "Medium";
            } else if (spinnerPriority.getSelectedIndex() == 3)
            {
                strpriority = "High";
            }
            else
            {
                Toast.makeText(getBaseContext(),"Appointment Priority is Mandatory.",Toast.LENGTH_SHORT).show();
                return;
            }

            // Index 0 is the "-- Select Client --" placeholder. Edit and view modes take the
            // client from the passed object instead.
            if(spinnerClient.getSelectedIndex() == 0 && strMode.equals("NewAppt"))
            {
                Toast.makeText(getBaseContext(),"Client is Mandatory.",Toast.LENGTH_SHORT).show();
                return;
            }

            int clientid=0;
            if(strMode.equals("NewAppt"))
            {
                // The spinner and detail lists share indexes. For example, index 2 is the second
                // client row that BindClientSpinner read.
                clientid =arrClientDetails.get(spinnerClient.getSelectedIndex()).iClientID;
            }
            else
            {
                clientid = oClientApptAddrMode.oClientDetails.iClientID;
            }


            // Blank or whitespace-only notes are rejected, because the length is taken after trim.
            if(strnotes.trim().length() == 0)
            {
                Toast.makeText(getBaseContext(),"Notes are mandatory.",Toast.LENGTH_SHORT).show();
                return;
            }
            // Only emptiness is checked here; the field text is stored as it stands.
            if(strapptdate.length() <= 0 )
            {
                Toast.makeText(getBaseContext(),"Please select appointment date.",Toast.LENGTH_SHORT).show();
                return;
            }

            ContentValues values = new ContentValues();
            // ClientID is written only on insert, so an update never changes which client an
            // appointment belongs to.
            if(strMode.equals("NewAppt"))
            {
                values.put("ClientID", clientid);
            }
            values.put("ApptDate", strapptdate);
            values.put("Notes ", strnotes);
            values.put("Priority ", strpriority);
            // Marks the row as saved offline.
            values.put("IsSavedOffline ", 1);
            values.put("ModifiedDate ",updatedDate );
            values.put("AccountID",iUserID);

            if(strMode.equals("EditAppt"))
            {
                // Updates the single row whose AppointmentID came in with the intent; this is the
                // only mode that updates.
                db.update("AppointmentsList", values, "AppointmentID=" + oClientApptAddrMode.oAppt.iAppointmentID ,null);
            }
            else
            {
                // All other modes insert a new row.
                db.insert("AppointmentsList", null, values);
            }


            // Stamps the client row with the same flag and time, so the client also counts as
            // changed.
            UpdateClient(clientid,updatedDate);
            // Save action in action table
            if(strMode.equals("EditAppt"))
            {
                // Records what was done, with the client's trimmed first and last name, in the
                // Archive table.
                SaveArchiveAction(BuildArchive(ArchiveAction.ApptEdited.toString(),
                        "Appt Edited For " +oClientApptAddrMode.oClientDetails.strFirstName.trim() +" " +
                                oClientApptAddrMode.oClientDetails.strLastName.trim().toString()));
                Toast.makeText(getBaseContext(),"Appointment for "+ oClientApptAddrMode.oClientDetails.strFirstName.trim() +" "+
                        oClientApptAddrMode.oClientDetails.strLastName.trim() + " edited successfully.", Toast.LENGTH_SHORT).show();

                // The ad is requested just before finish, so any ad shown appears as the screen
                // closes.
                showInterstitial();

            }
            else
            {
                SaveArchiveAction(BuildArchive(ArchiveAction.ApptCreated.toString(),
                        "Appt Created For " +arrClientDetails.get(spinnerClient.getSelectedIndex()).strFirstName.trim() +" "+
                                arrClientDetails.get(spinnerClient.getSelectedIndex()).strLastName.trim().toString()));
                Toast.makeText(getBaseContext(),"Appointment for " + (arrClientDetails.get(spinnerClient.getSelectedIndex()).strFirstName +" "+
                        arrClientDetails.get(spinnerClient.getSelectedIndex()).strLastName).trim()+" saved successfully.", Toast.LENGTH_SHORT).show();

                showInterstitial();

            }

            finish();
        }
        catch (Exception ex)
        {
            // A failure during the writes is logged, and the activity stays open; writes that
            // already completed are not undone.
            this.SaveErrorLog(BuildAppErrorlog(ex));
        }
    }

    /**
     * Sets IsSavedOffline to 1 and ModifiedDate on the one Client row with the given id.
     */
    private void UpdateClient(int iClientID,String strUpdatedDate)
    {
        ContentValues values = new ContentValues();
        values.put("IsSavedOffline ",1);
        values.put("ModifiedDate ", strUpdatedDate);

        db.update("Client",values,"ClientID="+iClientID,null);
    }

    @Override
    public void SaveArchiveAction(Archive oArchive) {
        // Copies each Archive field into a row, storing the edit time as its string form.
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
        // Writes the error through the same handle as the data, so it depends on
        // CreateDatabaseConnection having already run.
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
    public void CreateDatabaseConnection()
    {
        // Each instance opens the private database into its own field, which its onDestroy
        // closes.
        db = openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);
    }

    @Override
    public void CloseDatabaseConnection()
    {
        // Called from onDestroy; after this the handle cannot be used by any method here.
        db.close();
    }

    @Override
    public boolean CheckInternetConnection()
    {
       return false;
    }

    @Override
    public String GetDeviceDetails()
    {

        // Joins a fixed label, the SDK level, the device name and the model with " - " for the
        // error and archive rows.
        return ( "6.4" + " - " +
                android.os.Build.VERSION.SDK + " - " +
                android.os.Build.DEVICE + " - " +
                android.os.Build.MODEL);
    }

    @Override
    public AppErrorLog BuildAppErrorlog(Exception ex)
    {
        // Stamps the error with the local time in "yyyy/MM/dd HH:mm:ss". String.valueOf turns an
        // exception with no message into the text "null" rather than a null value.
        String currentDateandTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        AppErrorLog oAppErrorLog = new AppErrorLog(0,iUserID,String.valueOf(ex.getMessage()),Log.getStackTraceString(ex),currentDateandTime,"Appointment Manager",GetDeviceDetails(),strPlayStore);
        return oAppErrorLog;
    }

    @Override
    public Archive BuildArchive(String ArchiveAction,String ArchiveData)
    {
        // Uses the same timestamp format, user id, device details and store as the error log, with
        // id 0 for a new row.
        String currentDateandTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Calendar.getInstance().getTime());
        Archive oArchive = new Archive(0,iUserID,ArchiveAction,ArchiveData,currentDateandTime,"Appointment Manager",GetDeviceDetails(),strPlayStore);
        return oArchive;
    }

    @Override
    public void applyFontRecursively(ViewGroup viewTree, Typeface fontFace) {
        try
        {
            // Estimates the diagonal in inches as the square root of the squared width and height
            // in inches. For example, 1080 px at 440 dpi is about 2.45 in, and 2280 px at 440 dpi
            // is about 5.18 in, giving about 5.73 in, which falls in the third bucket.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String strDeviceDPI = "";
            double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
            double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            if (screenInches <= 4.0)
            {
                strDeviceDPI = "LDPI";

            }
            else if (screenInches > 4.0 && screenInches <= 5.0)
            {
                strDeviceDPI = "MDPI";
            }
            else if (screenInches > 5.0 && screenInches <= 7.0)
            {
                strDeviceDPI = "HDPI";
            }
            else if (screenInches > 7.0 && screenInches <= 9.0)
            {
                strDeviceDPI = "XHDPI";
            }
            else if (screenInches > 9.0 && screenInches <= 14)
            {
                strDeviceDPI = "XXHDPI";
            }

            // Maps the size bucket to a default text size in sp: 12, 12, 14, 20 or 22. A diagonal
            // above 14 in matches no bucket and keeps 14.
            String strFontSize = "14";
            if (strDeviceDPI == "LDPI")
            {
                strFontSize = "12";
            }
            else if (strDeviceDPI == "MDPI")
            {
                strFontSize = "12";
            }
            else if (strDeviceDPI == "HDPI")
            {
                strFontSize = "14";
            }
            else if (strDeviceDPI == "XHDPI")
            {
                strFontSize = "20";
            }
            else if (strDeviceDPI == "XXHDPI")
            {
                strFontSize = "22";
            }


            // A stored "FontSize" preference overrides the default, and a stored 1 means "use the
            // computed default". A non-numeric value throws and is logged by the catch below.
            Integer fontsize = Integer.valueOf(SPInApp.getString("FontSize", strFontSize));
            if (fontsize == 1)
            {
                fontsize = Integer.valueOf(strFontSize);
            }
            TextView txtClientName = (TextView) findViewById(R.id.txtClientName);
            if (txtClientName != null)
            {
                txtClientName.setTypeface(fontFace);
                txtClientName.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            }

            // The spinners and the client name are styled by direct reference. Every recursive
            // call repeats this, which gives the same result each time.
            if (spinnerPriority != null)
            {
                spinnerPriority.setTypeface(fontFace);
                spinnerPriority.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            }

            if (spinnerPriority != null)
            {
                spinnerPriority.setTypeface(fontFace);
                spinnerPriority.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            }
            if (spinnerClient != null)
            {
                spinnerClient.setTypeface(fontFace);
                spinnerClient.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            }

            // Walks the view tree depth-first, descending into each ViewGroup and styling its leaf
            // views.
            for (int i = 0; i < viewTree.getChildCount(); i++)
            {
                View child = viewTree.getChildAt(i);
                if (child instanceof ViewGroup)
                {
                    applyFontRecursively((ViewGroup) child, fontFace);
                } else if (child != null)
                {
                    // Compares exact classes, not instanceof, so only plain TextView,
                    // BootstrapButton and BootstrapEditText leaves are restyled; their subclasses
                    // are left as they are.
                    if (child.getClass() == TextView.class)
                    {
                        ((TextView) child).setTypeface(fontFace);
                        ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    } else if (child.getClass() == BootstrapButton.class)
                    {
                        ((BootstrapButton) child).setTypeface(fontFace);
                        ((BootstrapButton) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    } else if (child.getClass() == BootstrapEditText.class)
                    {
                        ((BootstrapEditText) child).setTypeface(fontFace);
                        ((BootstrapEditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // A failure here leaves the fonts partly applied and is only logged.
            this.SaveErrorLog(BuildAppErrorlog(exception));
      }
    }
    //endregion

    // This has a datepickerlistener object that looks out for any changes to the dates.
    private DatePickerDialog.OnDateSetListener datePickerListener4 = new DatePickerDialog.OnDateSetListener()
    {
        // This is what is called to save out the date information that has been set.
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay)
        {
            // The picker's zero-based month goes straight into Calendar.MONTH, which uses the same
            // numbering.
            try
            {
                // Assign the selected date to day month and year respectively.
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                // Starts from the current moment and replaces only the date parts; the time of day
                // is dropped later because only yyyy-MM-dd is formatted.
                dSelecteddatetime = Calendar.getInstance();
                dSelecteddatetime.set(Calendar.YEAR, selectedYear);
                dSelecteddatetime.set(Calendar.MONTH, selectedMonth);
                dSelecteddatetime.set(Calendar.DAY_OF_MONTH, day);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String strSelectedDate= df.format(dSelecteddatetime.getTime());
                BootstrapEditText txtappdate = (BootstrapEditText) findViewById(R.id.txtappdate);
                txtappdate.setText(strSelectedDate + " 00:00");
                // The field holds the date at midnight until a time is set. If the time dialog is
                // dismissed without setting, that midnight is what SaveAppt stores.
                showDialog(TIME_DIALOG_ID4);
            }
            catch(Exception ex)
            {
                SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Date.", Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Rebuilds the whole field from the date kept in dSelecteddatetime plus the chosen time,
     * replacing the midnight placeholder.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener4 = new TimePickerDialog.OnTimeSetListener()
    {
        // the callback received when the user "sets" the time in the dialog
        public void onTimeSet(TimePicker view, int hour, int min)
        {

            try {
                // Pads single digits to two, so hour 9 and minute 5 become "09:05", while 14 and
                // 30 stay "14:30".
                String strSelectedminset =String.valueOf(min);
                String strSelectedhrset =String.valueOf(hour);
                if (strSelectedminset.length() == 1)
                {
                    strSelectedminset = "0" + strSelectedminset;
                }
                else
                {
                    strSelectedminset = String.valueOf(min);
                }
                if (strSelectedhrset.length() == 1)
                {
                    strSelectedhrset = "0" + strSelectedhrset;
                }
                else
                {
                    strSelectedhrset = String.valueOf(hour);
                }

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // Throws if no date has been set, because dSelecteddatetime would be null; the
                // catch logs the error and shows a toast.
                String strSelectedDate=df.format(dSelecteddatetime.getTime());

                BootstrapEditText txtappdate = (BootstrapEditText) findViewById(R.id.txtappdate);
                txtappdate.setText(strSelectedDate + " "+ strSelectedhrset+":"+strSelectedminset);


            } catch (Exception ex)
            {
               SaveErrorLog(BuildAppErrorlog(ex));
                Toast.makeText(getBaseContext(), "Error Setting Time.", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * The managed-dialog API builds a dialog once per id and reuses it afterwards, so these
     * starting values are read only when each picker is first created.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        final Calendar c = Calendar.getInstance();
        // With no start date, the pickers open at the current date and time.
        if (strCurrentDate == null)
        {
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            mins = c.get(Calendar.MINUTE);
        }
        else
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try
            {
                // If parsing fails, date stays null and the following format call throws out of
                // this method.
                date = formatter.parse(strCurrentDate);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            String currentDate = formatter.format(date);

            // Then assign the date information to the calender object to set the time.
            c.setTime(date);

            // The parsed date is at midnight, so the time picker opens at 00:00 when a start date
            // was given.
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            hour = c.get(Calendar.HOUR_OF_DAY);
            mins = c.get(Calendar.MINUTE);
        }

        // Return the date or time picker dialog for the requested id.
        switch (id) {

            case DATE_DIALOG_ID4:
                return new DatePickerDialog(this, datePickerListener4, year, month, day);
            case TIME_DIALOG_ID4:
                // The final true selects the 24-hour layout, matching the HH pattern used in the
                // field.
                return new TimePickerDialog(this, timePickerListener4, hour, mins,true);

        }
        // Any other id gets no dialog.
        return null;
    }

    //to bind Spinner with client names
    @Override
    public void BindClientSpinner()
    {
        // Rebuilds both lists from scratch, so calling it again does not duplicate entries.
        arrClientDetails = new ArrayList<ClientDetails>();
        // Empty details at index 0 keep this list aligned with the "-- Select Client --" name at
        // index 0.
        ClientDetails oPlaceholderClient = new ClientDetails(0,0,"","","","","","","","","","",0);
        arrClientDetails.add(oPlaceholderClient);

        arrClientNames = new ArrayList<String>();
        arrClientNames.add("-- Select Client --");
        // Excludes rows whose IsDeleted is 1 (a null counts as 0) and keeps only this account's
        // clients. With no matching rows, the spinner holds just the placeholder.
        Cursor cr = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID, null);
        int count = cr.getCount();
        ClientDetails oClientDetails = null;
        if (count > 0 && cr != null)
        {
            if (cr.moveToFirst()) {
                do {
                    int iClientID = cr.getInt(cr.getColumnIndex("ClientID"));
                    int iClientTypeID = cr.getInt(cr.getColumnIndex("ClientTypeID"));
                    String strFirstName = cr.getString(cr.getColumnIndex("FirstName"));
                    String strLastName = cr.getString(cr.getColumnIndex("LastName"));
                    String strSex = cr.getString(cr.getColumnIndex("Sex"));
                    String strDesignation = cr.getString(cr.getColumnIndex("Designation"));
                    String strPhone = cr.getString(cr.getColumnIndex("Phone"));
                    String strPhoto = cr.getString(cr.getColumnIndex("Photo"));
                    String strLikes = cr.getString(cr.getColumnIndex("Likes"));
                    String strDislikes = cr.getString(cr.getColumnIndex("Dislikes"));
                    String strInterests = cr.getString(cr.getColumnIndex("Interests"));
                    String strEmail = cr.getString(cr.getColumnIndex("Email"));
                    int iAccountID = cr.getInt(cr.getColumnIndex("AccountID"));
                    oClientDetails = new ClientDetails(iClientID, iClientTypeID, strFirstName, strLastName, strPhoto, strSex, strDesignation, strLikes, strDislikes, strInterests, strEmail, strPhone, iAccountID);
                    arrClientDetails.add(oClientDetails);
                    // Trimmed, so a client with an empty last name shows no trailing space.
                    arrClientNames.add((strFirstName + " " + strLastName).trim());
                } while (cr.moveToNext());
            }
        }
        // Closes the cursor once the rows are copied into the lists.
        cr.close();
        spinnerClient = (MaterialSpinner) findViewById(R.id.spinnerClient);
        MyCustomAdapterNew oMyCustomAdapterNew = new MyCustomAdapterNew(this,arrClientNames);
        spinnerClient.setAdapter(oMyCustomAdapterNew);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like the back key, including the save prompt.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    @Override
    public void HideProgessBar()
    {

    }

    @Override
    public void ShowProgressBar(Context context)
    {

    }

    @Override
    public void onDestroy() {
        // Closes the connection opened in onCreate when this screen is torn down.
        super.onDestroy();
        // Closes only this instance's connection.
        this.CloseDatabaseConnection();
    }

    /**
     * Returns the device's current time shifted by the "SecDiff" preference in seconds. With the
     * default 0 it is just the current time; with 3600 it is one hour later.
     */
    private Date GetDiffDate()
    {
        Date dUtcDate=null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(oContext);
        long LocalTimeDiff=sp.getLong("SecDiff",0);

        Date dt=new Date();
        Calendar c=new GregorianCalendar();
        c.setTime(dt);
        // The stored long is cast to int, and Calendar.add also accepts negative values, so the
        // shift can go backwards.
        c.add(Calendar.SECOND, (int) LocalTimeDiff);
        dt=c.getTime();
        dUtcDate = dt;
        return dUtcDate;
    }
}
