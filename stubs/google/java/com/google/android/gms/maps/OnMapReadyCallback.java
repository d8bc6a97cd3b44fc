// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
