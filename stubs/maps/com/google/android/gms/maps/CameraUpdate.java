// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom; // null keeps the current zoom

    CameraUpdate(LatLng target, Float zoom) { this.target = target; this.zoom = zoom; }
}
