// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play services Maps (not
// a dependency here): names the image of a marker. The stand-in map draws markers as dots.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
