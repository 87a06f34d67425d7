// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> shownOn;
    private List<LatLng> points = new ArrayList<>();

    /** Made by GoogleMap; shownOn is that map's list. */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    public void setPoints(List<LatLng> p) { points = new ArrayList<>(p); }
    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public int getColor() { return options.getColor(); }
    public float getWidth() { return options.getWidth(); }
    public float getZIndex() { return options.getZIndex(); }

    public void remove() { shownOn.remove(this); }
}
