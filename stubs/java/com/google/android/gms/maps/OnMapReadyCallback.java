// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of Google Play services Maps (not a
// dependency here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
