/*
 * Counts app launches in a private preferences file and, once both a launch count and a number of
 * days since the first recorded launch are reached, shows a three-button dialog asking the user to
 * rate the app. app_launched updates the counters through one editor and passes that same editor
 * to showRateDialog. The dialog's buttons later use it to write a dontshowagain flag, and once
 * that flag is true app_launched returns before touching any counter.
 */
package com.mivetor.appointmentmanager.Common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.mivetor.appointmentmanager.R;

public class AppRater {
    private final static String APP_TITLE = "Appointment Manager";
    private final static String APP_PNAME = "com.mivetor.appointmentmanager";
    /**
     * Both thresholds must be met: with these values a third launch within the first three days
     * shows nothing, while a fourth launch on day four does.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Returning before the increment means launch_count stops growing once "Rate" or "No,
        // thanks" has been chosen.
        if (prefs.getBoolean("dontshowagain", false))
            return;

        SharedPreferences.Editor editor = prefs.edit();
        Long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means no first-launch time has been stored yet, so only the first counted call
        // records the current time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        // Wait for at least the number of launches and the number of days
        // used until prompting
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which fits in an int before it is added
            // to the long timestamp.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 *
                    1000)) {
                showRateDialog(mContext, editor);
            }

        }
        // Dialog.show does not block, so this commit saves the new count right away, and a later
        // button click commits the same editor again.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor
            editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText("If you enjoy using " + APP_TITLE + ", please take a moment to rate it. Thanks " +
                "for your support!");
        tv.setWidth(300);
        tv.setHeight(460);
        tv.setTextSize(18);
        tv.setPadding(20, 20, 20, 20);
        ll.addView(tv);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // One LayoutParams object is shared by all three buttons, so a change to it affects each
        // of them; the margins are in pixels.
        params.setMargins(3, 6, 3, 0);

        BootstrapButton b = new BootstrapButton(mContext);
        b.setText("Rate " + APP_TITLE);
        b.setLayoutParams(params);
        b.setBackgroundColor(mContext.getResources().getColor(R.color.bootstrap_brand_primary));
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                        APP_PNAME)));
                // With a null editor the choice is not stored, so app_launched keeps showing the
                // dialog on later launches.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b);

        BootstrapButton b1 = new BootstrapButton(mContext);
        b1.setText("Remind me later");
        b1.setLayoutParams(params);
        b1.setBackgroundColor(mContext.getResources().getColor(R.color.bootstrap_brand_primary));
        // Only dismisses and leaves dontshowagain unset, so every later launch past both
        // thresholds shows the dialog again.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        BootstrapButton b2 = new BootstrapButton(mContext);
        b2.setBackgroundColor(mContext.getResources().getColor(R.color.bootstrap_brand_primary));
        b2.setText("No, thanks");
        b2.setLayoutParams(params);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        dialog.setContentView(ll);
        dialog.show();
    }


}
