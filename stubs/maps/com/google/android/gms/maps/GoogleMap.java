// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.*;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnMarkerClickListener clickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom;

    GoogleMap() {}

    public void setOnMarkerClickListener(OnMarkerClickListener l) { clickListener = l; }

    public void moveCamera(CameraUpdate u) {
        target = u.target;
        if (u.zoom != null) zoom = u.zoom;
    }

    /**
     * Moves at once, unlike the SDK, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate u) { moveCamera(u); }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, markers);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(o, polylines);
        polylines.add(p);
        return p;
    }

    public List<Marker> getMarkers() { return List.copyOf(markers); }
    public List<Polyline> getPolylines() { return List.copyOf(polylines); }
    public LatLng getCameraTarget() { return target; }
    public float getCameraZoom() { return zoom; }

    /** A user's tap on the marker: asks the click listener, if any. */
    public boolean tapMarker(Marker m) { return clickListener != null && clickListener.onMarkerClick(m); }
}
