/*
 * Feeds an ExpandableListView whose group headers are a list of strings and whose children are the
 * ClientAppt lists stored under each header string in a map. For each child row it inflates an
 * appointment layout and formats the appointment time. It then opens the local SQLite database,
 * looks up the client's name and address for the signed-in account, and closes the database before
 * returning. The appointment and the looked-up records are bundled as the action button's tag, and
 * a click hands that button to the hosting activity, which must be an appointmenttlist. Typefaces
 * come from the FontType preference; row text sizes come from FontSize or from a default based on
 * the screen diagonal.
 */
package com.mivetor.appointmentmanager.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Main.appointmenttlist;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.R;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableListAdapter3 extends BaseExpandableListAdapter {

    /**
     * Read once from the LocalUserID preference in the constructor, so it is 0 when that
     * preference is unset and later preference changes are not seen. Both lookups in getChildView
     * use it to filter rows to this account.
     */
    int iUserID = 0;
    SharedPreferences SPInApp;
    private final int REQ_CODE_SPEECH_INPUT = 100;

    /**
     * Static, so every instance shares it; getChildView opens it and closes it again within each
     * call.
     */
    public static SQLiteDatabase db;
    public ProgressDialog progressDialog;
    /**
     * Same value as Context.MODE_PRIVATE, and it is passed when the database is opened.
     */
    protected static final int MODE_PRIVATE = 0x0000;


    private Context _context;
    /**
     * Group keys in display order. Each key must also be a key of _listDataAppts, otherwise the
     * map lookup gives null and the child methods throw NullPointerException.
     */
    private List<String> _listDataPriorityType;
    private HashMap<String, List<ClientAppt>> _listDataAppts;

    /**
     * Both collections are stored as passed rather than copied, so the caller's later edits are
     * what the adapter reads.
     */
    public ExpandableListAdapter3(Context context, List<String> listDataHeader, HashMap<String, List<ClientAppt>> listChildData) {
        this._context = context;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(context);
        iUserID = SPInApp.getInt("LocalUserID", 0);
        this._listDataPriorityType = listDataHeader;
        this._listDataAppts = listChildData;
    }

    /**
     * Sets only the typeface, so the header keeps the text size from its layout. FontType "1" to
     * "4" picks the lucida, times roman, arial or mono asset, and any other value falls back to
     * lucida; the Typeface is loaded from assets on every call.
     */
    private void SetHeaderFontwithSize(TextView tv) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this._context);
        String strFontType = sharedPref.getString("FontType", "1");
        Typeface tType = null;
        String strTypeFace = "fonts/lucida.ttf";

        if (strFontType.equals("1"))
            strTypeFace = "fonts/lucida.ttf";
        else if (strFontType.equals("2"))
            strTypeFace = "fonts/timesroman.ttf";
        else if (strFontType.equals("3"))
            strTypeFace = "fonts/arial.ttf";
        else if (strFontType.equals("4"))
            strTypeFace = "fonts/mono.ttf";

        tType = Typeface.createFromAsset(this._context.getAssets(), strTypeFace);

        tv.setTypeface(tType);
    }

    /**
     * Chooses the typeface the same way as the header, then adds a size. The context must be an
     * Activity because of the cast used to reach the WindowManager; any other context throws
     * ClassCastException.
     */
    private void SetFontwithSize(TextView tv) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this._context);
        String strFontType = sharedPref.getString("FontType", "1");
        Typeface tType = null;
        String strTypeFace = "fonts/lucida.ttf";

        if (strFontType.equals("1"))
            strTypeFace = "fonts/lucida.ttf";
        else if (strFontType.equals("2"))
            strTypeFace = "fonts/timesroman.ttf";
        else if (strFontType.equals("3"))
            strTypeFace = "fonts/arial.ttf";
        else if (strFontType.equals("4"))
            strTypeFace = "fonts/mono.ttf";


        tType = Typeface.createFromAsset(this._context.getAssets(), strTypeFace);

        // Estimate the screen size first.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this._context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // widthPixels is an int and xdpi a float, so the division is floating point and yields
        // inches per side. For example, 1080x1920 at 480 dpi both ways gives 2.25 and 4 inches,
        // and sqrt(5.0625 + 16) ≈ 4.59, which falls in MDPI.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y); // Screen size
        String strScreenNM = "";

        // The bands go by physical diagonal, not by real density. A diagonal above 14 inches
        // matches no band and leaves strScreenNM empty.
        if (screenInches <= 4)
            strScreenNM = "LDPI";
        else if (screenInches > 4 && screenInches <= 5)
            strScreenNM = "MDPI";
        else if (screenInches > 5 && screenInches <= 7)
            strScreenNM = "HDPI";
        else if (screenInches > 7 && screenInches <= 9)
            strScreenNM = "XHDPI";
        else if (screenInches > 9 && screenInches <= 14)
            strScreenNM = "XXHDPI";

        // The == tests compare references; they match here because both sides are interned string
        // literals. The 4.59-inch example gets 12, and a 1600x2560 screen at 320 dpi (sqrt(25 +
        // 64) ≈ 9.43 inches) gets 22.
        String strDefaultFont = "14";

        // Define fonts for different DPIs.

        if (strScreenNM == "LDPI")
            strDefaultFont = "12";
        else if (strScreenNM == "MDPI")
            strDefaultFont = "12";
        else if (strScreenNM == "HDPI")
            strDefaultFont = "14";
        else if (strScreenNM == "XHDPI")
            strDefaultFont = "20";
        else if (strScreenNM == "XXHDPI")
            strDefaultFont = "22";


        // FontSize is stored as a string, so a non-numeric value throws NumberFormatException. A
        // stored value of 1 is treated as a request for the screen default.
        Integer intFontSize = Integer.valueOf(sharedPref.getString("FontSize", strDefaultFont));

        if (intFontSize == 1)
            intFontSize = Integer.valueOf(strDefaultFont);

        tv.setTypeface(tType);
        // setTextSize with a bare number uses scaled pixels (sp), the same unit the other methods
        // pass explicitly.
        tv.setTextSize(intFontSize);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the header string at groupPosition, then takes the child at childPosition from
        // that header's list; positions out of range throw.
        return this._listDataAppts.get(this._listDataPriorityType.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside its group, so two groups can give the same id.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        final ClientAppt clientappt = (ClientAppt) getChild(groupPosition, childPosition);
        ClientDetails clientdetails;
        ClientAddress clientaddr;


        LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a fresh row is inflated on every call, so no recycled row
        // keeps an old tag or listener.
        convertView = infalInflater.inflate(R.layout.appointmentitem, parent, false);

        TextView tvLablApptDate = (TextView) convertView.findViewById(R.id.lblApptDateTime);
        SetFontwithSize(tvLablApptDate);

        TextView tvLabelName = (TextView) convertView.findViewById(R.id.lblClientName);
        SetFontwithSize(tvLabelName);

        TextView tvLablNotes = (TextView) convertView.findViewById(R.id.lblNotes);
        SetFontwithSize(tvLablNotes);

        TextView txtApptDateTime = (TextView) convertView.findViewById(R.id.txtApptDateTime);
        SetFontwithSize(txtApptDateTime);

        String strformat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strformat);
        // Uses a 24-hour clock with seconds, in the default time zone of the SimpleDateFormat.
        String strdateTime = sdf.format(clientappt.dApptDate);
        txtApptDateTime.setText(strdateTime);

        TextView txtNotes = (TextView) convertView.findViewById(R.id.txtNotes);
        SetFontwithSize(txtNotes);
        txtNotes.setText(clientappt.strNotes);
        // Lets long notes scroll inside their TextView.
        txtNotes.setMovementMethod(new ScrollingMovementMethod());

        // Opened again for each child row drawn, and the handle is stored in the static field.
        db = _context.openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);

        // Skips rows whose IsDeleted is 1, with NULL counted as 0, and keeps only rows for this
        // account and this appointment's client.
        Cursor cursor = db.rawQuery("Select * from Client where ifnull(IsDeleted,0) <> 1 "
                + " and AccountID = " + iUserID + " and ClientID = " + clientappt.iClientID, null);

        clientdetails = null;

        // When several rows match, each pass of the do-while replaces clientdetails, so the last
        // row wins. When no rows match, clientdetails stays null.
        if (cursor.getCount() > 0 && cursor != null) {

            if (cursor.moveToFirst()) {
                do {

                    int clientID = cursor.getInt(cursor.getColumnIndex("ClientID"));
                    int clientTypeID = cursor.getInt(cursor.getColumnIndex("ClientTypeID"));
                    String firstname = cursor.getString(cursor.getColumnIndex("FirstName"));

                    String lastname = cursor.getString(cursor.getColumnIndex("LastName"));
                    String sex = cursor.getString(cursor.getColumnIndex("Sex"));
                    String designation = cursor.getString(cursor.getColumnIndex("Designation"));
                    String phone1 = cursor.getString(cursor.getColumnIndex("Phone1"));
                    String photo = cursor.getString(cursor.getColumnIndex("Photo"));
                    String likes = cursor.getString(cursor.getColumnIndex("Likes"));
                    String dislikes = cursor.getString(cursor.getColumnIndex("Dislikes"));
                    String interests = cursor.getString(cursor.getColumnIndex("Interests"));
                    String email = cursor.getString(cursor.getColumnIndex("Email"));
                    int accountID = cursor.getInt(cursor.getColumnIndex("AccountID"));

                    clientdetails = new ClientDetails(clientID, clientTypeID, firstname, lastname,
                            photo, sex,
                            designation, likes,
                            dislikes,
                            interests, email, phone1, accountID);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        TextView txtClientName = (TextView) convertView.findViewById(R.id.txtClientName);
        SetFontwithSize(txtClientName);

        // With no matching client, the name view keeps whatever text the inflated layout gives it.
        if (clientdetails != null) {
            String strClientName = clientdetails.strFirstName + " " + clientdetails.strLastName;
            // trim removes the joining space when the first or last name is empty.
            strClientName = strClientName.trim();
            txtClientName.setText(strClientName);
        }

        // Uses the same filter as the client query, applied to the address table.
        Cursor c = db.rawQuery("Select * from AddressList where ifnull(IsDeleted,0) <> 1 "
                + " and AccountID = " + iUserID + " and ClientID = " + clientappt.iClientID, null);
        clientaddr = null;

        // As with the client lookup, the last matching address wins and clientaddr stays null when
        // none match.
        if (c.getCount() > 0 && c != null) {

            if (c.moveToFirst()) {
                do {

                    int add_addrID = c.getInt(c.getColumnIndex("AddressID"));
                    int add_clientID = c.getInt(c.getColumnIndex("ClientID"));
                    String street = c.getString(c.getColumnIndex("Street"));
                    String state = c.getString(c.getColumnIndex("State"));
                    String city = c.getString(c.getColumnIndex("City"));
                    String country = c.getString(c.getColumnIndex("Country"));
                    String latitude = c.getString(c.getColumnIndex("Latitude"));
                    String longitude = c.getString(c.getColumnIndex("Longitude"));
                    int add_accountID = c.getInt(c.getColumnIndex("AccountID"));
                    double dlatitude = 0;
                    double dlongitude = 0;
                    // A null coordinate becomes 0, while non-numeric text makes Double.valueOf
                    // throw NumberFormatException.
                    if (latitude != null)
                        dlatitude = Double.valueOf(latitude);
                    if (longitude != null)
                        dlongitude = Double.valueOf(longitude);

                    clientaddr = new ClientAddress(add_addrID, add_clientID, "", street, city, state,
                            country,
                            dlatitude, dlongitude, add_accountID);

                } while (c.moveToNext());
            }
        }
        c.close();

        // Closed only after both cursors are closed; the next row drawn opens it again.
        db.close();

        // clientaddr and clientdetails can still be null here when a lookup found nothing, so
        // whatever reads the tag must handle that.
        ClientApptAddrMode clientapptaddrmode = new ClientApptAddrMode(clientaddr, clientappt, clientdetails);

        Button btnaction = (Button) convertView.findViewById(R.id.btnAction);
        // The tag carries the bundle to the click handler, which receives this button as v.
        btnaction.setTag(clientapptaddrmode);

        // The cast needs the adapter's context to be an appointmenttlist; with any other context a
        // click throws ClassCastException.
        btnaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((appointmenttlist) ExpandableListAdapter3.this._context).ShowActionMenu(v);
            }
        });


        return convertView;
    }

    /**
     * Walks the view tree depth first, giving plain TextView, Button and EditText children the
     * passed typeface and an sp size. The size uses the same screen-diagonal default and FontSize
     * preference as SetFontwithSize, and it is worked out again for every nested ViewGroup the
     * recursion enters.
     */
    void applyFontRecursively(ViewGroup rootView, Typeface newFont) {
        // First get the screen size to use different font sizes.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this._context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y); // Screen size
        String strScreenNM = "";

        if (screenInches <= 4)
            strScreenNM = "LDPI";
        else if (screenInches > 4 && screenInches <= 5)
            strScreenNM = "MDPI";
        else if (screenInches > 5 && screenInches <= 7)
            strScreenNM = "HDPI";
        else if (screenInches > 7 && screenInches <= 9)
            strScreenNM = "XHDPI";
        else if (screenInches > 9 && screenInches <= 14)
            strScreenNM = "XXHDPI";

        String strDefaultFont = "14";

        // Define fonts for different DPIs.

        if (strScreenNM == "LDPI")
            strDefaultFont = "12";
        else if (strScreenNM == "MDPI")
            strDefaultFont = "12";
        else if (strScreenNM == "HDPI")
            strDefaultFont = "14";
        else if (strScreenNM == "XHDPI")
            strDefaultFont = "20";
        else if (strScreenNM == "XXHDPI")
            strDefaultFont = "22";

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this._context);
        Integer intFontSize = Integer.valueOf(sharedPref.getString("FontSize", strDefaultFont));
        if (intFontSize == 1)
            intFontSize = Integer.valueOf(strDefaultFont);

        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            if (child instanceof ViewGroup)
                applyFontRecursively((ViewGroup) child, newFont);

            else if (child != null) {
                // The classes are matched exactly, so subclasses of these widgets are skipped.
                // Exact matching also keeps Button and EditText, which extend TextView, in their
                // own branches.
                if (child.getClass() == android.widget.TextView.class) {
                    ((android.widget.TextView) child).setTypeface(newFont);
                    ((android.widget.TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, intFontSize);
                } else if (child.getClass() == android.widget.Button.class) {
                    ((android.widget.Button) child).setTypeface(newFont);
                    ((android.widget.Button) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, intFontSize);
                } else if (child.getClass() == android.widget.EditText.class) {
                    ((android.widget.EditText) child).setTypeface(newFont);
                    ((android.widget.EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, intFontSize);
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same lookup as getChild, so a header with no entry in the map throws
        // NullPointerException.
        return this._listDataAppts.get(this._listDataPriorityType.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataPriorityType.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataPriorityType.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        // A header view is reused when one is passed in, and only its title and font are reset.
        if (convertView == null) {

            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so any layout_ attributes on the layout's root are not
            // applied.
            convertView = infalInflater.inflate(R.layout.optionlist, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.title);
        // Only the typeface changes, so the header keeps the size from its layout.
        SetHeaderFontwithSize(lblListHeader);
        // After the title is set, the group is expanded every time its header is drawn, which
        // keeps groups shown expanded. parent must be an ExpandableListView for the cast to
        // succeed.
        lblListHeader.setText(headerTitle);
        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    /**
     * Appends each element's toString with the delimiter only between elements. For example,
     * ["a","b","c"] with ", " gives "a, b, c", an empty collection gives "", and a null element
     * throws NullPointerException.
     */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        if (iter.hasNext()) {
            builder.append(iter.next().toString());
        }
        while (iter.hasNext()) {
            builder.append(delimiter);

            builder.append(iter.next().toString());
        }
        return builder.toString();
    }

    @Override
    public boolean hasStableIds() {
        // The ids are positions, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

}
