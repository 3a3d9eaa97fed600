/*
 * Shows ClientType entries as rows, each with the type name and, for three known names, an icon.
 * getView reuses or inflates a clienttypeitem row, sets the name, picks a typeface from the
 * FontType preference and hands the row's rlMenuItem group to applyFontRecursively. That method
 * walks the group's children and sets the typeface and a text size, taken from the FontSize
 * preference or derived from the screen diagonal. The context must be an Activity, because the
 * size logic casts it to one.
 */
package com.mivetor.appointmentmanager.Common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetor.appointmentmanager.Models.ClientType;
import com.mivetor.appointmentmanager.R;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflator;
    // Client types shown in the list
    private ArrayList<ClientType> arrClientType;

    // Constructor
    public CustomListAdapter(Context c,ArrayList<ClientType> arrClientType) {
        mContext = c;
        // Keeps a reference to the caller's list rather than a copy, so changes to it appear after
        // the adapter is notified.
        this.arrClientType=arrClientType;
        inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrClientType.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the ClientType, so callers must index arrClientType
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClientType rowItem = arrClientType.get(position);

        // Recycled rows come back with their old content, so each view set below must be set again
        // for every row, as the icon branch does.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.clienttypeitem, null);
        }

        // Looked up on every call rather than cached in a holder, so a recycled row still pays one
        // findViewById per child.
        TextView clientTypeName=(TextView)convertView.findViewById(R.id.txtClientType);
        clientTypeName.setText(rowItem.strClientTypeName);

        //Changing the Font Properties from the default phone settings
        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String strFontType = SPInApp.getString("FontType", "1");
        Typeface tyForm_Fonts;
        // FontType "2", "3" and "4" choose Times Roman, Arial and mono; "1" and any unknown value
        // choose Lucida.
        if (strFontType.equals("1")) {
            tyForm_Fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/lucida.ttf");
        }
        else  if (strFontType.equals("2")) {
            tyForm_Fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/timesroman.ttf");
        }
        else  if (strFontType.equals("3")) {
            tyForm_Fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/arial.ttf");
        }
        else  if (strFontType.equals("4")) {
            tyForm_Fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/mono.ttf");
        }
        else {
            tyForm_Fonts = Typeface.createFromAsset(mContext.getAssets(), "fonts/lucida.ttf");
        }

        // set fonts to all views
        applyFontRecursively((ViewGroup) convertView.findViewById(R.id.rlMenuItem), tyForm_Fonts);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgClientTypePhoto);

        // Only "Business", "Friends" and "Other" get an icon. Any other name clears a recycled
        // row's previous icon.
        if(rowItem.strClientTypeName.equals("Business")){
            imageView.setBackgroundResource(R.drawable.bussiness);
        }

        else if (rowItem.strClientTypeName.equals("Friends")){
            imageView.setBackgroundResource(R.drawable.friends);
        }

        else if (rowItem.strClientTypeName.equals("Other")){
            imageView.setBackgroundResource(R.drawable.other);
        }

        else {
            imageView.setBackgroundResource(0);
        }

        return convertView;
    }

    //Applying font recursively to every view inside parent view
    void applyFontRecursively(ViewGroup parent, Typeface tyForm_Fonts) {

        //Getting screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, 720 x 1280 pixels at 320 dpi gives 2.25 and 4.0 inches and a diagonal of
        // about 4.59, which falls in MDPI and a default size of 12.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        //Getting Resolution
        String resolution = "";

        // A diagonal over 14 inches matches no band, leaving resolution empty and the default size
        // at 14.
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

        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // A non-numeric FontSize value makes Integer.valueOf throw NumberFormatException; a stored
        // 1 falls back to the screen-based size.
        Integer iSelectedFont = Integer.valueOf(
                SPInApp.getString("FontSize", strFontSize));

        if (iSelectedFont == 1) {
            iSelectedFont = Integer.valueOf(strFontSize);
        }

        // Each nested ViewGroup call recomputes the screen size and rereads FontSize before
        // styling its own children.
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                applyFontRecursively((ViewGroup) childView, tyForm_Fonts);
            } else {
                if (childView != null) {
                    // Exact class match: Button and EditText extend TextView but need their own
                    // branches, and any other subclass keeps its typeface and size.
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
