// Stand-in for Google's map renderer under Robolectric; not the real library.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // An empty layout: nothing is drawn, unlike the SDK's map view.
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onMapReady(map));
    }

    public GoogleMap getMap() { return map; }
}
