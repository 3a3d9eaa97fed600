/*
 * Robolectric tests for the login screen's account flows: registering, logging in and out, Google
 * sign-in, password reset, and linking data saved before accounts existed. Each test drives
 * SocialLoginActivity through the TestSupport helpers and checks the toasts shown, the content
 * made visible, and the rows and preferences stored. Addresses come from System.nanoTime, so each
 * registration uses an address not used before in the run. launchWithOldData recreates an old
 * device by dropping the Account table and adding one row to each data table, which makes the
 * login screen open its Existing Data Found dialog.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.text;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static com.mivetor.appointmentmanager.TestSupport.user;
import static com.mivetor.appointmentmanager.TestSupport.waitForToast;
import static com.mivetor.appointmentmanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.mivetor.appointmentmanager.Main.ForgotpasswordActivity;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.SocialLoginActivity;
import com.mivetor.appointmentmanager.ServerSide.SaveDeviceDatatoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Checks the register form in order: a malformed e-mail is refused and the field emptied,
     * mismatched passwords ("secret" and "secrets") are refused, a fresh address registers, and
     * registering it again is refused even with another password.
     */
    @Test
    public void register() {
        SocialLoginActivity oLogin = (SocialLoginActivity) TestSupport.launch();
        String strEmail = email();
        click(oLogin, R.id.btnRegister1);
        type(oLogin, R.id.txtEmail1, "nobody.example.com");
        click(oLogin, R.id.btnRegister);
        waitForToast("Invalid Email");
        assertEquals("", text(oLogin, R.id.txtEmail1));
        type(oLogin, R.id.txtEmail1, strEmail);
        type(oLogin, R.id.txtPassword1, "secret");
        type(oLogin, R.id.txtRePassword1, "secrets");
        click(oLogin, R.id.btnRegister);
        waitForToast("Passwords don't match");
        register(oLogin, strEmail, "secret");
        waitForToast("User successfully registered, please login with your credentials.");
        register(oLogin, strEmail, "other");
        waitForToast("User already exists, redirecting to the logic section.");
    }

    /** Log in with "keep me logged in": the Account row and the preferences are stored, and the next start opens the home screen. */
    @Test
    public void logIn() {
        // TestSupport.login leaves a signed-in home screen; the stored e-mail is read back so the
        // same account can log in again after logout.
        MainActivity oHome = TestSupport.login();
        String strEmail = query("Select EmailAddress from Account");
        shadowOf(oHome).clickMenuItem(R.id.mnuLogout);
        SocialLoginActivity oLogin = next(oHome, SocialLoginActivity.class);
        type(oLogin, R.id.txtEmail, strEmail);
        click(oLogin, R.id.btnLogin);
        // Only the e-mail is filled in, so the mandatory-field check fires before any account
        // lookup.
        waitForToast("Email and Password is mandatory.");
        type(oLogin, R.id.txtPassword, "wrong");
        click(oLogin, R.id.btnLogin);
        waitForToast("Account does not exists , please register again or use forgot password feature.");
        type(oLogin, R.id.txtPassword, "secret");
        // Ticking keep-logged-in is what makes the final launch skip the login screen.
        click(oLogin, R.id.chkloggediedinn);
        click(oLogin, R.id.btnLogin);
        waitUntil(() -> shadowOf(oLogin).peekNextStartedActivity() != null);
        next(oLogin, MainActivity.class);
        SharedPreferences oPrefs = prefs();
        assertEquals("1", query("Select count(*) from Account"));
        // The stored row's AccountIDSync must equal the UserID preference, and its AccountID must
        // be the id TestSupport.user returns.
        assertEquals(user(),
                query("Select AccountID from Account where EmailAddress = ? and AccountIDSync = ?", strEmail, String.valueOf(oPrefs.getInt("UserID", 0))));
        assertEquals("true", oPrefs.getString("LoggedInBefore", ""));
        assertEquals(MainActivity.class, TestSupport.launch().getClass());
    }

    /** Google log-in and register: the device's com.google account signs in through the sign-in stand-in. */
    @Test
    public void googleLogInAndRegister() {
        SocialLoginActivity oLogin = (SocialLoginActivity) TestSupport.launch();
        click(oLogin, R.id.btnGoogleSignIn);
        // With no com.google account on the device yet, this first sign-in fails.
        signIn(oLogin);
        waitForToast("Error during login, please try again later.");
        String strEmail = email();
        // Adding the e-mail as a com.google account lets the following sign-ins succeed with that
        // address.
        shadowOf(AccountManager.get(oLogin)).addAccount(new Account(strEmail, "com.google"));
        click(oLogin, R.id.btnRegister1);
        click(oLogin, R.id.btnReGoogleSignIn);
        signIn(oLogin);
        waitForToast("User successfully registered, please login with your credentials.");
        click(oLogin, R.id.btnGoogleSignIn);
        signIn(oLogin);
        waitUntil(() -> shadowOf(oLogin).peekNextStartedActivity() != null);
        next(oLogin, MainActivity.class);
        // The row registered through Google sign-in is stored with SocialAccount 1.
        assertEquals("1", query("Select SocialAccount from Account where EmailAddress = ?", strEmail));
    }

    @Test
    public void forgotPassword() {
        SocialLoginActivity oLogin = (SocialLoginActivity) TestSupport.launch();
        String strEmail = email();
        register(oLogin, strEmail, "secret");
        waitForToast("User successfully registered, please login with your credentials.");
        click(oLogin, R.id.txtforgotpassword);
        // The reset screen checks the format first ("nobody"), then existence (a fresh address);
        // only the registered address gets the reset message.
        ForgotpasswordActivity oForgot = next(oLogin, ForgotpasswordActivity.class);
        type(oForgot, R.id.txtEmail, "nobody");
        click(oForgot, R.id.btnReset);
        waitForToast("Invalid Email");
        type(oForgot, R.id.txtEmail, email());
        click(oForgot, R.id.btnReset);
        waitForToast("Account does not exists, please register first.");
        type(oForgot, R.id.txtEmail, strEmail);
        click(oForgot, R.id.btnReset);
        waitForToast("Please check your email, reset link has been sent to your registered email.");
    }

    /**
     * Clients on the device and no Account table: Yes, then registering, uploads them and keeps their sync ids; logged
     * in, they are the account's, once each after the first sync, and the favourite shows.
     */
    @Test
    public void linkExistingData() throws Exception {
        // Another account is registered first, so the AccountID checks below tell the two accounts
        // apart.
        TestSupport.registerSomeoneElse();
        SocialLoginActivity oLogin = launchWithOldData();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.reRegisterContent).getVisibility());
        register(oLogin, email(), "secret"); // a first e-mail that is never used, then the one logged in with: linked twice
        waitForToast("Linking account finished, please login with your credentials.");
        // Toasts from the first linking are cleared, so the wait below needs a new one.
        ShadowToast.reset();
        String strEmail = email();
        register(oLogin, strEmail, "secret");
        waitForToast("Linking account finished, please login with your credentials.");
        // Each table name is paired with its sync-id column, so one query shape checks all three.
        // For example: Select count(*) from Client where ClientIDSync > 0 and IsSavedOffline = 0
        // must give 1.
        for (String strTable : new String[]{"Client where ClientIDSync", "AddressList where AddressIDSync", "AppointmentsList where AppointmentIDSync"}) {
            assertEquals(strTable, "1", query("Select count(*) from " + strTable + " > 0 and IsSavedOffline = 0"));
        }
        // LinkedRecords ends at 1 after linking; declining leaves the same value.
        assertEquals(1, prefs().getInt("LinkedRecords", 0));

        type(oLogin, R.id.txtEmail, strEmail);
        type(oLogin, R.id.txtPassword, "secret");
        click(oLogin, R.id.btnLogin);
        waitUntil(() -> shadowOf(oLogin).peekNextStartedActivity() != null);
        MainActivity oMain = next(oLogin, MainActivity.class);
        // The home screen's first sync runs in the background; the checks wait until
        // SyncInProgress reads "false".
        waitUntil(() -> "false".equals(prefs().getString("SyncInProgress", "")));
        String strUser = user();
        for (String strTable : new String[]{"Client", "AddressList", "AppointmentsList", "ClientFavourites"}) {
            // count || ' ' || sum(AccountID = ?) gives "1 1" when the table has one row and that
            // row belongs to the user, so the sync added no duplicate.
            assertEquals(strTable, "1 1", query("Select count(*) || ' ' || sum(AccountID = ?) from " + strTable, strUser));
        }
        // The favourite saved as old data shows as the starup background on the first client of
        // the first type.
        assertEquals(R.drawable.starup, shadowOf(ClientsTest.row(ClientsTest.openType(oMain, 0), 0).findViewById(R.id.btnFavourite).getBackground()).getCreatedFromResId());
    }

    /** An appointment without a date, which the table allows, is left out and the rest is linked. */
    @Test
    public void linkDataWithUndatedAppointment() {
        SocialLoginActivity oLogin = launchWithOldData();
        answer(DialogInterface.BUTTON_POSITIVE);
        // This appointment has no ApptDate; linking skips it, so only the dated appointment gets
        // an AppointmentIDSync.
        TestSupport.db().execSQL("Insert into AppointmentsList (ClientID, Notes) values (1, 'Someday')");
        register(oLogin, email(), "secret");
        waitForToast("Linking account finished, please login with your credentials.");
        assertEquals("1", query("Select count(*) from AppointmentsList where AppointmentIDSync > 0"));
    }

    /** No deletes the device's data and asks for a new account. */
    @Test
    public void declineLinkingExistingData() {
        SocialLoginActivity oLogin = launchWithOldData();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitForToast("Please register for a new account to proceed.");
        assertEquals(View.VISIBLE, oLogin.findViewById(R.id.reRegisterContent).getVisibility());
        // The sum of the three counts is 0 only when every client, address and appointment row was
        // deleted.
        assertEquals("0", query("Select (Select count(*) from Client) + (Select count(*) from AddressList) + (Select count(*) from AppointmentsList)"));
        assertEquals(1, prefs().getInt("LinkedRecords", 0));
    }

    /** A device whose client, address, appointment and favourite were saved before accounts existed (no Account table). */
    private static SocialLoginActivity launchWithOldData() {
        // Constructed first so the tables exist for the Drop and the Inserts below; a missing
        // Account table is what marks the device as pre-account.
        new SaveDeviceDatatoServer(RuntimeEnvironment.getApplication());
        TestSupport.db().execSQL("Drop table Account");
        // The rows below point at ClientID 1, the id this first client gets in an empty table.
        TestSupport.db().execSQL("Insert into Client (FirstName, LastName, Sex, ClientTypeID, Phone1) values ('Ann', 'Lee', 'None', 1, '555')");
        TestSupport.db().execSQL("Insert into AddressList (ClientID, Street, City) values (1, '1 Main St', 'Springfield')");
        TestSupport.db().execSQL("Insert into AppointmentsList (ClientID, ApptDate, Notes, Priority) values (1, '2030-01-02 10:30', 'Lunch', 'High')");
        TestSupport.db().execSQL("Insert into ClientFavourites (ClientID) values (1)");
        SocialLoginActivity oLogin = (SocialLoginActivity) TestSupport.launch();
        assertEquals("Existing Data Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        return oLogin;
    }

    private static void answer(int iButton) {
        // Clicks a button of the latest dialog, then idles the main looper so the work the click
        // posts has run before the caller checks.
        AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
        oDialog.getButton(iButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void register(SocialLoginActivity oLogin, String strEmail, String strPassword) {
        // Waits until the login content shows again, which happens both on success and on "User
        // already exists".
        click(oLogin, R.id.btnRegister1);
        type(oLogin, R.id.txtEmail1, strEmail);
        type(oLogin, R.id.txtPassword1, strPassword);
        type(oLogin, R.id.txtRePassword1, strPassword);
        click(oLogin, R.id.btnRegister);
        waitUntil(() -> oLogin.findViewById(R.id.reLoginContent).getVisibility() == View.VISIBLE);
    }

    /** Runs the sign-in screen the login screen opened and hands its result back, as Android does. */
    private static void signIn(SocialLoginActivity oLogin) {
        // Idling lets the login screen actually start the sign-in activity first.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult oRequest = shadowOf(oLogin).getNextStartedActivityForResult();
        // Removes the same start from the plain started-activity queue, so later next and peek
        // calls do not mistake it for the next screen.
        shadowOf(oLogin).getNextStartedActivity();
        // SignInActivity runs with the request intent and sets its result; receiveResult delivers
        // that code and data to the login screen.
        Activity oSignIn = Robolectric.buildActivity(SignInActivity.class, oRequest.intent).setup().get();
        shadowOf(oLogin).receiveResult(oRequest.intent, shadowOf(oSignIn).getResultCode(), shadowOf(oSignIn).getResultIntent());
    }

    private static String email() {
        return "account." + System.nanoTime() + "@example.com";
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
