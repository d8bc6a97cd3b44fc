// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks. Internal link from a Marker to the GoogleMap that
// owns it (the map keeps the one open info window and the list of markers); apps do not use it.
package com.google.android.gms.maps.internal;

import com.google.android.gms.maps.model.Marker;

public interface MarkerHost {
    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    boolean isInfoWindowShown(Marker marker);

    void remove(Marker marker);
}
