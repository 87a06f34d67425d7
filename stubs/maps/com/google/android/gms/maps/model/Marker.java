// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> shownOn;
    private float zIndex;
    private Object tag;

    /** Made by GoogleMap; shownOn is that map's list. */
    public Marker(MarkerOptions options, List<Marker> shownOn) {
        this.options = options;
        this.shownOn = shownOn;
    }

    /**
     * Fixed at the options' position; the SDK's Marker can also be moved with setPosition.
     */
    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public BitmapDescriptor getIcon() { return options.getIcon(); }
    public float getAnchorU() { return options.getAnchorU(); }
    public float getAnchorV() { return options.getAnchorV(); }
    public float getRotation() { return options.getRotation(); }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float z) { zIndex = z; }
    public Object getTag() { return tag; }
    public void setTag(Object t) { tag = t; }

    public void remove() { shownOn.remove(this); }
}
