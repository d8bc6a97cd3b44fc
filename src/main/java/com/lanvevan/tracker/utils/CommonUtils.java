package com.lanvevan.tracker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.lanvevan.tracker.BuildConfig;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.net.HttpUtils;

public class CommonUtils {
    /** e.g. "2.6.8(99)". */
    public static String getWholeAppVersionName(Context context) {
        return getAppVersionName(context) + "(" + getAppVersionCode(context) + ")";
    }

    public static String getAppVersionName(Context context) {
        return BuildConfig.VERSION_NAME;
    }

    /** Compares dotted version names part by part as numbers, e.g. "2.6.8" before "2.6.10"; a missing part counts as 0. */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? ItStringUtil.safeToInt(x[i]) : 0, i < y.length ? ItStringUtil.safeToInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public static int getAppVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }

    /** Opens the QR scanner for the login code; the result reaches the activity's onActivityResult. */
    public static void scan(Activity activity) {
        scanQR(activity, "QR_CODE_TYPES", activity.getString(R.string.scanToLogin));
    }

    /**
     * Opens the QR scanner with {@code prompt} shown (the app asks for "QR_CODE_TYPES" only); the
     * result reaches the activity's onActivityResult.
     */
    public static void scanQR(Activity activity, String formats, String prompt) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setPrompt(prompt);
        integrator.initiateScan();
    }

    /** The address of a geo/address answer (its {@code record}), "" on an error. */
    public static String parseProtrackAddress(String json) {
        if (HttpUtils.getResultByJson(json) != 0) {
            return "";
        }
        JsonElement record = HttpUtils.parseObject(json).get("record");
        return record != null && record.isJsonPrimitive() ? record.getAsString() : "";
    }

    /** The first formatted_address of a Google geocoding answer, "" when there is none. */
    public static String parseGoogleAddress(String json) {
        JsonObject obj = HttpUtils.parseObject(json);
        if (obj == null || !obj.has("results") || !obj.get("results").isJsonArray()) {
            return "";
        }
        JsonArray results = obj.getAsJsonArray("results");
        if (results.size() == 0 || !results.get(0).isJsonObject()) {
            return "";
        }
        JsonElement address = results.get(0).getAsJsonObject().get("formatted_address");
        return address != null && address.isJsonPrimitive() ? address.getAsString() : "";
    }

    /** Great-circle distance in km between two points (haversine). */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** True when the Google Maps app is installed. */
    public static boolean checkGoogleMapExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store page of {@code packageName} (the store app, else the web page). */
    public static void showAppInMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
