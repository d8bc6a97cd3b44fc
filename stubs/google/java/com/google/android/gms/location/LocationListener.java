// Plain stand-in for Google Play services location (play-services-location): the real one needs Google Play
// services on a phone, which this machine lacks. It hands on to the platform android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
