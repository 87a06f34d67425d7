// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
