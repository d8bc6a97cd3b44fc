// Plain stand-in for Google Play services location (play-services-location): the real one needs Google Play
// services on a phone, which this machine lacks. It hands on to the platform android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The newest last known location of the GPS, network and fused providers; null when there is none. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastKnownLocation(context));
    }

    /** No updates are ever requested through this client, so there is nothing to remove. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
