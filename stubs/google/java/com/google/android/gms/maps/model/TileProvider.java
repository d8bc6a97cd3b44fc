// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks.
package com.google.android.gms.maps.model;

/** Source of the tiles of a tile overlay; the stand-in map draws nothing, so it never asks for tiles. */
public interface TileProvider {
}
