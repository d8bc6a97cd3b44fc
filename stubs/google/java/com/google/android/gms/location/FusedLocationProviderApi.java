// Plain stand-in for Google Play services location (play-services-location): the real one needs Google Play
// services on a phone, which this machine lacks. It hands on to the platform android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** The older location API, reached through LocationServices.FusedLocationApi. */
public interface FusedLocationProviderApi {
    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
