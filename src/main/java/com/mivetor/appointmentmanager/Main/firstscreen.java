/*
 * Splash screen that writes fixed settings into the default shared preferences, reads the stored
 * login flags, and after about two seconds opens either the login screen or the main screen. Two
 * paths can open the next screen: a one-shot Timer task run on the UI thread, and a background
 * thread that waits up to two seconds (less if the screen is touched) and goes on only when no
 * network is connected. bOpened, checked under a lock on the activity, lets only the first of them
 * call CallScreen. CallScreen finishes this activity and picks its target from the flags read in
 * onCreate.
 */
package com.mivetor.appointmentmanager.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.mivetor.appointmentmanager.Interfaces.IFirstScreen;
import com.mivetor.appointmentmanager.R;

import java.util.Timer;
import java.util.TimerTask;

public class firstscreen extends Activity implements IFirstScreen {

    private Thread mSplashThread;
    private Thread mSplashThreadAd;
    /**
     * Guarded by the activity's monitor; it turns true once, when the next screen is opened.
     */
    boolean bOpened = false;
    private String strLoggedInBefore = "false";
    private String strKeepLoggedIn = "false";
    private String strCurrentlyLoggedIn = "false";
    private String strDomainUrl = "http://service.example/api/ApptManager/";
    private String strCommonUrl = "http://service.example/api/Common/";
    private String strHost = "http://service.example/";
    private String strDomainUrl1 = "http://service.example/api/AppMedia/";
    private String strCommonUrl1 = "http://service.example/api/Common/";
    private String strHost1 = "http://service.example/";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            setContentView(R.layout.firstscreen);

            //Store settings
            SharedPreferences oSP = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor oSPE = oSP.edit();
            // These keys are overwritten on every launch, so SyncInProgress is reset to "false"
            // each time the app starts.
            oSPE.putString("CheckUpdate", "1");
            oSPE.putString("Store", "Google Play");

            oSPE.putString("DomainUrl", strDomainUrl);
            oSPE.putString("CommonUrl", strCommonUrl);
            oSPE.putString("Host", strHost);

            oSPE.putString("DomainUrl1", strDomainUrl1);
            oSPE.putString("CommonUrl1", strCommonUrl1);
            oSPE.putString("Host1", strHost1);

            oSPE.putString("SecureToken", "SECURE_TOKEN_PLACEHOLDER");
            oSPE.putInt("CompanyId", 2);
            oSPE.putInt("ProductId", 2);
            oSPE.putString("SyncInProgress", "false");
            oSPE.commit();

            //GET SHARED PREFERENCES
            strLoggedInBefore = oSP.getString("LoggedInBefore", "false");
            strKeepLoggedIn = oSP.getString("KeepLoggedIn", "false");
            strCurrentlyLoggedIn = oSP.getString("strCurrentlyLoggedIn", "false");
            // Set Transition
            getWindow().getAttributes().windowAnimations = R.style.Fade;

            // Open the next screen after a delay
            final Timer timer = new Timer();
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // bOpened makes sure CallScreen runs once, whether the timer or the
                            // splash thread gets there first; both check it under the same lock.
                            synchronized (firstscreen.this) {
                                if (!bOpened) {
                                    bOpened = true;
                                    CallScreen();
                                }
                            }
                            // Stops the Timer's thread once its single run is done.
                            timer.cancel();
                        }
                    });
                }
            };

            // Runs once, 2000 ms after scheduling.
            timer.schedule(task,2000);
            // Thread to display the splash screen
            mSplashThread = new Thread() {
                public void run() {
                    try {
                        synchronized (this) {
                            // Wait given period of time or exit on touch
                            wait(2000);
                        }
                    } catch (InterruptedException ex) {
                    }
                    // Timeout has ended; go on at once when there is no network
                    if (haveNetworkConnection() == false) {
                        synchronized (firstscreen.this) {
                            // With a network connected, this thread ends without opening anything,
                            // leaving that to the timer task.
                            if (bOpened != true)  {
                            bOpened = true;
                            CallScreen();
                            }
                        }
                    }
                }
            };
            mSplashThread.start();

        } catch (Exception ex) {
            Toast.makeText(getBaseContext(),"Error Launching Screen.",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void CallScreen() {
        finish();
        Intent oMainIntent = new Intent();
        // The login screen is chosen when the user never logged in or did not choose to stay
        // logged in; both inner branches open MainActivity, so strCurrentlyLoggedIn does not
        // change the target. For example, LoggedInBefore "true", KeepLoggedIn "true" and
        // CurrentlyLoggedIn "false" still gives MainActivity.
        if (strLoggedInBefore.equals("false") || strKeepLoggedIn.equals("false")) {
            oMainIntent.setClass(firstscreen.this, SocialLoginActivity.class);
        } else {
            if (strLoggedInBefore.equals("true") && strCurrentlyLoggedIn.equals("true") && strKeepLoggedIn.equals("true")) {
                oMainIntent.setClass(firstscreen.this, MainActivity.class);
            } else {
                oMainIntent.setClass(firstscreen.this, MainActivity.class);
            }

        }
        firstscreen.this.startActivity(oMainIntent);
    }


    @Override
    public boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        // Returns true when any network whose type name is WIFI or MOBILE (case-insensitive) is
        // connected; other network types are ignored.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;

            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // A touch-down wakes the waiting splash thread; every touch event is reported as consumed.
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (mSplashThread) {
                mSplashThread.notifyAll();
            }
        }
        return true;
    }
}
