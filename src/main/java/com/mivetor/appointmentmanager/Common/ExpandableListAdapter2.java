/*
 * Feeds an ExpandableListView with client categories as groups and clients as children. Groups
 * come from a list of ClientType, and each group's children are looked up in a map keyed by the
 * string form of that type's numeric ID. Each child row is filled from the local SQLite database
 * "AppointmentManager" (the client's non-deleted address for the current account, and whether the
 * client is a favourite), then gets a photo through Picasso. Typeface and text size come from
 * default shared preferences and the screen's physical size. The context must be an Activity, and
 * for the row button a clientlist, since both casts are made on it.
 */
package com.mivetor.appointmentmanager.Common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;
import com.mivetor.appointmentmanager.Models.ClientDetails;
import com.mivetor.appointmentmanager.Models.ClientMode;
import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableListAdapter2 extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Order of this list fixes group positions; each entry's iClientTypeID, as a string, is the
     * key into _listDataClients.
     */
    private List<ClientType> _listDataClientType; // header titles
    // child data in format of header title, child title
    private HashMap<String, List<ClientDetails>> _listDataClients;
    /**
     * Static, so shared by all adapter instances; each getChildView and RebindTagList reassigns it
     * with a fresh open.
     */
    public static SQLiteDatabase db;
    /**
     * Account ID used to scope every SQL query below; 0 when "LocalUserID" was never stored.
     */
    int iUserID = 0;
    public ProgressDialog progressDialog;
    SharedPreferences SPInApp;

    public ExpandableListAdapter2(Context context, List<ClientType> listDataClientType,
                                  HashMap<String, List<ClientDetails>> listDataClients) {
        this._context = context;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(_context);
        // Read once, so a later change of the stored account is not seen by an existing adapter.
        iUserID = SPInApp.getInt("LocalUserID",0);
        this._listDataClientType = listDataClientType;
        this._listDataClients = listDataClients;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's type to its map key, then indexes that list by child position.
        return this._listDataClients.get(String.valueOf(this._listDataClientType.get(groupPosition).iClientTypeID))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    /**
     * Maps the "FontType" preference "1" to "4" onto a font asset; any other value keeps the
     * lucida default. Unlike SetFontwithSize, the header's text size is left as the layout sets
     * it.
     */
    private void SetHeaderFontwithSize(TextView lbl){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Font = settings.getString("FontType", "1");//which key, default

        String sFontType = "fonts/lucida.ttf";
        Typeface fontFamily;

        if(Font.equals("1")){
            sFontType = "fonts/lucida.ttf";
        }else  if(Font.equals("2")){
            sFontType = "fonts/timesroman.ttf";
        }else  if(Font.equals("3")){
            sFontType = "fonts/arial.ttf";
        }else  if(Font.equals("4")){
            sFontType = "fonts/mono.ttf";
        }

        fontFamily = Typeface.createFromAsset(_context.getAssets(),sFontType );

        lbl.setTypeface(fontFamily);
    }

    /**
     * Picks a typeface the same way as the header method, then a text size from the screen's
     * diagonal in inches, unless the user stored a size of their own.
     */
    private void SetFontwithSize(TextView lbl){

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        String Font = settings.getString("FontType", "1");//which key, default

        String sFontType = "fonts/lucida.ttf";
        Typeface fontFamily;

        if(Font.equals("1")){
            sFontType = "fonts/lucida.ttf";
        }else  if(Font.equals("2")){
            sFontType = "fonts/timesroman.ttf";
        }else  if(Font.equals("3")){
            sFontType = "fonts/arial.ttf";
        }else  if(Font.equals("4")){
            sFontType = "fonts/mono.ttf";
        }

        fontFamily = Typeface.createFromAsset(_context.getAssets(),sFontType );

        DisplayMetrics dm = new DisplayMetrics();

        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height in inches are pixels over dots per inch; e.g. 1080x1920 at 480 dpi
        // gives 2.25 and 4, so the diagonal is sqrt(5.0625 + 16), about 4.59, which falls in the
        // "MDPI" band and a default size of 12.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y =  Math.pow(dm.heightPixels/dm.ydpi,2);

        String sDensity = "";
        Double screenInches = Math.sqrt(x+y);

        if(screenInches<=4){
            sDensity = "LDPI";
        }
        else if(screenInches>4 && screenInches<=5){
            sDensity = "MDPI";
        }
        else if(screenInches>5 && screenInches<=7){
            sDensity = "HDPI";
        }
        else if(screenInches>7 && screenInches<=9){
            sDensity = "XHDPI";
        }
        else if(screenInches>9 && screenInches<=14){
            // Diagonals over 14 inches match no band, leave sDensity empty and keep the default of
            // 14.
            sDensity = "XXHDPI";
        }

        String sFontSize = "14";

        if(sDensity=="LDPI" || sDensity=="MDPI"){
            sFontSize = "12";
        }
        else if(sDensity=="HDPI"){
            sFontSize = "14";
        }else if(sDensity=="XHDPI"){
            sFontSize = "20";
        }else if(sDensity=="XXHDPI"){
            sFontSize = "22";
        }
        // "FontSize" is stored as text; a stored value of 1 means the screen-based default. A
        // non-numeric value makes Integer.valueOf throw.
        Integer iFontSize = Integer.valueOf(settings.getString("FontSize", sFontSize));
        if(iFontSize==1){
            iFontSize =  Integer.valueOf(sFontSize);
        }

        lbl.setTypeface(fontFamily);
        // The single-argument setTextSize takes the value in scaled pixels.
        lbl.setTextSize(iFontSize);
    }


    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // convertView is ignored, so every call inflates and fills a new row and reruns both
        // queries.
        final ClientDetails clientDetails = (ClientDetails) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View rowView = infalInflater.inflate(R.layout.clientitem, parent, false);

        // Any exception below, including from a null field, is shown as a toast, and the partly
        // filled row is still returned.
        try {
            final TextView lblName = (TextView) rowView.findViewById(R.id.txtTagNumber);
            SetFontwithSize(lblName);

            // Known sexes get an "(M) " or "(F) " prefix; trim drops the space when a first or
            // last name is empty.
            if (clientDetails.strSex.equals("Male")) {
                lblName.setText( "(M) "+ (clientDetails.strFirstName + " " + clientDetails.strLastName).trim());
            } else if (clientDetails.strSex.equals("Female")) {
                lblName.setText( "(F) "+ (clientDetails.strFirstName  + " " + clientDetails.strLastName).trim());
            } else {
                lblName.setText((clientDetails.strFirstName + " " + clientDetails.strLastName).trim());
            }

            ClientAddress address = null;

            final TextView lblAddress = (TextView)rowView.findViewById(R.id.txtStreetAddress);
            SetFontwithSize(lblAddress);

            lblAddress.setMovementMethod(new ScrollingMovementMethod());

            db = _context.openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);

            // ifnull treats a NULL IsDeleted as not deleted. IDs are concatenated into the SQL as
            // integers.
            String selectQuery = "Select * from AddressList where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientID = " + clientDetails.iClientID;

            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.getCount() > 0) {

                if (cursor != null && cursor.moveToFirst()) {
                    // When several address rows match, each one overwrites address, so the last
                    // row read is the one shown and put in the tag.
                    do {
                        int iAddressID = cursor.getInt(cursor.getColumnIndex("AddressID"));
                        int iClientID = cursor.getInt(cursor.getColumnIndex("ClientID"));
                        String strStreet = cursor.getString(cursor.getColumnIndex("Street"));
                        String strState = cursor.getString(cursor.getColumnIndex("State"));
                        String strCity = cursor.getString(cursor.getColumnIndex("City"));
                        String strCountry = cursor.getString(cursor.getColumnIndex("Country"));
                        String strLatitude = cursor.getString(cursor.getColumnIndex("Latitude"));
                        String strLongitude = cursor.getString(cursor.getColumnIndex("Longitude"));
                        int iAccountID = cursor.getInt(cursor.getColumnIndex("AccountID"));
                        // Missing latitude or longitude text becomes 0.0; present text is parsed
                        // with Double.valueOf.
                        address = new ClientAddress(iAddressID, iClientID, "", strStreet, strCity, strState, strCountry
                                , (strLatitude != null) ? Double.valueOf(strLatitude) : 0.0, (strLongitude != null) ? Double.valueOf(strLongitude) : 0.0, iAccountID);

                    } while (cursor.moveToNext());
                }
                // Only reached when at least one row was read, so address is set here.
                lblAddress.setText("Category: " + _listDataClientType.get(groupPosition).strClientTypeName + "\n" +
                        "Address: " + address.strAddress + " " + address.strState + " " + address.strCity + " " + address.strCountry);
            } else {
                lblAddress.setText("Category: " + _listDataClientType.get(groupPosition).strClientTypeName);
            }
            cursor.close();

            Button btnFavourite = (Button)rowView.findViewById(R.id.btnFavourite);

            // Any matching favourites row switches the button to the starup background; with none,
            // the layout's own background stays.
            String sqlfavquery = "Select ClientID from ClientFavourites where AccountID = " + iUserID + " and ClientID = " + clientDetails.iClientID;

            Cursor cFav = db.rawQuery(sqlfavquery, null);
            if (cFav.getCount() > 0) {
                btnFavourite.setBackgroundResource(R.drawable.starup);
            }
            cFav.close();

            // Closed after both cursors are done; photo loading below does not use the database.
            db.close();

            if(clientDetails.strPhoto!=null){
                ImageView imgClientPhoto = (ImageView) rowView.findViewById(R.id.imgClientPhoto);

                // Values without "http" are taken as local file paths and loaded from a file URI,
                // skipping Picasso's memory cache so the file is read again on each bind; URLs
                // load with caching. Both are cropped to 400x400.
                if(!clientDetails.strPhoto.contains("http")) {
                    Uri contentUri = Uri.fromFile(new File(clientDetails.strPhoto));
                    Picasso.with(_context)
                            .load(contentUri)
                            .resize(400, 400)
                            .centerCrop().skipMemoryCache().into(imgClientPhoto);
                }else{
                    Picasso.with(_context)
                            .load(clientDetails.strPhoto)
                            .resize(400, 400)
                            .centerCrop().into(imgClientPhoto);
                }
            }

            // address stays null when the client has no address rows, so the action menu may get a
            // tag without one.
            ClientApptAddrMode tag = new ClientApptAddrMode(address, null, clientDetails);
            Button btnAction = (Button)rowView.findViewById(R.id.btnAction);
            btnAction.setTag(tag);
            // The hosting clientlist gets the clicked button, which carries the tag, and the whole
            // row view.
            btnAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((clientlist)_context).ShowActionMenu(v, rowView);
                }
            });

        }catch (Exception ex){
            Toast.makeText(_context, ex.getMessage(),Toast.LENGTH_SHORT).show();
        }

        return rowView;
    }

    /**
     * Works out the same sp size as SetFontwithSize, then walks the view tree, recursing into
     * every ViewGroup and setting font and size on leaf views.
     */
    void applyFontRecursively(ViewGroup layout, Typeface font) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y =  Math.pow(dm.heightPixels/dm.ydpi,2);

        String sDensity = "";
        Double screenInches = Math.sqrt(x+y);

        if(screenInches<=4){
            sDensity = "LDPI";
        }
        else if(screenInches>4 && screenInches<=5){
            sDensity = "MDPI";
        }
        else if(screenInches>5 && screenInches<=7){
            sDensity = "HDPI";
        }
        else if(screenInches>7 && screenInches<=9){
            sDensity = "XHDPI";
        }
        else if(screenInches>9 && screenInches<=14){
            sDensity = "XXHDPI";
        }

        String sFontSize = "14";

        if(sDensity=="LDPI" || sDensity=="MDPI"){
            sFontSize = "12";
        }
        else if(sDensity=="HDPI"){
            sFontSize = "14";
        }else if(sDensity=="XHDPI"){
            sFontSize = "20";
        }else if(sDensity=="XXHDPI"){
            sFontSize = "22";
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
        Integer iFontSize = Integer.valueOf(settings.getString("FontSize", sFontSize));
        if(iFontSize==1){
            iFontSize =  Integer.valueOf(sFontSize);
        }

        // The size is recomputed on each recursive call, since the calculation sits above this
        // loop.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if(v instanceof ViewGroup){
                applyFontRecursively((ViewGroup)v, font);
            }else if(v != null){
                // getClass is compared exactly, so subclasses of TextView, Button or EditText are
                // left untouched.
                if(v.getClass() == TextView.class){
                    ((TextView)v).setTypeface(font);
                    ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
                }else if(v.getClass() == Button.class){
                    ((Button)v).setTypeface(font);
                    ((Button)v).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
                }else if(v.getClass() == EditText.class){
                    ((EditText)v).setTypeface(font);
                    ((EditText)v).setTextSize(TypedValue.COMPLEX_UNIT_SP,iFontSize);
                }
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same key lookup as getChild; the list size is the number of child rows.
        return this._listDataClients.get(String.valueOf(this._listDataClientType.get(groupPosition).iClientTypeID))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataClientType.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataClientType.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ClientType clientType = (ClientType) getGroup(groupPosition);
        // Group rows reuse convertView, unlike child rows.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.optionlist, null);
        }
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.title);
        lblListHeader.setText(clientType.strClientTypeName);

        // Sets the typeface only, leaving the header's size to the layout.
        SetHeaderFontwithSize(lblListHeader);

        ExpandableListView eLV = (ExpandableListView)parent;
        // Expanding on every bind keeps all groups open, so the user cannot keep one collapsed.
        eLV.expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Same value as Context.MODE_PRIVATE, so the databases opened with it are private to the app.
     */
    protected static final int MODE_PRIVATE = 0;


    /**
     * Puts the delimiter only between elements: [3, 7, 9] with "," gives "3,7,9", one element
     * gives just that element, and an empty collection gives "".
     */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator iter = s.iterator();
        if (iter.hasNext()) {
            builder.append(iter.next().toString());
        }
        while (iter.hasNext()) {
            builder.append(delimiter);
            builder.append(iter.next().toString());
        }
        return builder.toString();
    }

    /**
     * Builds a new ClientMode holding every listed client except iClientID, re-read from the
     * database; this adapter's own lists and map are not changed.
     */
    private ClientMode RebindTagList(int iClientID){

        ArrayList<ClientType> _lstNewTypeItems = new ArrayList<ClientType>();

        HashMap<String, List<ClientDetails>> listDataClients = new HashMap<String, List<ClientDetails>>();

        ArrayList<Integer> lstClients = new ArrayList<Integer>();

        // Collects client IDs across all groups; a client listed under two types is added twice,
        // which does not change the IN lists below.
        for (ClientType ct : _listDataClientType) {

            List<ClientDetails> clientDetailsList = _listDataClients.get(String.valueOf(ct.iClientTypeID));

            for (ClientDetails cd : clientDetailsList) {
                if(iClientID!=cd.iClientID){
                    lstClients.add(cd.iClientID);
                }
            }
        }

        join( lstClients, ",");
        db = _context.openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);
        // Keeps only the types that still own at least one listed, non-deleted client of this
        // account, so a type emptied by the removal drops out.
        String selectQuery = "Select * from ClientType where ClientTypeID IN (Select ClientTypeID from Client where ifnull(IsDeleted,0) <> 1 and AccountID = "+ iUserID +" and ClientID in (" + join( lstClients, ",") + "))";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.getCount() > 0) {


            if (cursor != null  && cursor.moveToFirst()) {
                do{

                    int iClientTypeID= cursor.getInt(cursor.getColumnIndex("ClientTypeID"));
                    String strClientTypeName= cursor.getString(cursor.getColumnIndex("ClientTypeName"));
                    int iDefaultValue= cursor.getInt(cursor.getColumnIndex("DefaultValue"));

                    // New types come in cursor order, which sets the new group order.
                    _lstNewTypeItems.add(new ClientType(iClientTypeID, strClientTypeName, iDefaultValue));

                }while (cursor.moveToNext());
            }
        }

        // For each surviving type, loads its listed, non-deleted clients; each client's type must
        // match, so a client appears only under its stored type.
        for (ClientType ct : _lstNewTypeItems) {
            List<ClientDetails> lstclients = new ArrayList<ClientDetails>();
            db = _context.openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);

            String sql = "Select * from Client where ifnull(IsDeleted,0) <> 1 and AccountID = " + iUserID + " and ClientTypeID = " + ct.iClientTypeID + " and ClientID in (" + join( lstClients, ",") + ")";
            Cursor c = db.rawQuery(sql, null);

            if (c.getCount() > 0) {

                if (c != null  && c.moveToFirst()) {
                    do{
                        int iCurClientID= c.getInt(c.getColumnIndex("ClientID"));
                        int iClientTypeID= c.getInt(c.getColumnIndex("ClientTypeID"));
                        String strFirstName= c.getString(c.getColumnIndex("FirstName"));
                        String strLastName= c.getString(c.getColumnIndex("LastName"));
                        String strSex= c.getString(c.getColumnIndex("Sex"));
                        String strDesignation= c.getString(c.getColumnIndex("Designation"));
                        String strPhone1= c.getString(c.getColumnIndex("Phone1"));
                        String strPhoto= c.getString(c.getColumnIndex("Photo"));
                        String strLikes= c.getString(c.getColumnIndex("Likes"));
                        String strDislikes= c.getString(c.getColumnIndex("Dislikes"));
                        String strInterests= c.getString(c.getColumnIndex("Interests"));
                        String strEmail = c.getString(c.getColumnIndex("Email"));
                        int iAccountID= c.getInt(c.getColumnIndex("AccountID"));

                        lstclients.add(new ClientDetails(iCurClientID, iClientTypeID, strFirstName, strLastName, strPhoto, strSex,
                                strDesignation, strLikes, strDislikes
                                , strInterests, strEmail, strPhone1, iAccountID));

                    }while (c.moveToNext());
                }
            }
            // Every new type gets a list here, even an empty one, which meets the map-entry rule
            // that getChild relies on.
            listDataClients.put(String.valueOf(ct.iClientTypeID), lstclients);

        }

        // Pairs the new type list with its client map for the caller to bind.
        return new ClientMode(_lstNewTypeItems,listDataClients);

    }

}
