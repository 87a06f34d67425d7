// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    private int color = 0xff000000;
    private float width = 10f, zIndex;
    private boolean geodesic;

    public PolylineOptions color(int c) { color = c; return this; }
    public PolylineOptions width(float w) { width = w; return this; }
    /**
     * Only stored; nothing here draws lines, unlike the SDK's geodesic segments.
     */
    public PolylineOptions geodesic(boolean g) { geodesic = g; return this; }
    public PolylineOptions zIndex(float z) { zIndex = z; return this; }

    public int getColor() { return color; }
    public float getWidth() { return width; }
    public boolean isGeodesic() { return geodesic; }
    public float getZIndex() { return zIndex; }
}
