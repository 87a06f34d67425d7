// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLng(LatLng t) { return new CameraUpdate(t, null); }
    public static CameraUpdate newLatLngZoom(LatLng t, float zoom) { return new CameraUpdate(t, zoom); }
    /**
     * Ignores padding and zoom, unlike the SDK, which fits the bounds.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int paddingPx) { return new CameraUpdate(b.getCenter(), null); }
}
