/*
 * Adapter for a MaterialSpinner over a list of strings. It works out its typeface and text size
 * only once, in the constructor, from the FontType and FontSize preferences and the screen
 * diagonal. Both the closed view and the drop-down rows are new centered TextViews built on each
 * call with that stored style and 20-pixel padding, and any recycled view is ignored. Preference
 * changes therefore reach only adapters created afterwards.
 */
package com.mivetor.appointmentmanager.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinnerAdapter;

import java.util.ArrayList;

public class MyCustomAdapterNew extends MaterialSpinnerAdapter<String> {
    private Context _context;
    private ArrayList<String> _objects;
    private Typeface _tTypeface;
    private Integer _iFontSize;

    /**
     * super receives the same list that getCount and getItem below read from _objects.
     */
    public MyCustomAdapterNew(Context context, ArrayList<String> objects) {
        super(context, objects);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String strFontType = sharedPref.getString("FontType", "1");
        String strFontName = "fonts/lucida.ttf";

        // Any FontType other than "1" to "4" keeps lucida.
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
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // For example, 1080x2160 at 400 dpi gives 2.7 and 5.4 inches, and sqrt(7.29 + 29.16) ≈
        // 6.04 falls in HDPI, giving a default of 14.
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

        // This starts at 14, which diagonals above 14 inches keep.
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

        Context ctx = context.getApplicationContext();
        SharedPreferences SPInApp = PreferenceManager.getDefaultSharedPreferences(ctx);

        // A non-numeric FontSize throws NumberFormatException during construction, and a stored 1
        // means the screen default.
        Integer intFontSize = Integer.valueOf(SPInApp.getString("FontSize", strDefaultFont));

        if (intFontSize == 1)
            intFontSize = Integer.valueOf(strDefaultFont);

        _tTypeface = Typeface.createFromAsset(context.getAssets(), strFontName);
        _iFontSize = intFontSize;
        _context = context;
        _objects = objects;
    }

    @Override
    public int getCount() {
        return _objects.size();
    }

    @Override
    public String getItem(int position) {
        return _objects.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never used.
        TextView tvMySpinner = new TextView(_context);
        tvMySpinner.setText(_objects.get(position).toString());
        tvMySpinner.setTypeface(_tTypeface);
        tvMySpinner.setGravity(Gravity.CENTER);
        tvMySpinner.setPadding(20, 20, 20, 20);
        tvMySpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, _iFontSize);

        return tvMySpinner;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        // Styled the same way as getView, so the open list matches the closed spinner.
        TextView tvMySpinner = new TextView(_context);
        tvMySpinner.setText(_objects.get(position).toString());
        tvMySpinner.setGravity(Gravity.CENTER);
        tvMySpinner.setTypeface(_tTypeface);
        tvMySpinner.setPadding(20, 20, 20, 20);
        tvMySpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, _iFontSize);
        return tvMySpinner;
    }
}
