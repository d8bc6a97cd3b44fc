// Plain stand-in for the Google Maps SDK for Android (play-services-maps): the real one needs Google Play services
// on a phone and Google's map renderer, which this machine lacks. This map draws nothing: it keeps its markers,
// polylines, tile overlays, camera, map type, traffic and my-location flags and listeners in memory. Camera updates
// change the camera at once, and the visible region is worked out from the camera and the map view's size (Web Mercator,
// 256 px tiles). A click on the map view is a tap on the map at the camera target: like the real map, it closes the
// open info window, then calls the map-click listener. The marker and info-window click listeners are kept but never
// called.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.internal.MarkerHost;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final double MAX_LATITUDE = 85.05112878; // edge of the square Web Mercator world
    private static final int TILE_SIZE = 256;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> readyCallbacks = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private Context context;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnInfoWindowCloseListener onInfoWindowCloseListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private Marker infoWindowMarker; // the one marker whose info window is open
    private View infoWindowView;     // the adapter's view for it (null: the default window with the title)

    private final MarkerHost markerHost = new MarkerHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker) || !marker.isVisible()) {
                return;
            }
            View v = null;
            if (infoWindowAdapter != null) {
                v = infoWindowAdapter.getInfoWindow(marker);
                if (v == null) {
                    v = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (infoWindowMarker != null && (infoWindowMarker != marker || (v == null && marker.getTitle() == null))) {
                closeInfoWindow(true);
            }
            if (v != null || marker.getTitle() != null) {
                infoWindowMarker = marker;
                infoWindowView = v;
            }
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow(true);
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            if (infoWindowMarker == marker) {
                closeInfoWindow(false);
            }
            markers.remove(marker);
        }
    };

    GoogleMap() {
    }

    /** The owning fragment's view (null once it is destroyed); pending ready callbacks run once it is there. */
    void attachView(View v) {
        view = v;
        if (v != null) {
            context = v.getContext();
            v.setOnClickListener(x -> {
                closeInfoWindow(true);
                if (onMapClickListener != null) {
                    onMapClickListener.onMapClick(target);
                }
            });
            postReadyCallbacks();
        }
    }

    void whenReady(OnMapReadyCallback callback) {
        readyCallbacks.add(callback);
        if (view != null) {
            postReadyCallbacks();
        }
    }

    private void postReadyCallbacks() {
        mainHandler.post(() -> {
            if (view == null) {
                return;
            }
            List<OnMapReadyCallback> due = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
            for (OnMapReadyCallback callback : due) {
                callback.onMapReady(this);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker, polyline and tile overlay. */
    public void clear() {
        closeInfoWindow(false);
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    private void closeInfoWindow(boolean notify) {
        Marker closed = infoWindowMarker;
        infoWindowMarker = null;
        infoWindowView = null;
        if (notify && closed != null && onInfoWindowCloseListener != null) {
            onInfoWindowCloseListener.onInfoWindowClose(closed);
        }
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** Nothing is animated: the camera is at its end position when this returns. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    private void applyCamera(CameraUpdate update) {
        LatLng newTarget = target;
        double newZoom;
        if (update.bounds != null) {
            int w = viewWidth();
            int h = viewHeight();
            if (w == 0 || h == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the"
                        + " map view.  Either wait until layout has occurred or use newLatLngBounds(LatLngBounds, int,"
                        + " int, int) which allows you to specify the map's dimensions.");
            }
            int availableW = w - 2 * update.padding;
            int availableH = h - 2 * update.padding;
            if (availableW <= 0 || availableH <= 0) {
                throw new IllegalStateException(
                        "Error using newLatLngBounds(LatLngBounds, int): View size is too small after padding is applied.");
            }
            double west = update.bounds.southwest.longitude;
            double spanX = ((update.bounds.northeast.longitude - west + 360) % 360) / 360;
            double yNorth = mercatorY(update.bounds.northeast.latitude);
            double ySouth = mercatorY(update.bounds.southwest.latitude);
            double spanY = ySouth - yNorth;
            double zoomX = spanX > 0 ? log2(availableW / (spanX * TILE_SIZE)) : MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(availableH / (spanY * TILE_SIZE)) : MAX_ZOOM;
            newZoom = Math.min(zoomX, zoomY);
            newTarget = new LatLng(latitudeAt((yNorth + ySouth) / 2), west + spanX * 180);
        } else {
            if (update.target != null) {
                newTarget = update.target;
            }
            newZoom = update.zoom != null ? update.zoom : zoom + update.zoomBy;
        }
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        target = new LatLng(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, newTarget.latitude)), newTarget.longitude);
        // Zoom is clamped to the fixed range 2 to 21 whatever the map type, while the real map's
        // limits depend on the map type and the place shown.
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
    }

    /** The region the camera shows in the map view now. */
    public Projection getProjection() {
        double world = TILE_SIZE * Math.pow(2, zoom);
        double halfX = viewWidth() / 2.0 / world;
        double halfY = viewHeight() / 2.0 / world;
        double centreY = mercatorY(target.latitude);
        double north = latitudeAt(centreY - halfY);
        double south = latitudeAt(centreY + halfY);
        double west = -180;
        double east = 179.99999999;
        if (halfX < 0.5) {
            west = target.longitude - halfX * 360;
            east = target.longitude + halfX * 360;
        }
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east))));
    }

    private int viewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    private int viewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    /** Web Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeAt(double y) {
        y = Math.max(0, Math.min(1, y));
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** Like the real map, this needs a location permission. */
    public void setMyLocationEnabled(boolean enabled) {
        // With no view attached yet, `context` is null and this stub accepts the flag without
        // checking anything, whereas the real map always needs the location permission.
        if (enabled && context != null
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        onInfoWindowCloseListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }
}
