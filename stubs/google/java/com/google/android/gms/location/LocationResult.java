// Plain stand-in for Google Play services location (play-services-location): the real one needs Google Play
// services on a phone, which this machine lacks. It hands on to the platform android.location.LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A batch of locations, oldest first. Nothing here requests location updates, so none is ever made. */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }
}
