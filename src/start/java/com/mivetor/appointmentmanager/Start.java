/*
 * Walks the app screen by screen under Robolectric. It starts standin.WebService, names every
 * network "WIFI" and resolves the manifest's launcher activity. Then, for at most five screens, it
 * builds the activity from the current intent and waits for it to start another one. It prints the
 * screen's visible text, saves a PNG of it and uses the started intent as the next screen. The
 * loop ends early when a screen starts nothing, because getNextStartedActivity then returns null.
 */
package com.mivetor.appointmentmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here: Robolectric launches the launcher activity of the manifest, follows it to
 * each screen it opens, prints what each screen shows and writes a PNG of it to target/screens/.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        standin.WebService.start();
        // Robolectric's networks carry no type name; a device names its connected one "WIFI".
        for (NetworkInfo oInfo : RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            // mTypeName is a private field of NetworkInfo, so it can only be set by reflection.
            ReflectionHelpers.setField(oInfo, "mTypeName", "WIFI");
        }
        Intent oIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none.
        ResolveInfo oLauncher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(oIntent, 0).get(0);
        oIntent.setClassName(oLauncher.activityInfo.packageName, oLauncher.activityInfo.name);
        // Five is a cap, so a chain of screens that keeps starting activities still ends.
        for (int iScreen = 1; oIntent != null && iScreen <= 5; iScreen++) {
            // setup drives create, start, resume and visible, so the views are laid out and have a
            // size for the drawing below.
            Activity oActivity = Robolectric.buildActivity(
                    Class.forName(oIntent.getComponent().getClassName()).asSubclass(Activity.class), oIntent).setup().get();
            // the splash screen waits two seconds on a real timer
            for (int i = 0; i < 30 && shadowOf(oActivity).peekNextStartedActivity() == null; i++) {
                // Each pass sleeps 100 ms of wall time and then advances the main looper by 100
                // ms, so both real timers and posted tasks move; 30 passes allow about three
                // seconds before the screen is captured as it is.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            View oRoot = oActivity.getWindow().getDecorView();
            StringBuilder oText = new StringBuilder();
            collectText(oRoot, oText);
            System.out.println("Screen " + iScreen + ": " + oActivity.getClass().getSimpleName() + oText);
            // ARGB_8888 at the decor view's size; in NATIVE graphics mode, draw produces real
            // pixels.
            Bitmap oBitmap = Bitmap.createBitmap(oRoot.getWidth(), oRoot.getHeight(), Bitmap.Config.ARGB_8888);
            oRoot.draw(new Canvas(oBitmap));
            File oFile = new File("target/screens/" + iScreen + "-" + oActivity.getClass().getSimpleName() + ".png");
            // Creates target/screens on first use; an existing folder is fine, so the result is
            // not checked.
            oFile.getParentFile().mkdirs();
            try (FileOutputStream oOut = new FileOutputStream(oFile)) {
                oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOut);
            }
            System.out.println("  picture: " + oFile);
            // Taking the intent also removes it, so the next pass sees only what the new screen
            // starts.
            oIntent = shadowOf(oActivity).getNextStartedActivity();
        }
    }

    /**
     * Depth-first over the view tree. A view that is not VISIBLE is skipped with all its children,
     * and each TextView with text adds a line such as "[Log in]"; Buttons and EditTexts count
     * because they extend TextView.
     */
    private static void collectText(View oView, StringBuilder oText) {
        if (oView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (oView instanceof TextView && ((TextView) oView).getText().length() > 0) {
            oText.append("\n  [").append(((TextView) oView).getText()).append("]");
        }
        if (oView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++) {
                collectText(((ViewGroup) oView).getChildAt(i), oText);
            }
        }
    }
}
