/*
 * Robolectric tests that drive the client screens from the home screen onward. Each test logs in,
 * seeds the app's database directly with addClient or raw SQL, opens a client-type list, and taps
 * through rows, action menus, dialogs and the new/edit client activity. Results are checked
 * through toasts, view text, started intents and queries back on the same database. The dialog
 * helpers read ShadowDialog.getLatestDialog(), so a menu or confirmation must be opened first (by
 * action or a click) before choose or press runs. Gallery is registered as the media-store
 * provider and answers every query with the one path held in strPath.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.db;
import static com.mivetor.appointmentmanager.TestSupport.login;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.text;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static com.mivetor.appointmentmanager.TestSupport.user;
import static com.mivetor.appointmentmanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.newclientactivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {

    /** The gallery's media store: every picked image is the file at {@code strPath}. */
    public static class Gallery extends TestSupport.QueryProvider {
        /**
         * Static so a test can change the answer between two picked results after the provider is
         * built; null gives a row whose DATA column is null.
         */
        static String strPath;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has only the DATA column and one row, whatever projection or selection
            // the app asks for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{strPath});
            return c;
        }
    }

    /** A small PNG image file, as a camera or gallery would hold. */
    static File picture(String strName) throws Exception {
        // strName may include folders such as "DCIM/zed.png", so the parent directories under the
        // external storage root are created first.
        File oFile = new File(Environment.getExternalStorageDirectory(), strName);
        oFile.getParentFile().mkdirs();
        // A 40x30 RGB image with default (black) pixels, encoded as PNG so the app's image
        // decoding has a real file to read.
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", oFile);
        return oFile;
    }

    /** Adds a client of this user and returns its id. */
    static String addClient(String strFirst, String strSex, int iType, String strPhone, String strEmail, String strPhoto) {
        // LastName is fixed to 'Lee', which is why the rows read "Ann Lee". AccountID comes from
        // user(), tying the row to the logged-in account. A null phone or photo is stored as SQL
        // NULL.
        db().execSQL("Insert into Client(FirstName, LastName, Sex, ClientTypeID, Phone1, Email, Photo, AccountID) values (?, 'Lee', ?, ?, ?, ?, ?, ?)",
                new Object[]{strFirst, strSex, iType, strPhone, strEmail, strPhoto, user()});
        // Takes the largest id as the row just inserted and returns it as the string query gives.
        return query("Select max(ClientID) from Client");
    }

    /** Taps a client type on the home screen and opens its client list. */
    static clientlist openType(MainActivity oMain, int iRow) {
        ((ListView) oMain.findViewById(R.id.lstClientTypes)).performItemClick(null, iRow, iRow);
        // In these tests home-list row iRow opens ClientTypeID iRow + 1: row 0 is Business, row 1
        // is Friends and row 2 is the type imported contacts get.
        return next(oMain, clientlist.class);
    }

    /**
     * The client list is expandable: group 0 is the type header and its children are the clients.
     */
    static ExpandableListView list(clientlist oList) {
        return oList.findViewById(R.id.lstOptions);
    }

    /** The shown row of the n-th client in the list (rows below the group header). */
    static View row(clientlist oList, int iClient) {
        // Idles the main looper first so pending adapter and layout work runs and the row views
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible views with the group header at 0, so client n is child n + 1.
        // This relies on the group being expanded and the rows being on screen.
        return list(oList).getChildAt(iClient + 1);
    }

    /** Taps the item of the context menu the last tap opened. */
    static void choose(String strTitle) {
        ListView lstItems = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < lstItems.getAdapter().getCount(); i++) {
            // Items are matched by their toString text, which is the label the menu shows.
            if (strTitle.equals(lstItems.getAdapter().getItem(i).toString())) {
                lstItems.performItemClick(null, i, i);
                return;
            }
        }
        // An unknown title fails the test with that title as the message, instead of tapping
        // nothing.
        fail(strTitle);
    }

    /** Taps a button of the dialog shown last. */
    static void press(int iButton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(iButton).performClick();
        // Idles so work the button posts, such as the list reload after a delete, finishes before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a client's action menu in the list and taps one action. */
    static void action(clientlist oList, int iClient, String strTitle) {
        // The row's action button opens the per-client menu that choose then reads.
        row(oList, iClient).findViewById(R.id.btnAction).performClick();
        choose(strTitle);
    }

    static void offline() {
        // Marks every network the ConnectivityManager reports as disconnected, so any connectivity
        // check the app makes sees none.
        for (NetworkInfo oInfo : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(oInfo).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    /**
     * Two type-1 clients plus Cy of type 2, who must not appear. Only Ann has a photo, and only
     * Bob has an address and a favourites row.
     */
    @Test
    public void clientListShowsRowsOfTheTypeSearchesByFirstNameAndClears() throws Exception {
        MainActivity oMain = login();
        addClient("Ann", "Female", 1, null, "", picture("ann.png").getPath());
        String strBob = addClient("Bob", "Male", 1, "555", "", null);
        addClient("Cy", "None", 2, null, "", null);
        db().execSQL("Insert into AddressList(ClientID, Street, City, State, Country, AccountID) values (?, '1 Main St', 'Springfield', 'Illinois', 'USA', ?)",
                new Object[]{strBob, user()});
        db().execSQL("Insert into ClientFavourites(ClientID, AccountID) values (?, ?)", new Object[]{strBob, user()});

        clientlist oList = openType(oMain, 0);
        ExpandableListView lstClients = list(oList);
        // A single group, because the list shows one client type.
        assertEquals(1, lstClients.getExpandableListAdapter().getGroupCount());
        assertEquals("Business", text(lstClients.getChildAt(0), R.id.title));
        assertEquals(2, lstClients.getExpandableListAdapter().getChildrenCount(0));
        View vAnn = row(oList, 0);
        // The label is "(first letter of Sex) FirstName LastName", so Female gives "(F)".
        assertEquals("(F) Ann Lee", text(vAnn, R.id.txtTagNumber));
        assertEquals("Category: Business", text(vAnn, R.id.txtStreetAddress));
        ImageView imgPhoto = vAnn.findViewById(R.id.imgClientPhoto);
        // The photo loads asynchronously, so the test waits for a drawable instead of asserting
        // right away.
        waitUntil(() -> imgPhoto.getDrawable() != null);
        // Ann has no ClientFavourites row, so her button is not built from starup, while Bob's is.
        assertNotEquals(R.drawable.starup, shadowOf(vAnn.findViewById(R.id.btnFavourite).getBackground()).getCreatedFromResId());
        View vBob = row(oList, 1);
        assertEquals("(M) Bob Lee", text(vBob, R.id.txtTagNumber));
        // Only the start of the address is fixed; the text after the street is not checked.
        assertTrue(text(vBob, R.id.txtStreetAddress).startsWith("Category: Business\nAddress: 1 Main St "));
        assertEquals(R.drawable.starup, shadowOf(vBob.findViewById(R.id.btnFavourite).getBackground()).getCreatedFromResId());
        // that star's picture reads as a favourite: warm, as yellstar's
        java.awt.image.BufferedImage oStar = ImageIO.read(oList.getResources().openRawResource(R.drawable.starup));
        java.awt.Color oCentre = new java.awt.Color(oStar.getRGB(oStar.getWidth() / 2, oStar.getHeight() / 2));
        assertTrue(oCentre.getRed() > 200 && oCentre.getBlue() < 100);

        // "bO" still finds Bob, so the search ignores case.
        type(oList, R.id.inputSearch, "bO");
        assertEquals(1, lstClients.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("(M) Bob Lee", text(row(oList, 0), R.id.txtTagNumber));
        // Every client's last name is Lee, yet nothing matches, so only first names are searched.
        // With no match, the group itself is removed.
        type(oList, R.id.inputSearch, "Lee");
        assertEquals(0, lstClients.getExpandableListAdapter().getGroupCount());
        click(oList, R.id.btnClear);
        // Clear empties the search field and brings back both Business clients.
        assertEquals("", text(oList.getWindow().getDecorView(), R.id.inputSearch));
        assertEquals(2, lstClients.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void newClientNeedsTypeAndFirstNameTakesAGalleryPhotoAndShowsInTheList() throws Exception {
        MainActivity oMain = login();
        clientlist oList = openType(oMain, 0);
        click(oList, R.id.btnAddClient);
        newclientactivity oNew = next(oList, newclientactivity.class);
        // Cleared so the toast assertion sees only this save's message.
        ShadowToast.reset();
        click(oNew, R.id.imgSave);
        assertEquals("Fields maked in red are mandatory.", ShadowToast.getTextOfLatestToast());
        BootstrapEditText txtFirstName = oNew.findViewById(R.id.txtFirstName);
        assertEquals(DefaultBootstrapBrand.DANGER, txtFirstName.getBootstrapBrand());
        // A failed validation writes no row.
        assertNull(query("Select ClientID from Client"));
        // a deleted client holds the newest id
        db().execSQL("Insert into Client(FirstName, ClientTypeID, AccountID, IsDeleted) values ('Old', 2, ?, 1)", new Object[]{user()});

        MaterialSpinner spinnerType = oNew.findViewById(R.id.spinnerClientType);
        MaterialSpinner spinnerGender = oNew.findViewById(R.id.spinnerGender);
        String[] arrTypes = {"--Select Client Type--", "Business", "Friends", "Other"};
        // Rows are picked out of order, including placeholder row 0, and each shows its own label.
        // The loop ends on Friends (row 2), which is saved later as ClientTypeID 2.
        for (int iRow : new int[]{3, 1, 0, 2}) {
            TestSupport.pick(spinnerType, iRow);
            assertEquals(iRow, spinnerType.getSelectedIndex());
            assertEquals(arrTypes[iRow], spinnerType.getText().toString());
        }
        String[] arrGenders = {"--Select Gender Type--", "Male", "Female"};
        // Ends on row 1, Male, which the saved row must carry.
        for (int iRow : new int[]{2, 0, 1}) {
            TestSupport.pick(spinnerGender, iRow);
            assertEquals(iRow, spinnerGender.getSelectedIndex());
            assertEquals(arrGenders[iRow], spinnerGender.getText().toString());
        }
        click(oNew, R.id.imgSave);
        // Type and gender alone are not enough: the empty first name still keeps its danger
        // styling.
        assertEquals(DefaultBootstrapBrand.DANGER, txtFirstName.getBootstrapBrand());

        // Storage permission is granted before the photo button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(oNew, R.id.imgAdd);
        choose("Gallery");
        // Choosing Gallery starts ACTION_PICK; the test keeps that intent so it can answer it
        // twice.
        Intent oPick = shadowOf(oNew).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, oPick.getAction());
        ProviderInfo oInfo = new ProviderInfo();
        oInfo.authority = MediaStore.AUTHORITY;
        // Registers Gallery under the media-store authority, so the app's lookup of the picked Uri
        // reaches it.
        Robolectric.buildContentProvider(Gallery.class).create(oInfo);
        // an image with no file on the device is refused
        Gallery.strPath = null;
        // With strPath null, the picked image has no file path and is refused with a toast.
        shadowOf(oNew).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        assertEquals("Error selecting image.", ShadowToast.getTextOfLatestToast());
        Gallery.strPath = picture("DCIM/zed.png").getPath();
        // This time the provider returns a real file, which the app shows in imgtagPhoto
        // asynchronously.
        shadowOf(oNew).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ImageView imgPhoto = oNew.findViewById(R.id.imgtagPhoto);
        waitUntil(() -> imgPhoto.getDrawable() != null);

        type(oNew, R.id.txtFirstName, "Zed");
        type(oNew, R.id.txtPhone, "555 1234");
        click(oNew, R.id.imgSave);
        // The save finishes asynchronously, so the test waits for the next activity before
        // checking the toast and the database.
        waitUntil(() -> shadowOf(oNew).peekNextStartedActivity() != null);
        assertEquals("Client saved successfully", ShadowToast.getTextOfLatestToast());
        // The row must hold the last spinner picks (Male, type 2) and the typed phone, spaces
        // kept.
        String strID = query("Select ClientID from Client where FirstName = 'Zed' and Sex = 'Male' and ClientTypeID = 2 and Phone1 = '555 1234'");
        assertNotNull(strID);
        // The photo is copied to ClientImages/Client<ClientID>.jpg. The Photo column stores that
        // path, and the file must decode as an image.
        File oPhoto = new File(Environment.getExternalStorageDirectory(), "ClientImages/Client" + strID + ".jpg");
        assertEquals(oPhoto.getPath(), query("Select Photo from Client where ClientID = ?", strID));
        assertNotNull(BitmapFactory.decodeFile(oPhoto.getPath()));

        clientlist oNewList = next(oNew, clientlist.class);
        // After saving, the list opens on the new client's type. Zed has no last name, so the
        // label ends after the first name.
        assertEquals("Friends", text(list(oNewList).getChildAt(0), R.id.title));
        assertEquals("(M) Zed", text(row(oNewList, 0), R.id.txtTagNumber));
    }

    /**
     * Ann is type 2, so she appears under home row 1 (Friends).
     */
    @Test
    public void viewShowsTheClientReadOnlyAndEditSavesWhatWasTyped() {
        MainActivity oMain = login();
        String strAnn = addClient("Ann", "Female", 2, "555", "ann@example.com", null);
        db().execSQL("Insert into AddressList(ClientID, Street, City, State, Country, AccountID) values (?, '1 Main St', 'Springfield', 'Illinois', 'USA', ?)",
                new Object[]{strAnn, user()});
        clientlist oList = openType(oMain, 1);
        action(oList, 0, "View");
        newclientactivity oView = next(oList, newclientactivity.class);
        // The "ViewClient" mode extra is what makes the form read-only.
        assertEquals("ViewClient", oView.getIntent().getStringExtra("Mode"));
        MaterialSpinner spinnerType = oView.findViewById(R.id.spinnerClientType);
        assertEquals("Friends", spinnerType.getText().toString());
        assertFalse(spinnerType.isEnabled());
        assertEquals("Female", ((MaterialSpinner) oView.findViewById(R.id.spinnerGender)).getText().toString());
        assertEquals("Ann", text(oView.getWindow().getDecorView(), R.id.txtFirstName));
        // In view mode the fields cannot take focus, the type spinner is disabled, and Save is
        // hidden.
        assertFalse(oView.findViewById(R.id.txtFirstName).isFocusable());
        assertEquals("ann@example.com", text(oView.getWindow().getDecorView(), R.id.txtEmail));
        assertEquals(View.GONE, oView.findViewById(R.id.imgSave).getVisibility());
        // City and state are filled from Ann's AddressList row, not from the Client row.
        assertEquals("Springfield", text(oView.getWindow().getDecorView(), R.id.txtcity));
        assertEquals("Illinois", text(oView.getWindow().getDecorView(), R.id.txtstate));

        // Edit is chosen from the same list activity, which is still alive behind the viewer.
        action(oList, 0, "Edit");
        newclientactivity oEdit = next(oList, newclientactivity.class);
        assertEquals("Springfield", text(oEdit.getWindow().getDecorView(), R.id.txtcity));
        type(oEdit, R.id.txtFirstName, "Anna");
        type(oEdit, R.id.txtLikes, "tea");
        TestSupport.pick(oEdit.findViewById(R.id.spinnerGender), 1);
        // The network is cut before saving, and the edit must still be written locally.
        offline();
        click(oEdit, R.id.imgSave);
        waitUntil(() -> shadowOf(oEdit).peekNextStartedActivity() != null);
        // One concatenated query checks the edited name, the new Likes value, the new sex and the
        // unchanged type together.
        assertEquals("Anna|tea|Male|2", query("Select FirstName||'|'||Likes||'|'||Sex||'|'||ClientTypeID from Client where ClientID = ?", strAnn));
        // The address is saved back unchanged from the fields the edit screen loaded.
        assertEquals("Springfield|Illinois", query("Select City||'|'||State from AddressList where ClientID = ?", strAnn));
        assertEquals("(M) Anna Lee", text(row(next(oEdit, clientlist.class), 0), R.id.txtTagNumber));
    }

    /**
     * Ann is client row 0 and Bob row 1 in Business.
     */
    @Test
    public void deleteAsksFirstAndFavouriteIsSetOnce() {
        MainActivity oMain = login();
        String strAnn = addClient("Ann", "Female", 1, null, "", null);
        addClient("Bob", "Male", 1, null, "", null);
        clientlist oList = openType(oMain, 0);
        action(oList, 0, "Set as favourite");
        assertEquals("Client Ann Lee is entered in the Favourites list.", ShadowToast.getTextOfLatestToast());
        // After the favourite is set, the row's button is rebuilt from yellstar.
        assertEquals(R.drawable.yellstar, shadowOf(row(oList, 0).findViewById(R.id.btnFavourite).getBackground()).getCreatedFromResId());
        action(oList, 0, "Set as favourite");
        // A second request only toasts; the count below proves no duplicate favourites row was
        // added.
        assertEquals("Client already exists in the Favourites list", ShadowToast.getTextOfLatestToast());
        assertEquals("1", query("Select count(*) from ClientFavourites where ClientID = ?", strAnn));

        action(oList, 0, "Delete");
        AlertDialog oConfirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this client?", shadowOf(oConfirm).getMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling leaves IsDeleted as NULL or 0; ifnull maps NULL to 0 so either state passes.
        assertEquals("0", query("Select ifnull(IsDeleted, 0) from Client where ClientID = ?", strAnn));
        action(oList, 0, "Delete");
        // The static handle is read before confirming, because the reload triggered by the delete
        // puts a new connection there.
        SQLiteDatabase oHandle = clientlist.db;
        press(DialogInterface.BUTTON_POSITIVE);
        // the reload closes the connection it replaces
        assertFalse(oHandle.isOpen());
        // The delete sets IsDeleted to 1 and keeps the row. It also removes Ann's favourites row,
        // and none remain.
        assertEquals("1", query("Select IsDeleted from Client where ClientID = ?", strAnn));
        assertEquals("0", query("Select count(*) from ClientFavourites"));
        // With Ann hidden, Bob moves up to client row 0.
        assertEquals(1, list(oList).getExpandableListAdapter().getChildrenCount(0));
        assertEquals("(M) Bob Lee", text(row(oList, 0), R.id.txtTagNumber));
    }

    @Test
    public void callSmsEmailAndShareReachTheClient() {
        MainActivity oMain = login();
        addClient("Ann", "Female", 1, "555 1000", "ann@example.com", null);
        addClient("Bob", "Male", 1, null, "", null);
        clientlist oList = openType(oMain, 0);
        action(oList, 0, "Call");
        Intent oIntent = shadowOf(oList).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, oIntent.getAction());
        // The dial number is passed into the tel: data exactly as stored, space included.
        assertEquals("tel:555 1000", oIntent.getDataString());
        action(oList, 0, "Social");
        // Social and Email start a wrapper intent whose EXTRA_INTENT holds the message intent that
        // carries Ann's details.
        oIntent = shadowOf(oList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Dear Ann Lee", oIntent.getStringExtra(Intent.EXTRA_TEXT));
        action(oList, 0, "Email");
        oIntent = shadowOf(oList).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ann@example.com", oIntent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // An SMS handler is installed before the SMS action is chosen.
        TestSupport.installSmsApp();
        action(oList, 0, "SMS");
        TestSupport.sendSms(oList, "555 1000", "See you at 5");

        // Bob has no phone, so Call and SMS only toast. The toast is reset each time so a stale
        // message cannot pass.
        for (String strAction : new String[]{"Call", "SMS"}) {
            ShadowToast.reset();
            action(oList, 1, strAction);
            assertEquals("Please enter a Phone number for the client.", ShadowToast.getTextOfLatestToast());
        }
        action(oList, 1, "Email");
        assertEquals("Email not saved for this client.", ShadowToast.getTextOfLatestToast());
        // Bob's Call, SMS and Email choices left no started activity behind.
        assertNull(shadowOf(oList).getNextStartedActivity());
    }

    @Test
    public void appointmentsButtonListsTheClientsNextMonth() {
        MainActivity oMain = login();
        String strAnn = addClient("Ann", "Female", 1, null, "", null);
        clientlist oList = openType(oMain, 0);
        action(oList, 0, "View");
        newclientactivity oView = next(oList, newclientactivity.class);
        click(oView, R.id.btnAppts);
        // With no appointments, only a toast appears and no list opens.
        assertEquals("No Appointments found.", ShadowToast.getTextOfLatestToast());

        SimpleDateFormat oFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar oDate = Calendar.getInstance();
        // strSoon is three days ahead. The second date moves two more months on, which is past the
        // following month.
        oDate.add(Calendar.DATE, 3);
        String strSoon = oFormat.format(oDate.getTime());
        oDate.add(Calendar.MONTH, 2);
        // Three rows: Ann's near High appointment, Ann's later Low one, and a High one for
        // ClientID 999, which is another client.
        db().execSQL("Insert into AppointmentsList(ClientID, ApptDate, Notes, Priority, AccountID) values (?, ?, 'soon', 'High', ?), (?, ?, 'later', 'Low', ?), (?, ?, 'other', 'High', ?)",
                new Object[]{strAnn, strSoon, user(), strAnn, oFormat.format(oDate.getTime()), user(), 999, strSoon, user()});
        click(oView, R.id.btnAppts);
        appointmenttlist oAppts = next(oView, appointmenttlist.class);
        assertEquals("ClientApptList", oAppts.getIntent().getStringExtra("Mode"));
        // Only Ann's near appointment qualifies, so the map has one priority key, "High", holding
        // one entry.
        HashMap<String, List<?>> mapAppts = (HashMap<String, List<?>>) oAppts.getIntent().getSerializableExtra("ChildDataData");
        assertEquals(1, mapAppts.size());
        assertEquals(1, mapAppts.get("High").size());
        assertEquals(1, ((ExpandableListView) oAppts.findViewById(R.id.lstOptions)).getExpandableListAdapter().getGroupCount());
    }
}
