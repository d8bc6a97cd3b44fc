// Plain stand-in for Google Play services base (play-services-base): the real one needs Google Play services on a
// phone, which this machine lacks.
package com.google.android.gms.common.api;

/** Marks an API that a GoogleApiClient is built with (e.g. LocationServices.API). */
public final class Api {
}
