/*
 * Runs the sign-in screen, with a login tab and a register tab that each accept an email and
 * password or a Google account, and hands the credentials to LoginService or RegisterService
 * together with this context and a shared progress dialog. onCreate opens the local SQLite
 * database, reads the saved preferences and wires the buttons. On a first run it may offer to link
 * or wipe existing local data. The Google flow records in strGoogleaction whether the user asked
 * to log in or register before the account picker opens, and updateUI uses that value to choose
 * the service. LoginUser and ShowLoginScreen are public and are not called from within this class;
 * LoginUser writes the account row and preferences, then opens MainActivity.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mivetor.appointmentmanager.Interfaces.ICommonGeneric;
import com.mivetor.appointmentmanager.Models.Account;
import com.mivetor.appointmentmanager.Models.AppErrorLog;
import com.mivetor.appointmentmanager.Models.Archive;
import com.mivetor.appointmentmanager.R;
import com.mivetor.appointmentmanager.ServerSide.LoginService;
import com.mivetor.appointmentmanager.ServerSide.RegisterService;
import com.mivetor.appointmentmanager.ServerSide.SaveDeviceDatatoServer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SocialLoginActivity extends AppCompatActivity implements ICommonGeneric{

    /**
     * Static, so every reference to SocialLoginActivity.db shares one handle.
     * CreateDatabaseConnection opens it and onDestroy closes it.
     */
    public static SQLiteDatabase db;
    Context oContext;
    private GoogleSignInClient mGoogleSignInClient;
    private Button btnSignOut;
    /**
     * Request code passed to startActivityForResult in signIn and matched again in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    SharedPreferences SPInApp;
    /**
     * iUserID is the server account id from the "UserID" preference and is stamped into error logs
     * and archives. localAccountId is the local Account row id from "LocalUserID".
     */
    int iUserID=0,localAccountId=0;
    /**
     * Defaults to "Google Play" when the "Store" preference is unset, and is copied into every
     * error log and archive built here.
     */
    String strPlayStore="";
    private String strLoggedInBefore="false";
    /**
     * Set to true by the "Yes" button of the existing-data dialog. It is passed to
     * RegisterService, and ShowLoginScreen checks it to start uploading device data.
     */
    public boolean bLinkRecords=false;
    /**
     * Passed to SaveDeviceDatatoServer. Nothing in this class changes it from 0.
     */
    public Integer iLinkAccountID=0;
    /**
     * Replaced each time a service is started, and handed to that service along with the context.
     */
    public ProgressDialog progressDialog1; //For progression bar

    /**
     * Holds "Login" or "Register", set by the Google buttons. Both the signOut callback and
     * updateUI read it. While it is still empty, updateUI matches neither branch and does nothing.
     */
    private String  strGoogleaction="";

    /**
     * A value of 1 from the launching intent makes onCreate sign the Google account out at the end
     * of setup.
     */
    private Integer iSocialAccount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            setContentView(R.layout.activity_social_login);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // requestEmail is needed because updateUI sends account.getEmail() to the services.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            oContext=this;

            
            if (getIntent().getExtras() != null) {
                // The extras bundle is checked for null because this activity can be started
                // without extras.
                iSocialAccount = (Integer) getIntent().getExtras().get("SocialAccount");
            }

            SPInApp = PreferenceManager.getDefaultSharedPreferences(oContext);
            iUserID=SPInApp.getInt("UserID",0);
            localAccountId=SPInApp.getInt("LocalUserID", 0);
            strPlayStore=SPInApp.getString("Store", "Google Play");
            // Stored as the text "true" or "false". It only becomes "true" inside LoginUser, so
            // the existing-data check below runs only until the first successful login.
            strLoggedInBefore=SPInApp.getString("LoggedInBefore", "false");
            String strKeepLoggedIn=SPInApp.getString("KeepLoggedIn", "false");
            String strCurrentlyLoggedIn=SPInApp.getString("strCurrentlyLoggedIn", "false");
            // Becomes 1 only after the user picks "No" in the existing-data dialog, which stops
            // that dialog from appearing again.
            int iLinkedRecord = SPInApp.getInt("LinkedRecords", 0);

        //Animation for windows to load, fade in fade out.
        getWindow().getAttributes().windowAnimations = R.style.Fade;


        // Must run before CheckifRecordExists and the dialog handlers below, because they use db.
        CreateDatabaseConnection();

        //Menu Buttons-
        final Button btnLogin1=(Button)findViewById(R.id.btnLogin1);
        final Button btnLoginSubmit=(Button)findViewById(R.id.btnLogin);
        final Button btnRegister1=(Button)findViewById(R.id.btnRegister1);
        final RelativeLayout reLoginContent=(RelativeLayout)findViewById(R.id.reLoginContent);
        final RelativeLayout reRegisterContent=(RelativeLayout)findViewById(R.id.reRegisterContent);
        final Button btnRegisterSubmit=(Button)findViewById(R.id.btnRegister);
        Button btnReGoogleSignIn=(Button)findViewById(R.id.btnReGoogleSignIn);
        Button btnGoogleSignIn=(Button)findViewById(R.id.btnGoogleSignIn);


        //Edit Texts-
        final BootstrapEditText txtEmail1= (BootstrapEditText)findViewById(R.id.txtEmail1);
        final BootstrapEditText txtPassword1= (BootstrapEditText)findViewById(R.id.txtPassword1);
        final BootstrapEditText txtRePassword1= (BootstrapEditText)findViewById(R.id.txtRePassword1);

        final BootstrapEditText txtEmail= (BootstrapEditText)findViewById(R.id.txtEmail);
        final BootstrapEditText txtPassword= (BootstrapEditText)findViewById(R.id.txtPassword);

        TextView txtForgotPassword= (TextView)findViewById(R.id.txtforgotpassword);



        //Switch to the login tab
        btnLogin1.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two tabs are shown by fading the inactive tab button to 0.5 alpha and hiding
                // its content layout.
                btnLogin1.setAlpha(1);
                btnRegister1.setAlpha((float) 0.5);
                reLoginContent.setVisibility(View.VISIBLE);
                reRegisterContent.setVisibility(View.GONE);



            }
        });



        //Switch to the register tab
        btnRegister1.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLogin1.setAlpha((float) 0.5);
                btnRegister1.setAlpha(1);
                reRegisterContent.setVisibility(View.VISIBLE);
                reLoginContent.setVisibility(View.GONE);



            }
        });

        btnRegisterSubmit.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The email only has to contain "@". Otherwise the field is cleared. The two
                // password fields must then match exactly, so two empty fields also pass.
                if (!txtEmail1.getText().toString().contains("@")){

                    Toast.makeText(getBaseContext(), "Invalid Email", Toast.LENGTH_SHORT).show();
                    txtEmail1.setText("");
                }

                else
                if (!txtPassword1.getText().toString().equals(txtRePassword1.getText().toString())){

                    Toast.makeText(getBaseContext(), "Passwords don't match", Toast.LENGTH_SHORT).show();
                }else{


                    progressDialog1 = ProgressDialog.show(oContext, "Please Wait...",
                            "Registering User..", true);

                    // The third argument is 0 for an email/password account, while the Google path
                    // passes 1. The object is created and not referenced again here.
                    RegisterService oRegisterService = new RegisterService(txtEmail1.getText().toString(), txtPassword1.getText().toString(),0,
                            bLinkRecords,oContext,progressDialog1);

                }

            }
        });

        btnReGoogleSignIn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sign-out completion listener runs on the main thread after this handler
                // returns. By then strGoogleaction is "Register", so the listener calls signIn and
                // the account picker opens with no cached account.
                signOut();
                strGoogleaction="Register";



            }
        });


        btnGoogleSignIn.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Must be set before signIn so that updateUI routes the returned account to
                // LoginService.
                strGoogleaction="Login";
                signIn();




            }
        });



        btnLoginSubmit.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The fields are trimmed, so input made only of spaces counts as empty. The
                // untrimmed text is what is sent.
                if (txtEmail.getText().toString().trim().length() == 0 ||  txtPassword.getText().toString().trim().length() == 0) {
                    Toast.makeText(getBaseContext(), "Email and Password is mandatory.", Toast.LENGTH_SHORT).show();
                }else {

                    progressDialog1 = ProgressDialog.show(oContext, "Please Wait...",
                            "Logging User..", true);

                    // Social flag 0 marks a password login, while updateUI passes 1 with an empty
                    // password for Google.
                    LoginService oLoginService = new LoginService(txtEmail.getText().toString(), txtPassword.getText().toString(),0, oContext,progressDialog1);
                }



            }
        });


        txtForgotPassword.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the same screen as ShowForgot.
                Intent intent = new Intent();
                intent.setClass(getBaseContext(),ForgotpasswordActivity.class);
                startActivity(intent);

            }
        });


            //Check first if user has loggedin in before.
            //Check if user has existing data in database.
            //Give option to link existing data to a account.
            //If not, delete existing data and go to register page
            if (strLoggedInBefore.equals("false")&& CheckifRecordExists()) {

                // A value of 0 means the user has not yet declined linking.
                if (iLinkedRecord==0){
                    new AlertDialog.Builder(this)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle("Existing Data Found")
                            .setMessage("Do you want to link this data to a account ? , else existing data on this app will be wiped off. Please note this option will appear only once")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    // This branch writes no LinkedRecords flag, so the dialog can
                                    // come back on a later start until a login sets
                                    // LoggedInBefore.
                                    bLinkRecords = true;

                                    Toast.makeText(getBaseContext(), "Please register for a new account . Existing data on the app will be linked to this account. Make sure there is good internet connectivity for smooth linking of account.", Toast.LENGTH_LONG).show();
                                    ShowRegisterScreen();

                                }

                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    bLinkRecords = false;

                                    // The flag is committed before the deletes so that declining
                                    // is remembered even if a delete throws.
                                    SharedPreferences.Editor editor = SPInApp.edit();
                                    editor.putInt("LinkedRecords", 1);
                                    editor.commit();


                                    // Clears the five data tables. The Account table is not
                                    // touched, and the tables themselves remain.
                                    db.execSQL("Delete from Client");
                                    db.execSQL("Delete from AddressList");
                                    db.execSQL("Delete from AppointmentsList");
                                    db.execSQL("Delete from ClientFavourites");
                                    db.execSQL("Delete from ClientApptListNotified");

                                    Toast.makeText(getBaseContext(), "Please register for a new account to proceed.", Toast.LENGTH_SHORT).show();

                                    ShowRegisterScreen();

                                }
                            })
                            .show();
                }
            }

            if (iSocialAccount==1) {

                // strGoogleaction is still empty here, so the signOut callback's updateUI(null)
                // matches neither branch and shows nothing.
                signOut();
            }
        }catch(Exception e){
            // Any failure during setup is shown only as a toast of the exception message, and the
            // screen stays open.
            Toast.makeText(getBaseContext(),  e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }







    /**
     * Inserts or updates the local Account row keyed by the server id iAccountIDSync. It then
     * saves both ids and the login flags to preferences, closes this screen and opens
     * MainActivity.
     */
    public void LoginUser( Account oAccount){

        try {


            try{
            // Creating this table also makes CheckifRecordExists return false from now on. An
            // error while creating it is ignored.
            db.execSQL("CREATE TABLE IF NOT EXISTS Account " +
                    " (AccountID integer primary key autoincrement," +
                    "AccountIDSync integer null, First_Name VARCHAR null,Last_Name  VARCHAR null, EmailAddress VARCHAR null, " +
                    "Password VARCHAR null, SocialAccount integer,IsPaid integer null,SubscriptionTypeID integer null, dEditedOn VARCHAR null)");

            }catch(SQLException exception ){

            }

            // A count of 0 selects the insert path below, and any other count selects the update
            // path.
            Cursor oCursor = db.rawQuery("Select * from Account where AccountIDSync = " + oAccount.iAccountIDSync, null);


            ContentValues Values=new ContentValues();


            int AccountID=0;

            if ( oCursor.getCount()== 0  ){

                // AccountIDSync is only set on insert, because an existing row already has it.
                Values.put("AccountIDSync", oAccount.iAccountIDSync);

            }else{

                {


                    if (oCursor!=null){

                        if (oCursor.moveToFirst()) {

                            do {

                                // If more than one row shares the server id, the loop leaves the
                                // id of the last row returned.
                                AccountID = oCursor.getInt(oCursor.getColumnIndex("AccountID"));

                            } while (oCursor.moveToNext());
                        }
                    }

                }



            }


            // These columns are written on both paths, so an existing row is overwritten with the
            // server's values.
            Values.put("First_Name", oAccount.strFirst_Name);
            Values.put("Last_Name", oAccount.strLast_Name);
            Values.put("EmailAddress", oAccount.strEmailAddress);
            Values.put("Password",  oAccount.strPassword);
            Values.put("SocialAccount", oAccount.iSocialAccount);
            Values.put("IsPaid",oAccount.IsPaid);
            Values.put("SubscriptionTypeID",oAccount.iSubscriptionTypeID);
            Values.put("dEditedOn", oAccount.dEditedOn.toString());

            if ( oCursor.getCount()== 0  ){

                db.insert("Account", null, Values);

                // Reads back the autoincrement id of the row just inserted, by taking the largest
                // AccountID for this server id.
                Cursor Cursor = db.rawQuery("Select Max(AccountID) as AccountID from Account where AccountIDSync = " + oAccount.iAccountIDSync, null);


                if (Cursor!=null){

                    if (Cursor.moveToFirst()) {

                        do {

                            AccountID = Cursor.getInt(Cursor.getColumnIndex("AccountID"));

                        } while (Cursor.moveToNext());
                    }
                }


                Cursor.close();

                // The device's first account takes the rows that linking its earlier data stamped
                // with the server's id, and the favourites that linking left with no account.
                if (DatabaseUtils.queryNumEntries(db, "Account") == 1) {
                    try {
                        for (String strTable : new String[]{"Client", "AppointmentsList", "AddressList"}) {
                            db.execSQL("Update " + strTable + " Set AccountID = ? where AccountID = ?", new Object[]{AccountID, oAccount.iAccountIDSync});
                        }
                        db.execSQL("Update ClientFavourites Set AccountID = ? where AccountID is null", new Object[]{AccountID});
                    } catch (SQLException exception) {
                        // A new device has no data tables yet.
                    }
                }


            }else {

                // The update is matched on the local AccountID found by the lookup above, not on
                // the server id.
                db.update("Account", Values, "AccountID="+AccountID, null);

            }

            // Closed only after both getCount checks, since the insert/update choice is read from
            // it twice.
            oCursor.close();


            SharedPreferences.Editor editor = SPInApp.edit();
            // UserID keeps the server id, while LocalUserID keeps the local row id found or
            // created above.
            editor.putInt("UserID", oAccount.iAccountIDSync);
            editor.putInt("LocalUserID", AccountID);

            AppCompatCheckBox chkLoggedIn= (AppCompatCheckBox) findViewById(R.id.chkloggediedinn);

            // The "keep me logged in" checkbox is saved as the text "true" or "false" in
            // KeepLoggedIn.
            if (chkLoggedIn.isChecked()) {

                editor.putString("KeepLoggedIn", "true");

            }else {


                editor.putString("KeepLoggedIn", "false");

            }

            // Setting LoggedInBefore to "true" turns off the existing-data dialog in onCreate for
            // good.
            editor.putString("LoggedInBefore", "true");
            editor.putString("strCurrentlyLoggedIn", "true");

            editor.commit();



            // finish only schedules the close, so startActivity below still runs from this
            // context, and this screen is not left on the back stack.
            this.finish();

            //Show home page
            Intent intMain = new Intent();
            intMain.setClass(SocialLoginActivity.this, MainActivity.class);
            startActivity(intMain);

        }catch(Exception e ){

        }




    }

    private  void ShowForgot(){
        Intent intent = new Intent();
        intent.setClass(this,ForgotpasswordActivity.class);
        startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying RC_SIGN_IN are handled. Other request codes are passed to the
        // superclass only.
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // A cancelled or failed sign-in throws ApiException here, and that is turned into
            // updateUI(null).
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUI(account);
        } catch (ApiException e) {

            updateUI(null);
        }
    }

    private void signIn() {

        // Signing the cached account out first makes the sign-in intent show the account picker
        // instead of handing back the previous account.
        mGoogleSignInClient.signOut();

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // When sign-out finishes, updateUI(null) runs. If the action is "Register", signIn is
        // called next, which is how the re-sign-in button makes the user choose an account again.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                        if (strGoogleaction.equals("Register")){


                            signIn();
                        }
                    }
                });
    }

    private void revokeAccess() {
        // Revokes the app's access for the signed-in account, then resets through updateUI(null).
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        updateUI(null);
                    }
                });
    }



    /**
     * With an account, strGoogleaction picks RegisterService or LoginService, and both get the
     * Google email, an empty password and social flag 1. With null, only "Login" shows an error
     * toast, so the updateUI(null) call made during re-registration stays silent.
     */
    private void updateUI(GoogleSignInAccount account) {


        if (account!=null) {


            if (strGoogleaction.equals("Register")){

                progressDialog1 = ProgressDialog.show(oContext, "Please Wait...",
                        "Registering User..", true);


                // bLinkRecords is passed here too, so registering with Google can also link the
                // existing local data.
                RegisterService oRegisterService = new RegisterService(account.getEmail(), "",1,bLinkRecords, oContext,progressDialog1);


            }else
                if (strGoogleaction.equals("Login")){

                    progressDialog1 = ProgressDialog.show(oContext, "Please Wait...",
                            "Logging User..", true);


                    LoginService oLoginService = new LoginService(account.getEmail(),"",1, oContext,progressDialog1);

                }

        }else{

            if (strGoogleaction.equals("Register")){



            }else
            if (strGoogleaction.equals("Login")){

                Toast.makeText(getBaseContext(), "Error during login, please try again later.", Toast.LENGTH_SHORT).show();

            }


        }

    }

    /**
     * Copies the archive model's fields into the Archive table's columns, storing dEditedOn as
     * text. db must already be open.
     */
    @Override
    public void SaveArchiveAction( com.mivetor.appointmentmanager.Models.Archive oArchive){

        ContentValues Values=new ContentValues();
        Values.put("iUserID", oArchive.iUserID);
        Values.put("strArchiveAction", oArchive.strArchiveAction);
        Values.put("strArchiveData", oArchive.strArchiveData);
        Values.put("dEditedOn", oArchive.dEditedOn.toString());
        Values.put("strDeviceDetails", oArchive.strDeviceDetails);
        Values.put("strPlaystore", oArchive.strPlaystore);

        db.insert("Archive", null, Values);

    }

    /**
     * Writes the error model into the AppErrorLog table in the same way. applyFontRecursively
     * calls this when it fails.
     */
    @Override
    public void SaveErrorLog( com.mivetor.appointmentmanager.Models.AppErrorLog oAppErrorLog ){

        ContentValues Values=new ContentValues();
        Values.put("iUserID", oAppErrorLog.iUserID);
        Values.put("strMessage", oAppErrorLog.strMessage);
        Values.put("strException", oAppErrorLog.strException);
        Values.put("dEditedOn", oAppErrorLog.dEditedOn.toString());
        Values.put("strDeviceDetails", oAppErrorLog.strDeviceDetails);
        Values.put("strPlaystore", oAppErrorLog.strPlaystore);

        db.insert("AppErrorLog", null, Values);

    }


    @Override
    public void CreateDatabaseConnection(){


        // Opens the "AppointmentManager" database, which is private to the app, creating it if
        // needed, and replaces the shared static handle.
        db = openOrCreateDatabase("AppointmentManager",MODE_PRIVATE,null);


    }

    @Override
    public void CloseDatabaseConnection(){
        // Called from onDestroy. Because db is static, this closes the handle for all code that
        // shares it.
        db.close();

    }

    /**
     * Estimates the screen diagonal in inches and maps it to a size bucket and a default text
     * size. The "FontSize" preference can override that size. The method then applies the typeface
     * and size to each matching view in the tree.
     */
    @Override
    public void applyFontRecursively(ViewGroup viewGroup, Typeface typeface) {

        try {

            String strDpi="";


            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // For example, 1080x1920 pixels at 420 dpi on both axes gives 2.571 and 4.571 inches,
            // squares of 6.61 and 20.90, and a diagonal of about 5.25. That falls in HDPI, so the
            // default size is 14.
            double x = Math.pow(metrics.widthPixels/metrics.xdpi,2);
            double y = Math.pow(metrics.heightPixels/metrics.ydpi,2);
            double screenInches = Math.sqrt(x+y);

            // Diagonals above 14 inches match no bucket, so strDpi stays empty and the default
            // size stays at "14".
            if ( screenInches <= 4){

                strDpi="LDPI";
            }
            else
            if ( screenInches > 4 && screenInches <= 5 ){

                strDpi="MDPI";
            }
            else
            if ( screenInches > 5 && screenInches <= 7){


                strDpi="HDPI";
            }
            else
            if ( screenInches > 7 && screenInches <= 9 ){


                strDpi="XHDPI";
            }
            else
            if ( screenInches > 9 && screenInches <= 14 ){



                strDpi="XXHDPI";
            }

            // The buckets map to sizes as follows: LDPI and MDPI give 12, HDPI gives 14, XHDPI
            // gives 20 and XXHDPI gives 22.
            String strDefaultFontSize="14";
            if (strDpi=="LDPI" || strDpi=="MDPI") {

                strDefaultFontSize="12";
            }
            else
            if (strDpi=="HDPI"){
                strDefaultFontSize="14";

            }
            else
            if (strDpi=="XHDPI"){

                strDefaultFontSize="20";
            }
            else
            if (strDpi=="XXHDPI"){

                strDefaultFontSize="22";
            }


            // The preference is stored as text. A stored 1 means "use the computed default". Text
            // that is not a number throws NumberFormatException, which is caught and logged below.
            Integer iFontSize= Integer.valueOf(SPInApp.getString("FontSize", strDefaultFontSize));

            if (iFontSize==1){

                iFontSize=Integer.valueOf(strDefaultFontSize);



            };



            // Child view groups are walked recursively. Other views are matched by exact class, so
            // a subclass of TextView, Button or EditText keeps its own font and size.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyFontRecursively((ViewGroup) child, typeface);
                } else {

                    if(child!=null) {
                        if (child.getClass() == TextView.class) {
                            ((TextView) child).setTypeface(typeface);
                            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        } else if (child.getClass() == Button.class) {
                            ((Button) child).setTypeface(typeface);
                            ((Button) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        } else if (child.getClass() == EditText.class) {
                            ((EditText) child).setTypeface(typeface);
                            ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                        else if (child.getClass() == BootstrapEditText.class) {
                            ((BootstrapEditText) child).setTypeface(typeface);
                            ((BootstrapEditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                        else if (child.getClass() == BootstrapButton.class) {
                            ((BootstrapButton) child).setTypeface(typeface);
                            ((BootstrapButton) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, iFontSize);
                        }
                    }
                }
            }
        }catch (Exception ex){

            // Any failure, including a bad FontSize value, is saved to the local AppErrorLog table
            // instead of being shown.
            AppErrorLog oAppErrorLog = BuildAppErrorlog(ex);
            SaveErrorLog(oAppErrorLog);
        }

    }



    @Override
    public String GetDeviceDetails(){

        // Joins a fixed prefix, the SDK level, the device name and the model with " - ".
        String strDeviceDetails="6.4 - "+Build.VERSION.SDK + " - "+Build.DEVICE + " - "+Build.MODEL;
        return strDeviceDetails;
    }



    @Override
    public AppErrorLog BuildAppErrorlog(Exception oException ){

        // Timestamps use local time in the form yyyy/MM/dd HH:mm:ss. String.valueOf turns a null
        // exception message into the text "null".
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String dEditedOn=dateFormat.format(cal.getTime());
        AppErrorLog oAppErrorLog = new AppErrorLog(0,iUserID,String.valueOf(oException.getMessage()),Log.getStackTraceString(oException),dEditedOn,  "Appointment Manager",GetDeviceDetails(), strPlayStore);
        return oAppErrorLog;

    };

    @Override
    public boolean CheckInternetConnection(){

        return  false;
    }


    @Override
    public Archive BuildArchive(String strArchiveAction, String strArchiveData){

        // Uses the same timestamp format and the same stamping of user id, device details and
        // store as BuildAppErrorlog.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String dEditedOn=dateFormat.format(cal.getTime());
        Archive oArchive = new Archive(0,iUserID, strArchiveAction, strArchiveData, dEditedOn,  "Appointment Manager",GetDeviceDetails(), strPlayStore);
        return oArchive;

    };
    @Override
    public void ShowProgressBar(Context c){

    };

    @Override
    public void HideProgessBar(){

    };

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Closes the shared static database when this activity is destroyed.
        CloseDatabaseConnection();
    }


    /**
     * Returns true only when the Client table has rows and the Account table does not exist. Any
     * error, such as a missing Client table, gives false.
     */
    boolean CheckifRecordExists(){

        boolean bExists=false;

        try {


            //Check if there is existing client data on the app
            final Cursor oCursor = db.rawQuery("Select 1 from Client", null);

            boolean accountExists=false;


            //Check if table account exists
            try{

                // rawQuery throws if the Account table is missing, which is how its absence is
                // detected. The cursor is closed at once because only the throw matters.
                db.rawQuery("Select 1 from Account", null).close();
                accountExists=true;

            }catch(SQLException exception ){


                accountExists=false;
            }

            if (oCursor.getCount()>0 && accountExists==false){

                bExists=true;
            }
            oCursor.close();


        }catch (Exception ex){

            bExists=false;

        }

        return  bExists;
    }


    /**
     * A showmessage of 0 adds a "registered" toast. The method clears both registration password
     * fields and switches to the login tab. If linking was chosen, it then starts uploading device
     * data with iLinkAccountID.
     */
    public void ShowLoginScreen(int showmessage) {

        if (showmessage==0){

            Toast.makeText(getBaseContext(), "User successfully registered, please login with your credentials.", Toast.LENGTH_SHORT).show();
        }


        final Button btnLogin1=(Button)findViewById(R.id.btnLogin1);
        final Button btnRegister1=(Button)findViewById(R.id.btnRegister1);
        final RelativeLayout reLoginContent=(RelativeLayout)findViewById(R.id.reLoginContent);
        final RelativeLayout reRegisterContent=(RelativeLayout)findViewById(R.id.reRegisterContent);
        final BootstrapEditText txtPassword1= (BootstrapEditText)findViewById(R.id.txtPassword1);
        final BootstrapEditText txtRePassword1= (BootstrapEditText)findViewById(R.id.txtRePassword1);


        txtPassword1.setText("");
        txtRePassword1.setText("");


        btnLogin1.setAlpha(1);
        btnRegister1.setAlpha((float) 0.5);
        reLoginContent.setVisibility(View.VISIBLE);
        reRegisterContent.setVisibility(View.GONE);

        if (bLinkRecords){

            progressDialog1 = ProgressDialog.show(oContext, "Linking data to this account , Please Wait...",
                    "Linking", true);

            SaveDeviceDatatoServer oSaveDeviceDatatoServer = new SaveDeviceDatatoServer(oContext, progressDialog1,iLinkAccountID);

        }

    }

    /**
     * Selects the register tab in the same way as its tab button, and is used by both buttons of
     * the existing-data dialog.
     */
    public void ShowRegisterScreen() {



        final Button btnLogin1=(Button)findViewById(R.id.btnLogin1);
        final Button btnRegister1=(Button)findViewById(R.id.btnRegister1);
        final RelativeLayout reLoginContent=(RelativeLayout)findViewById(R.id.reLoginContent);
        final RelativeLayout reRegisterContent=(RelativeLayout)findViewById(R.id.reRegisterContent);


        btnLogin1.setAlpha((float) 0.5);
        btnRegister1.setAlpha(1);
        reLoginContent.setVisibility(View.GONE);
        reRegisterContent.setVisibility(View.VISIBLE);


    }



}
