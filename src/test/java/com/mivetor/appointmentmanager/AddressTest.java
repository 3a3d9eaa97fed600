/*
 * Robolectric tests of the client screen's Address tab. standin.Geocoder starts before each test.
 * newClient logs in, opens the first client type and taps Add. The helpers read the four address
 * fields as one "street|city|state|country" string and reach the map fragment's markers through
 * reflection. One test fills the address by a map tap, a search, an autocomplete pick and the
 * current location; the other saves addresses with and without coordinates, then views and edits
 * the first one.
 */
package com.mivetor.appointmentmanager;

import static com.mivetor.appointmentmanager.TestSupport.click;
import static com.mivetor.appointmentmanager.TestSupport.login;
import static com.mivetor.appointmentmanager.TestSupport.next;
import static com.mivetor.appointmentmanager.TestSupport.query;
import static com.mivetor.appointmentmanager.TestSupport.type;
import static com.mivetor.appointmentmanager.TestSupport.waitForToast;
import static com.mivetor.appointmentmanager.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.mivetor.appointmentmanager.Main.MainActivity;
import com.mivetor.appointmentmanager.Main.clientlist;
import com.mivetor.appointmentmanager.Main.newclientactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The Address tab of the client screen, its lookups through the geocoder stand-in, and the address saved, viewed and edited. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AddressTest {

    @Before
    public void geocoder() {
        // Runs before each test, so every test starts with the geocoder answering lookups.
        standin.Geocoder.start();
    }

    /** A new user opens the Business clients and taps Add. */
    private static newclientactivity newClient() {
        MainActivity oMain = login();
        ((ListView) oMain.findViewById(R.id.lstClientTypes)).performItemClick(null, 0, 0);
        clientlist oList = next(oMain, clientlist.class);
        click(oList, R.id.btnAddClient);
        return next(oList, newclientactivity.class);
    }

    private static String address(Activity activity) {
        StringBuilder s = new StringBuilder();
        // Joins the four fields with '|' in a fixed order; an empty field still gets its
        // separator, as in "1 Nowhere Road|Atlantis||".
        for (int id : new int[]{R.id.txtAddress, R.id.txtcity, R.id.txtstate, R.id.txtcountry}) {
            s.append(s.length() > 0 ? "|" : "").append(((TextView) activity.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static View map(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    private static List<Marker> markers(Activity activity) {
        // Reads the fragment's private map field and then that map's markers list, so it depends
        // on both field names.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getFragmentManager().findFragmentById(R.id.map), "map"), "markers");
    }

    private static void assertMarker(Activity activity, double lat, double lng) {
        // Exactly one marker must exist, and its position is compared within 1e-6 degrees.
        assertEquals(1, markers(activity).size());
        assertEquals(lat, markers(activity).get(0).getPosition().latitude, 1e-6);
        assertEquals(lng, markers(activity).get(0).getPosition().longitude, 1e-6);
    }

    @Test
    public void mapTapSearchSuggestionAndCurrentLocationFillTheAddress() {
        newclientactivity oClient = newClient();
        click(oClient, R.id.btnSelectFromMap);
        shadowOf(Looper.getMainLooper()).idle();
        View vMap = map(oClient);
        // the map opens on (0, 0) at zoom 2: tap where Berlin lies
        double dDegreesPerPixel = 360 / (256 * 4 * vMap.getResources().getDisplayMetrics().density);
        // Offsets from the centre use that one scale for both axes: at density 1, 13.4 degrees
        // east is about 38 px to the right and 52.519 degrees north about 149 px up.
        float x = (float) (vMap.getWidth() / 2.0 + 13.4 / dDegreesPerPixel), y = (float) (vMap.getHeight() / 2.0 - 52.519 / dDegreesPerPixel);
        long lNow = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        vMap.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, x, y, 0));
        vMap.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitUntil(() -> address(oClient).equals("8 Uferweg|Berlin|Berlin|Germany"));
        assertMarker(oClient, 52.519, 13.4);

        type(oClient, R.id.autocomplete_places, "Harbourside Dental");
        click(oClient, R.id.btnSearch);
        waitUntil(() -> address(oClient).equals("14 Wharf Lane|Sydney|New South Wales|Australia"));
        assertMarker(oClient, -33.8694, 151.2019);
        assertEquals("14 Wharf Lane, Sydney New South Wales 2000, Australia", markers(oClient).get(0).getTitle());

        // A name the geocoder has no result for gives the toast instead of changing the fields.
        type(oClient, R.id.autocomplete_places, "Atlantis Harbour");
        click(oClient, R.id.btnSearch);
        waitForToast("No Location found");

        AutoCompleteTextView txtPlace = oClient.findViewById(R.id.autocomplete_places);
        txtPlace.setText("maple leaf");
        // Setting the text starts filtering; the wait lasts until the adapter has suggestions.
        waitUntil(() -> txtPlace.getAdapter().getCount() > 0);
        ListAdapter oSuggestions = txtPlace.getAdapter();
        // Puts the first suggestion's text into the box, as picking it would, before calling the
        // click listener for position 0.
        txtPlace.setText(oSuggestions.getItem(0).toString());
        txtPlace.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitUntil(() -> address(oClient).equals("200 King Street West|Toronto|Ontario|Canada"));
        assertMarker(oClient, 43.6475, -79.386);

        LocationManager oLocations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a last known fix for the screen to read once
        // permission is granted.
        shadowOf(oLocations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location oHere = new Location(LocationManager.NETWORK_PROVIDER);
        oHere.setLatitude(-36.85);
        oHere.setLongitude(174.77);
        shadowOf(oLocations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, oHere);
        // the first tap asks for the location; "Allow" reads it
        oClient.findViewById(R.id.imgCurrentLocation).performClick();
        // The first tap only requests ACCESS_FINE_LOCATION; the grant is then delivered by calling
        // onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest oAsked = shadowOf(oClient).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, oAsked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        oClient.onRequestPermissionsResult(oAsked.requestCode, oAsked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> address(oClient).equals("61 Quay Street|Auckland|Auckland|New Zealand"));
        assertMarker(oClient, -36.843, 174.768);
        // leaving the screen stops the location updates
        new Instrumentation().callActivityOnDestroy(oClient);
        // No location listener may stay registered once the activity is destroyed.
        assertTrue(shadowOf(oLocations).getLocationUpdateListeners().isEmpty());
    }

    /** Opens the client screen from the list's action menu item of the first client. */
    private static newclientactivity open(clientlist oList, String strAction) {
        ExpandableListView lstClients = oList.findViewById(R.id.lstOptions);
        // getChildView builds the first client's row of group 0 outside the list, so its action
        // button can be clicked without scrolling.
        View vRow = lstClients.getExpandableListAdapter().getChildView(0, 0, true, null, lstClients);
        vRow.findViewById(R.id.btnAction).performClick();
        // The action is chosen by the menu item's title, "View" or "Edit"; the item id is 0.
        oList.onContextItemSelected(new RoboMenuItem(0).setTitle(strAction));
        return next(oList, newclientactivity.class);
    }

    @Test
    public void addressIsSavedWithCoordinatesShownAndEdited() {
        newclientactivity oClient = newClient();
        TestSupport.pick(oClient.findViewById(R.id.spinnerClientType), 1);
        type(oClient, R.id.txtFirstName, "Ann");
        type(oClient, R.id.txtAddress, "14 Wharf Lane");
        type(oClient, R.id.txtcity, "Sydney");
        type(oClient, R.id.txtstate, "New South Wales");
        type(oClient, R.id.txtcountry, "Australia");
        click(oClient, R.id.imgSave);
        waitUntil(() -> shadowOf(oClient).peekNextStartedActivity() != null);
        // ifnull shows '-' for a missing coordinate, so a row without any ends in "|-|-".
        String strRow = "Select Street||'|'||City||'|'||State||'|'||Country||'|'||ifnull(Latitude, '-')||'|'||ifnull(Longitude, '-') "
                + "from AddressList where ClientID = (Select ClientID from Client where FirstName = ?)";
        // The Sydney address got the geocoder's coordinates when it was saved.
        assertEquals("14 Wharf Lane|Sydney|New South Wales|Australia|-33.8694|151.2019", query(strRow, "Ann"));

        // an address the geocoder does not know is saved without coordinates
        clientlist oList = next(oClient, clientlist.class);
        click(oList, R.id.btnAddClient);
        newclientactivity oOther = next(oList, newclientactivity.class);
        TestSupport.pick(oOther.findViewById(R.id.spinnerClientType), 1);
        type(oOther, R.id.txtFirstName, "Bo");
        type(oOther, R.id.txtAddress, "1 Nowhere Road");
        type(oOther, R.id.txtcity, "Atlantis");
        click(oOther, R.id.imgSave);
        waitUntil(() -> shadowOf(oOther).peekNextStartedActivity() != null);
        // State and country were left empty, and the geocoder had no match, so both coordinates
        // are '-'.
        assertEquals("1 Nowhere Road|Atlantis|||-|-", query(strRow, "Bo"));

        oList = next(oOther, clientlist.class);
        newclientactivity oView = open(oList, "View");
        // View mode shows the map block with the saved marker and makes the fields read-only.
        assertEquals(View.VISIBLE, oView.findViewById(R.id.liMapView).getVisibility());
        waitUntil(() -> !markers(oView).isEmpty());
        assertMarker(oView, -33.8694, 151.2019);
        assertEquals("14 Wharf Lane|Sydney|New South Wales|Australia", address(oView));
        assertFalse(oView.findViewById(R.id.txtAddress).isFocusable());

        newclientactivity oEdit = open(oList, "Edit");
        waitUntil(() -> !markers(oEdit).isEmpty());
        assertEquals("14 Wharf Lane|Sydney|New South Wales|Australia", address(oEdit));
        click(oEdit, R.id.btnDoneMap);
        type(oEdit, R.id.autocomplete_places, "Bondi Surf");
        click(oEdit, R.id.btnSearch);
        // A search overwrites all four fields; only the street is then changed by hand.
        waitUntil(() -> address(oEdit).equals("88 Campbell Parade|Bondi Beach|New South Wales|Australia"));
        type(oEdit, R.id.txtAddress, "90 Campbell Parade");
        click(oEdit, R.id.imgSave);
        waitUntil(() -> shadowOf(oEdit).peekNextStartedActivity() != null);
        // Ann's row now holds the typed street together with the city, state, country and
        // coordinates the search filled in.
        assertEquals("90 Campbell Parade|Bondi Beach|New South Wales|Australia|-33.8915|151.2767", query(strRow, "Ann"));
    }
}
