/*
 * Robolectric tests of importing the phone's contacts as clients. contacts() registers
 * MainActivityTest.PhoneContacts as the contacts provider, serves a 20x20 PNG as contact 2's
 * photo, grants READ_CONTACTS and opens contactlist from the main menu. The first test searches,
 * ticks and saves contacts, then uses ClientsTest's list helpers to call, mail and text the new
 * clients. The second test puts a plain file where the photo folder goes and checks that the
 * client is still saved, with no photo path.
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
import static com.mivetor.appointmentmanager.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.contactlist;
import com.mivetor.appointmentmanager.Models.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * A plain ListView with no header row, so row n is child n once the looper has run pending
     * layout.
     */
    static View row(ListView lstContacts, int iRow) {
        shadowOf(Looper.getMainLooper()).idle();
        return lstContacts.getChildAt(iRow);
    }

    @Test
    public void importListsThePhonesContactsAndSavesTheTickedOnesAsClients() throws Exception {
        MainActivity oMain = login();
        String strUser = user();
        // Al Ray is an existing client who shares a first name with contact Al Day; the import
        // must still add Al Day as a separate client.
        db().execSQL("Insert into Client(FirstName, LastName, ClientTypeID, AccountID) values ('Al', 'Ray', 1, ?)", new Object[]{strUser});
        // the newest client was deleted
        db().execSQL("Insert into Client(FirstName, LastName, ClientTypeID, AccountID, IsDeleted) values ('Cy', 'Fox', 1, ?, 1)", new Object[]{strUser});
        contactlist oContacts = contacts(oMain);

        ListView lstContacts = oContacts.findViewById(R.id.lstOptions);
        // The two phone contacts are Al Day and Bo Ek.
        assertEquals(2, lstContacts.getAdapter().getCount());
        assertEquals("Al Day", text(row(lstContacts, 0), R.id.contactdetails));
        assertEquals("+44 555 2000", text(row(lstContacts, 1), R.id.contactphone));
        // Bo's row shows the photo served from the registered stream.
        assertNotNull(((ImageView) row(lstContacts, 1).findViewById(R.id.wall_image)).getDrawable());
        click(oContacts, R.id.btnAddClient);
        // Adding with nothing ticked only toasts.
        assertEquals("No Contacts selected.", ShadowToast.getTextOfLatestToast());

        // "EK" matches Bo Ek, so the contact search looks at last names and ignores case.
        type(oContacts, R.id.inputSearch, "EK");
        assertEquals(1, lstContacts.getAdapter().getCount());
        row(lstContacts, 0).findViewById(R.id.checkBox1).performClick();
        assertEquals("1 selected", text(oContacts.getWindow().getDecorView(), R.id.txtContactsSelected));
        click(oContacts, R.id.btnClear);
        assertEquals(2, lstContacts.getAdapter().getCount());
        // Clear resets both the filter and the ticks, so the earlier tick on Bo is dropped.
        assertEquals("0 selected", text(oContacts.getWindow().getDecorView(), R.id.txtContactsSelected));
        click(oContacts, R.id.btnAddClient);
        assertEquals("No Contacts selected.", ShadowToast.getTextOfLatestToast());

        // This tick raises a "Confirm Add Client" dialog. Accepting it and idling keeps the tick,
        // so ticking Bo next makes two selected.
        row(lstContacts, 0).findViewById(R.id.checkBox1).performClick();
        AlertDialog oConfirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Add Client", shadowOf(oConfirm).getTitle());
        oConfirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(lstContacts, 1).findViewById(R.id.checkBox1).performClick();
        assertEquals("2 selected", text(oContacts.getWindow().getDecorView(), R.id.txtContactsSelected));
        click(oContacts, R.id.btnAddClient);
        // Saving runs asynchronously. The test waits for the success toast, after which the
        // selection count is back to zero.
        waitForToast("Contacts added succesfully.");
        assertEquals("0 selected", text(oContacts.getWindow().getDecorView(), R.id.txtContactsSelected));

        // Imported clients get ClientTypeID 3 and Sex 'None'. Al has no email, so the last field
        // is empty.
        assertEquals("Al|Day|3|None|0555 1000|", query("Select FirstName||'|'||LastName||'|'||ClientTypeID||'|'||Sex||'|'||Phone1||'|'||Email from Client where FirstName = 'Al' and LastName = 'Day'"));
        String strBo = query("Select ClientID from Client where FirstName = 'Bo' and LastName = 'Ek' and ClientTypeID = 3 and Email = 'bo@example.com'");
        // Bo's contact photo is written to ClientImages/Client<ClientID>.jpg, and the Photo column
        // stores that path.
        File oFile = new File(Environment.getExternalStorageDirectory(), "ClientImages/Client" + strBo + ".jpg");
        assertEquals(oFile.getPath(), query("Select Photo from Client where ClientID = ?", strBo));
        assertTrue(oFile.length() > 0);
        // a contact without a name fails to save, and the wait ends all the same
        oContacts.SaveClient(new ArrayList<Contacts>(List.of(new Contacts(null, "3", null, "0555 3000", ""))));
        // The progress dialog is dismissed even when the save fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the new clients are called, texted and mailed from their list at once
        clientlist oList = ClientsTest.openType(oMain, 2);
        // Type 3 is home row 2, where Al Day is client row 0 and Bo client row 1.
        assertEquals("Al Day", text(ClientsTest.row(oList, 0), R.id.txtTagNumber));
        ClientsTest.action(oList, 0, "Call");
        // The stored phone is dialled as imported.
        assertEquals("tel:0555 1000", shadowOf(oList).getNextStartedActivity().getDataString());
        ClientsTest.action(oList, 0, "Email");
        assertEquals("Email not saved for this client.", ShadowToast.getTextOfLatestToast());
        TestSupport.installSmsApp();
        // Bo's SMS goes to his number in its international form.
        ClientsTest.action(oList, 1, "SMS");
        TestSupport.sendSms(oList, "+44 555 2000", "Hi");
    }

    /** The contacts screen, opened from the menu on the phone's contacts Al Day and Bo Ek, who has a photo. */
    static contactlist contacts(MainActivity oMain) throws Exception {
        ProviderInfo oInfo = new ProviderInfo();
        oInfo.authority = ContactsContract.AUTHORITY;
        // Registers the provider under ContactsContract.AUTHORITY, so the contacts screen's
        // queries reach it.
        Robolectric.buildContentProvider(MainActivityTest.PhoneContacts.class).create(oInfo);
        ByteArrayOutputStream oPhoto = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", oPhoto);
        // Contact id 2 is Bo, so only his row gets a photo stream.
        shadowOf(oMain.getContentResolver()).registerInputStream(Uri.parse("content://com.android.contacts/contacts/2/photo"),
                new ByteArrayInputStream(oPhoto.toByteArray()));
        shadowOf(oMain.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contacts screen opens from the main menu only after the permission is granted.
        shadowOf(oMain).clickMenuItem(R.id.mnuContacts);
        return next(oMain, contactlist.class);
    }

    @Test
    public void aPhotoThatCannotBeWrittenKeepsNoPath() throws Exception {
        // a file stands where the photo folder goes
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ClientImages").createNewFile());
        // createNewFile returning true confirms the folder path was free and is now a file.
        contactlist oContacts = contacts(login());
        // Ticks Bo, row 1, the contact with a photo.
        row(oContacts.findViewById(R.id.lstOptions), 1).findViewById(R.id.checkBox1).performClick();
        click(oContacts, R.id.btnAddClient);
        waitForToast("Contacts added succesfully.");
        // Bo is still saved, but his Photo stays NULL because the image file could not be written.
        assertNull(query("Select Photo from Client where FirstName = 'Bo'"));
    }
}
