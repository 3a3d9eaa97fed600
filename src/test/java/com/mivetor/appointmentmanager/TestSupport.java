package com.mivetor.appointmentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.SocialLoginActivity;
import com.mivetor.appointmentmanager.Main.firstscreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Steps the tests share: the stand-ins, a new user's login, waiting for background work. */
public final class TestSupport {

    private static final AtomicInteger users = new AtomicInteger();

    /** Starts the web-service stand-in and names Robolectric's connected network as a device does. */
    public static void online() {
        standin.WebService.start();
        for (NetworkInfo oInfo : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(oInfo, "mTypeName", "WIFI");
        }
    }

    /** Someone else registers on the web service first, so that the next user's id there differs from the device's. */
    public static void registerSomeoneElse() throws Exception {
        online();
        HttpURLConnection oRequest = (HttpURLConnection) new URL("http://service.example/api/ApptManager/RegisterUser").openConnection();
        oRequest.setDoOutput(true);
        oRequest.getOutputStream().write(("{\"strEmailAddress\":\"other." + System.nanoTime() + "@example.com\"}").getBytes());
        oRequest.getInputStream().readAllBytes();
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Creates and shows the activity that `from` started last, which must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent oIntent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", oIntent);
        assertEquals(type.getName(), oIntent.getComponent().getClassName());
        return Robolectric.buildActivity(type, oIntent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View oView = activity.findViewById(id);
        assertEquals(View.VISIBLE, oView.getVisibility());
        oView.performClick();
    }

    /** Starts the app from its launcher, as a user does; returns the screen the splash opens. */
    public static Activity launch() {
        online();
        firstscreen oSplash = Robolectric.buildActivity(firstscreen.class).setup().get();
        waitUntil(() -> shadowOf(oSplash).peekNextStartedActivity() != null);
        Intent oIntent = shadowOf(oSplash).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(oIntent), oIntent).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent oIntent) {
        try {
            return (Class<? extends Activity>) Class.forName(oIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static MainActivity login() {
        return login(false);
    }

    /** A new user starts the app, registers and logs in on the login screen; returns the home screen. */
    public static MainActivity login(boolean bKeepLoggedIn) {
        String strEmail = "user" + users.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        SocialLoginActivity oLogin = (SocialLoginActivity) launch();
        click(oLogin, R.id.btnRegister1);
        type(oLogin, R.id.txtEmail1, strEmail);
        type(oLogin, R.id.txtPassword1, "secret");
        type(oLogin, R.id.txtRePassword1, "secret");
        click(oLogin, R.id.btnRegister);
        waitUntil(() -> oLogin.findViewById(R.id.reLoginContent).getVisibility() == View.VISIBLE);
        type(oLogin, R.id.txtEmail, strEmail);
        type(oLogin, R.id.txtPassword, "secret");
        ((CompoundButton) oLogin.findViewById(R.id.chkloggediedinn)).setChecked(bKeepLoggedIn);
        click(oLogin, R.id.btnLogin);
        waitUntil(() -> shadowOf(oLogin).peekNextStartedActivity() != null);
        return next(oLogin, MainActivity.class);
    }

    public static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);
    }

    /** The logged-in user's local AccountID, as text. */
    public static String user() {
        return String.valueOf(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("LocalUserID", 0));
    }

    /** The text of the TextView with the given id, found in an activity or a view. */
    public static String text(Object from, int id) {
        View oView = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) oView).getText().toString();
    }

    /** The first column of the first row of a query, as text. */
    public static String query(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Taps a row of the spinner's drop-down list, as a user does. */
    public static void pick(MaterialSpinner spinner, int iRow) {
        shadowOf(Looper.getMainLooper()).idle();
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(spinner.getPopupWindow().isShowing());
        ListView lstRows = spinner.getListView();
        lstRows.performItemClick(lstRows.getAdapter().getView(iRow, null, lstRows), iRow, iRow);
    }

    /** An SMS app on the device, which the app looks for before it sends a text. */
    public static void installSmsApp() {
        ComponentName oSmsApp = new ComponentName("org.example.sms", "org.example.sms.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(oSmsApp);
        IntentFilter oFilter = new IntentFilter(Intent.ACTION_SENDTO);
        oFilter.addCategory(Intent.CATEGORY_DEFAULT);
        oFilter.addDataScheme("smsto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(oSmsApp, oFilter);
    }

    /** In the SMS dialog a list just opened: sending nothing asks for text, sending text texts the phone. */
    public static void sendSms(Activity oList, String strPhone, String strText) {
        Dialog oSms = ShadowDialog.getLatestDialog();
        oSms.findViewById(R.id.btnSendsms).performClick();
        assertEquals("Enter Text.", ShadowToast.getTextOfLatestToast());
        ((TextView) oSms.findViewById(R.id.txtsms)).setText(strText);
        oSms.findViewById(R.id.btnSendsms).performClick();
        Intent oIntent = shadowOf(oList).getNextStartedActivity();
        assertEquals("smsto:" + strPhone, oIntent.getDataString());
        assertEquals(strText, oIntent.getStringExtra("sms_body"));
        assertFalse(oSms.isShowing());
    }

    /** A content provider of the device that only answers queries. */
    public abstract static class QueryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }
}
