// Stand-in for Google Play services maps' SupportMapFragment (a map renderer, not served by any
// registry here): a support Fragment whose view is a plain, map-coloured frame (no tiles) and
// which hands its GoogleMap to the app.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE5E3DF);
        map.setMapView(view);
        return view;
    }

    /**
     * Never null here; the real getMap may return null before the map is ready.
     */
    public GoogleMap getMap() {
        return map;
    }
}
