package com.lanvevan.tracker.utils;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.common.ShareDataUser;
import com.lanvevan.tracker.ui.Device.DeviceTrackActivity;
import com.lanvevan.tracker.ui.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Map screen intents and map type handling.
 */
public class MapUtil {

    /**
     * Map types (the Google map type values): the icon toggles between these two; any other
     * stored value (e.g. 0, nothing chosen yet) shows the normal map.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Kartverket's topographic map, web-mercator WMTS tiles (zoom/row/column). */
    private static final String NORSK_TOPO_URL = "https://cache.kartverket.no/v1/wmts/1.0.0/topo/default/webmercator/%d/%d/%d.png";

    /** Mode 1 (customer account): the main map screen; 2 (device account): tracking of the account's device. */
    public static Intent buildIntentByMap(Context context, int mode) {
        if (mode == 2) {
            ShareDataUser user = new ShareDataUser(context);
            Intent intent = new Intent(context, DeviceTrackActivity.class);
            intent.putExtra("deviceid", (int) user.getLong("deviceid", 0));
            intent.putExtra("devicename", user.getString("devicename", ""));
            return intent;
        }
        return new Intent(context, MainActivity.class);
    }

    /** Switches normal ↔ satellite, saves the choice and shows it; returns the new type. */
    public static int choseGoogleMapType(ShareData shareData, int currentType, GoogleMap map, TileOverlay tileOverlay) {
        int type = currentType == MAP_TYPE_SATELLITE ? MAP_TYPE_NORMAL : MAP_TYPE_SATELLITE;
        SettingsUtil.setChoseGoogleMapType(shareData, type);
        showMap(type, map, tileOverlay);
        return type;
    }

    /** Shows the map type; the topographic overlay (if any) only over the normal map. */
    public static void showMap(int type, GoogleMap map, TileOverlay tileOverlay) {
        boolean satellite = type == MAP_TYPE_SATELLITE;
        if (map != null) {
            map.setMapType(satellite ? MAP_TYPE_SATELLITE : MAP_TYPE_NORMAL);
        }
        if (tileOverlay != null) {
            tileOverlay.setVisible(!satellite);
        }
    }

    /** Tiles of the Norwegian topographic map (used only when Constants.Config.isNordicGPSMap). */
    public static TileProvider getNorskTopokartTileProvider() {
        return new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    return new URL(String.format(Locale.US, NORSK_TOPO_URL, zoom, y, x));
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };
    }

    /** Playback points shown in the marker's info window before the details move to the top panel. */
    public static int getMaxInfowindowShowNumber() {
        return 100;
    }
}
