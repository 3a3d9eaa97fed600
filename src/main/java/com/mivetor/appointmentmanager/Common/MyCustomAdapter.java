/*
 * Spinner adapter over a list of strings that inflates a custom item layout and styles its single
 * label with a typeface and an sp size taken from preferences. getView and getDropDownView both
 * fill the same layout; the drop-down version also adds 20-pixel padding on every side. Both reuse
 * a recycled view when one is given and work out the typeface and size again on every call, so
 * preference changes appear on the next redraw. Screen size is read through the window service, so
 * any Context works here.
 */
package com.mivetor.appointmentmanager.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivetor.appointmentmanager.R;

import java.util.ArrayList;

public class MyCustomAdapter extends ArrayAdapter<String> {
    private Context _context;
    /**
     * The same list is handed to ArrayAdapter, and labels are read from it by position.
     */
    private ArrayList<String> _objects;

    public MyCustomAdapter(Context context, int resourceID, ArrayList<String> objects) {
        super(context, resourceID, objects);
        _context = context;
        _objects = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomDropDownView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }

    /**
     * FontType "1" to "4" picks the lucida, times roman, arial or mono asset, and any other value
     * falls back to lucida. The size is the FontSize preference or a default based on the screen
     * diagonal.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View mySpinner;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout root's layout_ attributes are not applied.
            mySpinner = inflater.inflate(R.layout.customspinneritem, null);
        } else {
            mySpinner = convertView;
        }
        TextView label = (TextView) mySpinner.findViewById(R.id.spinnerTitle);
        // position must be within _objects or get throws IndexOutOfBoundsException.
        label.setText(_objects.get(position));
        String strFontName = "fonts/lucida.ttf";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);

        String strFontType = sharedPref.getString("FontType", "1");
        if (strFontType.equals("1"))
            strFontName = "fonts/lucida.ttf";
        else if (strFontType.equals("2"))
            strFontName = "fonts/timesroman.ttf";
        else if (strFontType.equals("3"))
            strFontName = "fonts/arial.ttf";
        else if (strFontType.equals("4"))
            strFontName = "fonts/mono.ttf";

        Typeface tType = Typeface.createFromAsset(_context.getAssets(), strFontName);
        // Estimate the screen size first.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // Gives the diagonal in inches. For example, 1200x1920 at 240 dpi gives 5 and 8 inches,
        // and sqrt(25 + 64) ≈ 9.43 falls in XXHDPI, giving a default of 22.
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

        // As in the list adapter, this starts at 14, which diagonals above 14 inches keep.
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

        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(this._context);
        // A non-numeric FontSize throws NumberFormatException, and a stored 1 means the screen
        // default.
        Integer intFontSize = Integer.valueOf(SPInApp.getString("FontSize", strDefaultFont));


        if (intFontSize == 1)
            intFontSize = Integer.valueOf(strDefaultFont);

        label.setTypeface(tType);
        // Using sp makes the label also follow the system font-scale setting.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, intFontSize);
        return mySpinner;
    }

    /**
     * Builds the same label as getCustomView, with padding added for the open list.
     */
    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        View mySpinner;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mySpinner = inflater.inflate(R.layout.customspinneritem, null);
        } else {
            mySpinner = convertView;
        }
        TextView label = (TextView) mySpinner.findViewById(R.id.spinnerTitle);
        // Padding is given in raw pixels, so its physical size shrinks as screen density rises.
        label.setPadding(20, 20, 20, 20);
        label.setText(_objects.get(position));


        String strFontName = "fonts/lucida.ttf";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
        String strFontType = sharedPref.getString("FontType", "1");

        if (strFontType.equals("1"))
            strFontName = "fonts/lucida.ttf";
        else if (strFontType.equals("2"))
            strFontName = "fonts/timesroman.ttf";
        else if (strFontType.equals("3"))
            strFontName = "fonts/arial.ttf";
        else if (strFontType.equals("4"))
            strFontName = "fonts/mono.ttf";

        // Estimate the screen size first.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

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

        // The application context reads the same default preferences file as the context used in
        // getCustomView.
        Context ctx = _context.getApplicationContext();
        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(ctx);

        Integer intFontSize = Integer.valueOf(SPInApp.getString("FontSize", strDefaultFont));

        if (intFontSize == 1)
            intFontSize = Integer.valueOf(strDefaultFont);

        Typeface tType = Typeface.createFromAsset(_context.getAssets(), strFontName);

        label.setTypeface(tType);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, intFontSize);
        return mySpinner;
    }

}
