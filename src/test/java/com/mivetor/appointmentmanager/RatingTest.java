/*
 * Robolectric tests for the app-rating prompt on the home screen. A user is created once, the app
 * is then relaunched through the login screen, and after each launch the test checks whether the
 * rating dialog shows and clicks its buttons. The passing of time is simulated by rewriting the
 * first-launch time in the apprater preferences, and buttons are found by their label text.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Set by install, so later logins on the login screen use the same account.
     */
    private String strEmail;

    /** First launch: a new user logs in. */
    private void install() {
        TestSupport.login();
        strEmail = TestSupport.query("Select EmailAddress from Account where AccountID = ?",
                TestSupport.user());
    }

    /** The user starts the app again; on the login screen they log in and tick "keep me logged in". */
    private MainActivity start() {
        // A launch may go straight to the home screen, which is then returned as it is.
        Activity oScreen = TestSupport.launch();
        if (oScreen instanceof MainActivity) {
            return (MainActivity) oScreen;
        }
        type(oScreen, R.id.txtEmail, strEmail);
        type(oScreen, R.id.txtPassword, "secret");
        ((CheckBox) oScreen.findViewById(R.id.chkloggediedinn)).setChecked(true);
        click(oScreen, R.id.btnLogin);
        // The login finishes asynchronously, so the test waits until the login screen has started
        // another screen.
        TestSupport.waitUntil(() -> shadowOf(oScreen).peekNextStartedActivity() != null);
        return TestSupport.next(oScreen, MainActivity.class);
    }

    /** Three days pass since the first launch. */
    private static void threeDaysPass() {
        // The first-launch time is set to three days and one minute ago, so a three-day threshold
        // is surely passed. commit writes synchronously, so the next launch reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L - 60000).commit();
    }

    /** Clicks the button of the showing rating dialog; fails when none shows. */
    private static Dialog answer(String strButton) {
        assertTrue(dialogShows());
        Dialog oDialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds a view group whose children are the buttons. Each is read as
        // a TextView and matched on its label.
        ViewGroup oButtons = (ViewGroup) ((ViewGroup) oDialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < oButtons.getChildCount(); i++) {
            View oButton = oButtons.getChildAt(i);
            if (strButton.equals(((TextView) oButton).getText().toString())) {
                oButton.performClick();
                return oDialog;
            }
        }
        throw new AssertionError("no rating dialog with " + strButton);
    }

    private static boolean dialogShows() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void promptFromThirdLaunchRemindLaterKeepsItNoThanksStopsIt() {
        install();
        threeDaysPass();
        start();
        // Install is launch one, so this is only the second launch, and even after three days
        // nothing shows yet.
        assertFalse(dialogShows());
        start();
        // Remind me later closes the dialog, yet the prompt comes back on the next launch.
        assertFalse(answer("Remind me later").isShowing());
        start();
        answer("No, thanks");
        start();
        // After No, thanks, the next launch shows no prompt.
        assertFalse(dialogShows());
    }

    @Test
    public void promptWaitsThreeDaysAndRateOpensTheMarketOnce() {
        install();
        start();
        start();
        // Three launches without three days passing give no prompt.
        assertFalse(dialogShows());
        threeDaysPass();
        MainActivity oMain = start();
        answer("Rate Appointment Manager");
        Intent oMarket = shadowOf(oMain).getNextStartedActivity();
        // Action and data are joined so that one assertion checks both.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.mivetor.appointmentmanager", oMarket.getAction() + " " + oMarket.getData());
        start();
        // After the rating button, the next launch shows no prompt.
        assertFalse(dialogShows());
    }
}
