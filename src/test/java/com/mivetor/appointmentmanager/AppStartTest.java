/*
 * Robolectric tests that start the app. The first test checks that the launcher reaches the login
 * screen and that the register button swaps the login panel for the register panel. The second
 * logs in, then starts a series of screens in turn from prepared Intents and runs each through its
 * whole lifecycle. It then checks that no row was written to AppErrorLog and that no toast
 * appeared.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.query;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.mivetor.appointmentmanager.Main.ForgotpasswordActivity;
import com.mivetor.appointmentmanager.Main.SocialLoginActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Main.calenderview;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.contactlist;
import com.mivetor.appointmentmanager.Main.newappointment;
import com.mivetor.appointmentmanager.Main.newclientactivity;
import com.mivetor.appointmentmanager.Models.ClientType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenLoginScreen() {
        // The cast itself is a check: a ClassCastException here means the launcher ended on some
        // other screen.
        SocialLoginActivity oLogin = (SocialLoginActivity) TestSupport.launch();
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.reLoginContent).getVisibility());
        oLogin.findViewById(R.id.btnRegister1).performClick();
        // Register shows its own panel and sets the login panel to GONE rather than INVISIBLE, so
        // both states are asserted.
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.reRegisterContent).getVisibility());
        assertEquals(View.GONE, oLogin.findViewById(R.id.reLoginContent).getVisibility());
    }

    /** Every screen opens with the extras its launcher sends, and none logs an error. */
    @Test
    public void everyScreenOpens() {
        TestSupport.login();
        // Toasts raised while logging in are cleared, so the final count covers only the screens
        // started below.
        ShadowToast.reset();
        // The client list is handed one ClientType header and a map holding an empty list under
        // "1", so it opens with extras of the shapes it reads.
        ArrayList<ClientType> arrTypes = new ArrayList<ClientType>();
        arrTypes.add(new ClientType(1, "Business", 1));
        HashMap<String, Object> mapClients = new HashMap<String, Object>();
        mapClients.put("1", new ArrayList<Object>());
        // The screens start in array order, and an exception in any one ends the test before the
        // rest run.
        Intent[] arrIntents = {
                new Intent().setClass(application(), ForgotpasswordActivity.class),
                new Intent().setClass(application(), calenderview.class),
                new Intent().setClass(application(), newappointment.class).putExtra("Mode", "NewAppt"),
                new Intent().setClass(application(), newclientactivity.class).putExtra("Mode", "NewClient"),
                new Intent().setClass(application(), clientlist.class).putExtra("Mode", "ClientList")
                        .putExtra("HeaderData", arrTypes).putExtra("ChildDataData", mapClients),
                new Intent().setClass(application(), contactlist.class).putExtra("Mode", "Contacts")
                        .putExtra("ContactsData", new ArrayList<Object>()),
                new Intent().setClass(application(), appointmenttlist.class).putExtra("Mode", "ApptList")
                        .putExtra("HeaderData", new ArrayList<String>()).putExtra("ChildDataData", new HashMap<String, Object>()),
        };
        for (Intent oIntent : arrIntents) {
            // setup() creates, starts and resumes the screen; pause, stop and destroy then run its
            // teardown code too. The class comes from the Intent, so the array alone decides what
            // is started.
            Robolectric.buildActivity(TestSupport.activityClass(oIntent), oIntent).setup().pause().stop().destroy();
        }
        // count(*) comes back as text, so "0" means none of the screens added a row to the error
        // log.
        assertEquals("0", query("Select count(*) from AppErrorLog"));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * The application context that every Intent above uses as the package context in setClass.
     */
    private static android.app.Application application() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
