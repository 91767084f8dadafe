// Stand-in for Google Play services maps' CameraUpdate (a map renderer, not served by any registry
// here): the point the camera is to centre on.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
