/*
 * Decodes a contact's photo bytes, writes them as a JPEG in a ClientImages folder on external
 * storage, and stores that path in the contact's row of the Client table. It then posts to the
 * contactlist activity's UI thread to start the next pending photo or to dismiss the views. The
 * chain depends on static state in contactlist: iContactCount indexes into lstPendingPhotos, and
 * each run advances it by one. The context passed in must be a contactlist, because it is cast for
 * both error logging and the callback.
 */
package com.mivetor.appointmentmanager.Common;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mivetor.appointmentmanager.Main.contactlist;
import com.mivetor.appointmentmanager.Models.ContactItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveThread implements Runnable {
    private Context context;
    private String strContactID;
    private byte[] drawable;
    /**
     * Static, so every instance reassigns the same handle; each run opens the database and closes
     * it after the update.
     */
    public static SQLiteDatabase db ;

    public SaveThread(Context context, byte[] drawable, String strContactID) {

        this.drawable = drawable;
        this.context = context;
        this.strContactID=strContactID;

    }
    @Override
    public void run() {
       db = context.openOrCreateDatabase("AppointmentManager", Context.MODE_PRIVATE, null);

        Bitmap varImage = BitmapFactory.decodeByteArray(drawable, 0, drawable.length);
        String sdfilepath=Environment.getExternalStorageDirectory().toString();
        // A contact ID of "12" gives "Client12.jpg", so saving the same ID again overwrites the
        // earlier file.
        String strDefFileName="Client"+strContactID + ".jpg";
        File dir = new File(sdfilepath+"/ClientImages");
        // Creates ClientImages and any missing parent folders; if the folder already exists,
        // nothing changes.
        dir.mkdirs();
        File file = new File(dir, strDefFileName);
        // Set only once the whole file is written, so a failed write stores no path.
        boolean bWritten = false;
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // Quality 100 is the top JPEG setting; compress returns false when it cannot write,
            // which leaves the flag false.
            boolean bCompressed = varImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();
            // Reached only after flush and close have both succeeded without an IOException.
            bWritten = bCompressed;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
try {

    // Save data in DB
    ContentValues values = new ContentValues();
    values.put("Photo", sdfilepath + "/ClientImages/" + strDefFileName);
    // The row is matched by ClientID alone; if no row has that ID, nothing changes.
    if (bWritten)
        db.update("Client", values, "ClientID=?", new String[]{strContactID});
    db.close();
}catch (SQLException e)
{
    ((contactlist) context).SaveErrorLog(((contactlist) context).BuildAppErrorlog(e));
}


        // Throws ClassCastException if the context is not a contactlist.
        final contactlist oContact=(contactlist) context;
        // Continue with the next contact on the UI thread, or finish when all are saved
        oContact.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the count starts at 0 with three pending photos, the first save moves it to 1
                // and index 1 is saved next; after the third save it reaches 3, equals the size,
                // and DismissViews runs.
                contactlist.iContactCount++;
                if(contactlist.iContactCount==contactlist.lstPendingPhotos.size()){
                    oContact.DismissViews();}
               else {
                    ContactItem oCL=contactlist.lstPendingPhotos.get(contactlist.iContactCount);
                    // Each photo is started only after the previous run finishes, so photos are
                    // handled one at a time in list order.
                    oContact.SaveImages(oCL);
                   }
            }
        });
    }
}
