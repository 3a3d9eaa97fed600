/*
 * Declares the map screen's calls: getting a default location, geocoding an address string to a
 * ClientAddress and a LatLng back to one, checking network and location permissions, drawing a
 * marker per client-appointment address, loading buffered locations, formatting place details as
 * styled text, and converting degrees and radians for a distance between two latitude and
 * longitude pairs.
 */
package com.mivetor.appointmentmanager.Interfaces;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spanned;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.mivetor.appointmentmanager.Models.ClientAddress;
import com.mivetor.appointmentmanager.Models.ClientApptAddrMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public interface IClientMapView {

    void GetDefaultLocation();

    /**
     * Declared to throw JSONException and UnsupportedEncodingException, so callers must handle a
     * bad response or an unencodable address.
     */
    ClientAddress getLocationFromString(String address) throws JSONException, UnsupportedEncodingException;

    /**
     * Can also throw ClientProtocolException and IOException, so a failed HTTP lookup reaches the
     * caller.
     */
    ClientAddress getStringFromLocation(LatLng objLatLong) throws ClientProtocolException, IOException, JSONException ;

    boolean haveNetworkConnection();

    void applyFontRecursively(ViewGroup viewGroup, Typeface typeface);
    void CheckLocationAccess();

    void CheckPermission(String strPermission);
    boolean checkIfAlreadyhavePermission(String strPermission);
    void requestForSpecificPermission(String strPermission);
    void drawMarker(ClientApptAddrMode oClientAppAddr);
    void GetBufferLocations();
    Spanned formatPlaceDetails(Resources res, CharSequence name, String address,
                               CharSequence phoneNumber, CharSequence website,Uri iconUri);
    double deg2rad(double deg);
    double rad2deg(double rad);
    /**
     * The unit is a single char that selects the unit of the result.
     */
    double distance(double lat1, double lon1, double lat2, double lon2, char unit);
}
