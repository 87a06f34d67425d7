// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps.model;

/**
 * Builds marker settings by chaining and returns them through getters; position(null) is kept
 * here, while Google's class throws.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private float anchorU = 0.5f, anchorV = 1f, rotation;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
    public MarkerOptions rotation(float r) { rotation = r; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getRotation() { return rotation; }
}
