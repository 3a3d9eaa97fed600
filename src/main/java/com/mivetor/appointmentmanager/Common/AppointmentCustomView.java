/*
 * Turns a list of ClientAppt items into rows that each show the appointment's date and time, the
 * client's name and a priority icon. For every row, getView looks up the client's first and last
 * name in the Client table of the AppointmentManager SQLite database, filtered by the account ID
 * read at construction, then styles the text through SetFontwithSize. That helper and
 * applyFontRecursively take a typeface from the FontType preference and a size from FontSize,
 * falling back to a size derived from the screen diagonal. Both cast the context to Activity, so
 * the adapter needs an Activity context.
 */
package com.mivetor.appointmentmanager.Common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Models.ClientAppt;
import com.mivetor.appointmentmanager.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class AppointmentCustomView extends ArrayAdapter<ClientAppt> {

    /**
     * Static and reassigned on every getView call, so all instances share whichever handle was
     * opened last.
     */
    public static SQLiteDatabase db;
    protected static final int MODE_PRIVATE = 0x0000;
    /**
     * Read once in the constructor; every later query uses this value even if LocalUserID changes
     * afterwards, and uses 0 when it was never stored.
     */
    int iUserID=0;
    Context context;
    SharedPreferences SPInApp;

    public AppointmentCustomView(Context context, int layoutResourceId, List<ClientAppt> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        SPInApp = PreferenceManager.getDefaultSharedPreferences(this.context);
        iUserID = SPInApp.getInt("LocalUserID", 0);
    }


    /**
     * Caches the two child views of a row so that getView skips findViewById when a convertView is
     * reused.
     */
    private class ViewHolder {
        TextView  txtApptText;
        ImageView imgPriority;
    }

    /**
     * FontType "2", "3" and "4" choose Times Roman, Arial and mono; "1" or any other value chooses
     * Lucida. FontSize is stored as a string and parsed, so a non-numeric value makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void SetFontwithSize(TextView tView){
        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(context);
        String strFontType = SPInApp.getString("FontType", "1");

        Typeface tyForm_Fonts;
        if (strFontType.equals("1")) {
            tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/lucida.ttf");
        }
        else  if (strFontType.equals("2")) {
            tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/timesroman.ttf");
        }
        else  if (strFontType.equals("3")) {
            tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        }
        else  if (strFontType.equals("4")) {
            tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/mono.ttf");
        }
        else {
            tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/lucida.ttf");
        }

        //Getting screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // xdpi is a float, so the division is not truncated; for example 1080 x 1920 pixels at 420
        // dpi gives about 2.57 and 4.57 inches and a diagonal of about 5.24.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        //Getting Resolution
        String resolution = "";

        // A diagonal above 14 inches matches no band and leaves resolution empty, so the default
        // size stays at 14.
        if (screenInches <= 4) {
            resolution = "LDPI";
        }
        else if (screenInches > 4 && screenInches <= 5){
            resolution = "MDPI";
        }
        else if (screenInches > 5 && screenInches <= 7) {
            resolution = "HDPI";
        }
        else if (screenInches > 7 && screenInches <= 9) {
            resolution = "XHDPI";
        }
        else if (screenInches > 9 && screenInches <= 14) {
            resolution = "XXHDPI";
        }

        // The == checks below work because resolution only ever holds one of these same literals,
        // which Java interns; the 5.24-inch example lands in HDPI and gets 14.
        String strFontSize = "14";

        //For Phones
        if (resolution == "LDPI" || resolution == "MDPI"){
            strFontSize = "12";
        }
        else if (resolution == "HDPI"){
            strFontSize = "14";
        }
        else if (resolution == "XHDPI") {
            strFontSize = "20";
        }
        else if (resolution == "XXHDPI") {
            strFontSize = "22";
        }

        // The screen-based size applies only when FontSize is unset; a stored 1 also maps back to
        // it, while any other stored number is used as it is.
        Integer iSelectedFont = Integer.valueOf(
                SPInApp.getString("FontSize", strFontSize));

        if (iSelectedFont == 1) {
            iSelectedFont = Integer.valueOf(strFontSize);
        }

        tView.setTypeface(tyForm_Fonts);
        // setTextSize(float) takes scaled pixels, which matches the COMPLEX_UNIT_SP used in
        // applyFontRecursively.
        tView.setTextSize(iSelectedFont);

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        ClientAppt rowItem = getItem(position);
        String SQL;
        // A null item returns the passed view unchanged, which is null when no row is being
        // recycled.
        if (rowItem != null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when none is being recycled; a recycled row already
            // carries its holder in its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.appointmentfirstitem, null);
                holder = new ViewHolder();
                holder.imgPriority = (ImageView) view.findViewById(R.id.imgPriority);
                holder.txtApptText = (TextView) view.findViewById(R.id.txtApptText);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            db = context.openOrCreateDatabase("AppointmentManager", MODE_PRIVATE, null);

            String strClientName = "";
            String strDateTime = "";

            // iUserID is an int concatenated into the query; ifnull makes a NULL IsDeleted count
            // as 0, so only rows flagged 1 are skipped.
            SQL = "Select * from Client where ifnull(IsDeleted,0) <> 1 and  AccountID = " + iUserID + " and ClientID = " + rowItem.iClientID;
            Cursor c = db.rawQuery(SQL, null);
            if( c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // If several rows match, the loop keeps the last one's name; with no match the
                    // name stays empty and the row shows only the date.
                    do {
                        strClientName = c.getString(c.getColumnIndex("FirstName")) + " " +  c.getString(c.getColumnIndex("LastName"));
                    } while (c.moveToNext());
                }
            }
            c.close();

            // HH is the 24-hour hour and "a" appends the AM/PM marker, so a 14:30 appointment
            // shows its time as "14:30 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm a", Locale.getDefault());
            strDateTime = sdf.format(rowItem.dApptDate);


            // trim removes the separating space when a name part is empty, so an empty first name
            // with a last name of "Smith" shows just "Smith".
            holder.txtApptText.setText(strDateTime + " - " + strClientName.trim());

            //Changing Font Properties from default setting of the Phone
            SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(this.context);
            String strFontType = SPInApp.getString("FontType", "1");
            Typeface tyForm_Fonts;
            if (strFontType.equals("1")) {
                tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/lucida.ttf");
            }
            else  if (strFontType.equals("2")) {
                tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/timesroman.ttf");
            }
            else  if (strFontType.equals("3")) {
                tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
            }
            else  if (strFontType.equals("4")) {
                tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/mono.ttf");
            }
            else {
                tyForm_Fonts = Typeface.createFromAsset(context.getAssets(), "fonts/lucida.ttf");
            }


            SetFontwithSize(holder.txtApptText);

            // Only High, Low and Medium set an icon, and the comparison is case-sensitive.
            if(rowItem.strPriority.equals("High")){
                holder.imgPriority.setBackgroundResource(R.drawable.high);
            }

            else if (rowItem.strPriority.equals("Low")){
                holder.imgPriority.setBackgroundResource(R.drawable.low);
            }

            else if (rowItem.strPriority.equals("Medium")){
                holder.imgPriority.setBackgroundResource(R.drawable.medium);
            }
        }


        return view;
    }


    //Applying font recursively to every view inside parent view
    void applyFontRecursively(ViewGroup parent, Typeface tyForm_Fonts) {

        //Getting screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Same diagonal and size bands as SetFontwithSize, recomputed on every call, including the
        // call for each nested ViewGroup.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        //Getting Resolution
        String resolution = "";

        if (screenInches <= 4) {
            resolution = "LDPI";
        }
        else if (screenInches > 4 && screenInches <= 5){
            resolution = "MDPI";
        }
        else if (screenInches > 5 && screenInches <= 7) {
            resolution = "HDPI";
        }
        else if (screenInches > 7 && screenInches <= 9) {
            resolution = "XHDPI";
        }
        else if (screenInches > 9 && screenInches <= 14) {
            resolution = "XXHDPI";
        }

        String strFontSize = "14";

        //For Phones
        if (resolution == "LDPI" || resolution == "MDPI"){
            strFontSize = "12";
        }
        else if (resolution == "HDPI"){
            strFontSize = "14";
        }
        else if (resolution == "XHDPI") {
            strFontSize = "20";
        }
        else if (resolution == "XXHDPI") {
            strFontSize = "22";
        }

        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(this.context);
        Integer iSelectedFont = Integer.valueOf(
                SPInApp.getString("FontSize", strFontSize));

        if (iSelectedFont == 1) {
            iSelectedFont = Integer.valueOf(strFontSize);
        }

        // Nested ViewGroups are handled by a recursive call with the same typeface; only leaf
        // views are styled here.
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                applyFontRecursively((ViewGroup) childView, tyForm_Fonts);
            } else {
                if (childView != null) {
                    // getClass() == matches exact classes, so Button and EditText need their own
                    // branches even though they extend TextView, and any other subclass keeps its
                    // font.
                    if (childView.getClass() == TextView.class) {
                        ((TextView) childView).setTypeface(tyForm_Fonts);
                        ((TextView) childView)
                                .setTextSize(TypedValue.COMPLEX_UNIT_SP, iSelectedFont);
                    } else if (childView.getClass() == Button.class) {
                        ((Button) childView).setTypeface(tyForm_Fonts);
                        ((Button) childView)
                                .setTextSize(TypedValue.COMPLEX_UNIT_SP, iSelectedFont);
                    } else if(childView.getClass() == EditText.class)
                    {
                        ((EditText)childView ).setTypeface(tyForm_Fonts);
                        ((EditText)childView )
                                .setTextSize(TypedValue.COMPLEX_UNIT_SP, iSelectedFont);
                    }
                }
            }
        }
    }

}
