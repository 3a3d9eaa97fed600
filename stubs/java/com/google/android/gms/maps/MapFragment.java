// Stand-in for com.google.android.gms.maps.MapFragment of Google Play services Maps (not a
// dependency here: the real map needs Google Play services on the device). A platform fragment
// that shows the stand-in GoogleMap's plain view and hands that map to getMapAsync at once.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map.newView(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
