// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromBitmap(Bitmap b) { return new BitmapDescriptor(b); }
}
