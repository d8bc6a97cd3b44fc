/*
 * Stores the user's settings and the server's configuration in ShareData under fixed keys, with
 * one static getter or setter per setting. Most values are plain ints, booleans, longs or strings
 * read with a fixed default. The forced-update entry is kept as a JSON string converted through a
 * shared Gson instance. saveUserUnitSettings copies the four unit codes of a logged-in user's
 * record in one call, and getSpeedUnitShow turns the stored speed code into a display label.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.model.UserEntry;

/**
 * The user's settings and what the server's configuration says, kept in ShareData.
 * Settings that nothing in the app writes default to the value that lets their screen part be used.
 */
public class SettingsUtil {
    /**
     * Key names under which each value sits in ShareData; a value saved under one name is not read
     * back under a different name, so renaming a key makes the setting fall back to its default.
     */
    private static final String CHECK_APP_VERSION_TIME = "CheckAppVersionTime";
    private static final String GEOCODING_CONFIG_TIME = "GeocodingConfigTime";
    private static final String CHECK_SERVICE_TERMS = "CheckServiceTerms";
    private static final String SHOW_SCAN_LOGIN = "ShowScanLogin";
    private static final String FORCE_UPDATE_VERSION_INFO = "ForceUpdateVersionInfo";
    private static final String DEMO_ACCOUNT = "DemoAccount";
    private static final String DEMO_PASSWD_MD5 = "DemoPasswdMd5";
    private static final String GEOCODING_AREA = "GeocodingArea";
    private static final String GEOCODING_GOOGLE_KEYS = "GeocodingGoogleKeys";
    private static final String SHOW_FINDPWD = "ShowFindpwd";
    private static final String SHOW_DEMO = "ShowDemo";
    private static final String APPLINK = "Applink";
    private static final String GOOGLE_MAP_TYPE = "GoogleMapType";
    private static final String SPEED_UNIT = "SpeedUnit";
    private static final String MILEAGE_UNIT = "MileageUnit";
    private static final String VOLUME_UNIT = "VolumeUnit";
    private static final String TEMPERATURE_UNIT = "TemperatureUnit";
    private static final String TRACKING_INTERVAL = "TrackingInterval";
    private static final String MONITOR_INTERVAL = "MonitorInterval";
    private static final String SHOW_EXPIRE_TIPS = "ShowExpireTips";
    private static final String SHOW_SHARE_LOCATION_SHORTCUT = "ShowShareLocationShortcut";
    private static final String SHOW_POI = "ShowPoi";
    private static final String SHOW_LABEL_ON_MAP = "ShowLabelOnMap";

    /**
     * One Gson shared by the forced-update getter and setter; a Gson instance can be used from
     * several threads.
     */
    private static final Gson GSON = new Gson();

    public static long getCheckAppVersionTime(ShareData sd) {
        // Read with a default of 0 until setCheckAppVersionTime has stored a value.
        return sd.getLong(CHECK_APP_VERSION_TIME, 0);
    }

    public static void setCheckAppVersionTime(ShareData sd, long time) {
        sd.setLong(CHECK_APP_VERSION_TIME, time);
    }

    public static long getGeocodingConfigTime(ShareData sd) {
        // Read with a default of 0 until setGeocodingConfigTime has stored a value.
        return sd.getLong(GEOCODING_CONFIG_TIME, 0);
    }

    public static void setGeocodingConfigTime(ShareData sd, long time) {
        sd.setLong(GEOCODING_CONFIG_TIME, time);
    }

    /** Whether the user ticked the terms-of-service box. */
    public static boolean getCheckServiceTerms(ShareData sd) {
        // Default false: the box counts as unticked until setCheckServiceTerms(true) is called.
        return sd.getBoolean(CHECK_SERVICE_TERMS, false);
    }

    public static void setCheckServiceTerms(ShareData sd, boolean checked) {
        sd.setBoolean(CHECK_SERVICE_TERMS, checked);
    }

    public static boolean getShowScanLogin(ShareData sd) {
        // Default true; this class has no setter for this key.
        return sd.getBoolean(SHOW_SCAN_LOGIN, true);
    }

