// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks. This fragment shows an empty view and hands out
// one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map.attachView(view);
    }

    @Override
    public void onDestroyView() {
        map.attachView(null);
        super.onDestroyView();
    }

    /** The callback gets this fragment's map on the main thread once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        map.whenReady(callback);
    }
}
