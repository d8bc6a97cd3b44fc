// Plain stand-in for Google Play services base (play-services-base): the real one needs Google Play services on a
// phone, which this machine lacks.
// The stand-in client always connects, so nothing is ever handed one of these.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
