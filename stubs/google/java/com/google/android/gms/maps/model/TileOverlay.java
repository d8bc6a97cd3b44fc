// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks.
package com.google.android.gms.maps.model;

/** A tile layer on a GoogleMap: its provider and z-index. */
public final class TileOverlay {
    private final TileProvider tileProvider;
    private final float zIndex;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("TileOverlayOptions must have a TileProvider");
        }
        tileProvider = options.tileProvider;
        zIndex = options.zIndex;
    }

    /** The stand-in map draws nothing, so the visibility is not kept. */
    public void setVisible(boolean visible) {
    }
}
