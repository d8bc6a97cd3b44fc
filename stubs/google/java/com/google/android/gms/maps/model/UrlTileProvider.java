// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks.
package com.google.android.gms.maps.model;

import java.net.URL;

/** A TileProvider whose tiles (width x height px) are images at the URLs that getTileUrl gives. */
public abstract class UrlTileProvider implements TileProvider {
    final int width;
    final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The URL of tile (x, y) at the zoom level, or null when there is no tile there. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