    /** The newer version the server announced (the app must be updated first), or null. */
    public static AppUpdataEntry getForceUpdateVersionInfo(ShareData sd) {
        // The entry is stored as JSON text, and "" stands for no entry.
        String json = sd.getString(FORCE_UPDATE_VERSION_INFO, "");
        // Covers both a key never written (default "") and the "" the setter writes for null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A stored string that is not valid JSON for the entry throws JsonParseException
            // (JsonSyntaxException is a subclass), so it reads as null instead of crashing the
            // caller.
            return GSON.fromJson(json, AppUpdataEntry.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** Stores the announced version; null clears it. */
    public static void setForceUpdateVersionInfo(ShareData sd, AppUpdataEntry entry) {
        // Writing "" for null keeps the round trip consistent: getForceUpdateVersionInfo sees an
        // empty string and returns null.
        sd.setString(FORCE_UPDATE_VERSION_INFO, entry == null ? "" : GSON.toJson(entry));
    }

    public static String getDemoAccount(ShareData sd) {
        // Default "" when no demo account has been stored.
        return sd.getString(DEMO_ACCOUNT, "");
    }

    public static void setDemoAccount(ShareData sd, String account) {
        sd.setString(DEMO_ACCOUNT, account);
    }

    public static String getDemoPasswdMd5(ShareData sd) {
        // Default "" when nothing has been stored.
        return sd.getString(DEMO_PASSWD_MD5, "");
    }

    public static void setDemoPasswdMd5(ShareData sd, String md5) {
        sd.setString(DEMO_PASSWD_MD5, md5);
    }

    /** The geocoding area of the configuration. */
    public static void setGeocodingArea(ShareData sd, String area) {
        sd.setString(GEOCODING_AREA, area);
    }

    /** The Google geocoding key of the configuration. */
    public static void setGeocodingGoogleKeys(ShareData sd, String keys) {
        sd.setString(GEOCODING_GOOGLE_KEYS, keys);
    }

    public static boolean isShowFindpwd(ShareData sd) {
        // Default false until setShowFindpwd stores a value.
        return sd.getBoolean(SHOW_FINDPWD, false);
    }

    public static void setShowFindpwd(ShareData sd, boolean show) {
        sd.setBoolean(SHOW_FINDPWD, show);
    }

    public static boolean isShowDemo(ShareData sd) {
        // Default false until setShowDemo stores a value.
        return sd.getBoolean(SHOW_DEMO, false);
    }

    public static void setShowDemo(ShareData sd, boolean show) {
        sd.setBoolean(SHOW_DEMO, show);
    }

    /** The terms-of-service link; "" when there is none. */
    public static String getApplink(ShareData sd) {
        return sd.getString(APPLINK, "");
    }

    public static void setApplink(ShareData sd, String link) {
        sd.setString(APPLINK, link);
    }

    /** The Google map type chosen last (0 = normal). */
    public static int getChoseGoogleMapType(ShareData sd) {
        // Default 0 until setChoseGoogleMapType stores a value.
        return sd.getInt(GOOGLE_MAP_TYPE, 0);
    }

    public static void setChoseGoogleMapType(ShareData sd, int type) {
        sd.setInt(GOOGLE_MAP_TYPE, type);
    }

    /** Saves the units of the logged-in user (0 = metric for each). */
    public static void saveUserUnitSettings(UserEntry entry, ShareData sd) {
        // A missing user or record writes nothing, so the units saved earlier stay in force; e.g.
        // after a reply without a record, getSpeedUnit still returns the previous 1.
        if (entry == null || entry.getRecord() == null) {
            return;
        }
        UserEntry.RecordBean r = entry.getRecord();
        // The four unit codes are copied as they are, without range checks; the getters below then
        // read them back.
        sd.setInt(SPEED_UNIT, r.getSpeedunit());
        sd.setInt(MILEAGE_UNIT, r.getMileageunit());
        sd.setInt(VOLUME_UNIT, r.getVolumeunit());
        sd.setInt(TEMPERATURE_UNIT, r.getTemperatureunit());
    }

    /** 0 km/h, 1 mph. */
    public static int getSpeedUnit(ShareData sd) {
        return sd.getInt(SPEED_UNIT, 0);
    }

    /** 0 km, 1 mile. */
    public static int getMileageUnit(ShareData sd) {
        return sd.getInt(MILEAGE_UNIT, 0);
    }

    /** 0 litre, 1 US gallon. */
    public static int getVolumeUnit(ShareData sd) {
        return sd.getInt(VOLUME_UNIT, 0);
    }

    /** 0 °C, 1 °F. */
    public static int getTemperatureUnit(ShareData sd) {
        return sd.getInt(TEMPERATURE_UNIT, 0);
    }

    /** The label of the user's speed unit, e.g. "km/h". */
    public static String getSpeedUnitShow(Context context, ShareData sd) {
        // Only code 1 selects the mph label, so 0 and any other stored value (for example 2) show
        // km/h.
        return context.getString(getSpeedUnit(sd) == 1 ? R.string.core_unit_mph : R.string.core_unit_kmh);
    }

    /** Seconds between two refreshes of the tracking screen. */
    public static int getTrackingInterval(ShareData sd) {
        // Default 10 seconds; this class writes no value for this key.
        return sd.getInt(TRACKING_INTERVAL, 10);
    }

    /** Seconds between two refreshes of the monitor screen. */
    public static int getMonitorInterval(ShareData sd) {
        // Default 10 seconds; this class writes no value for this key.
        return sd.getInt(MONITOR_INTERVAL, 10);
    }

    public static boolean isShowExpireTips(ShareData sd) {
        // Default true; this class has no setter for this key.
        return sd.getBoolean(SHOW_EXPIRE_TIPS, true);
    }

    public static boolean getShowShareLocationShortcut(ShareData sd) {
        // Default true; this class has no setter for this key.
        return sd.getBoolean(SHOW_SHARE_LOCATION_SHORTCUT, true);
    }

    public static boolean isShowPoi(ShareData sd) {
        // Default false; the matching setter is setPoiShowSettings.
        return sd.getBoolean(SHOW_POI, false);
    }

    public static void setPoiShowSettings(ShareData sd, boolean show) {
        sd.setBoolean(SHOW_POI, show);
    }

    public static boolean isShowLabelOnMap(ShareData sd) {
        // Default false until setShowLabelOnMap stores a value.
        return sd.getBoolean(SHOW_LABEL_ON_MAP, false);
    }

    public static void setShowLabelOnMap(ShareData sd, boolean show) {
        sd.setBoolean(SHOW_LABEL_ON_MAP, show);
    }
}
