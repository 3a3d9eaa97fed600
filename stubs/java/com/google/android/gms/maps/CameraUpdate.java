// Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services Maps (not a
// dependency here): a new camera target and/or zoom (null / NaN: keep the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
