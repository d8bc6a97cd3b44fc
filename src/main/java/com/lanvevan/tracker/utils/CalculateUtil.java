package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Unit conversion and formatting by the user's unit settings (SettingsUtil: speed 0 km/h, 1 mph;
 * mileage 0 km, 1 mile; volume 0 litre, 1 US gallon; temperature 0 °C, 1 °F). Values from the
 * server are in km/h, km, litres and °C. Numbers are written with '.' whatever the locale, so the
 * texts can be parsed back with Double.parseDouble.
 */
public class CalculateUtil {

    private static final double KM_PER_MILE = 1.609344;
    private static final double LITRES_PER_GALLON = 3.785411784;
    /** Speeds below this (km/h) count as standing still: GPS drift. */
    public static final double DRIFT_SPEED_KMH = 3;

    /** e.g. "60 km/h" or "37.3 mph". */
    public static String getSpeedDisplayWithUnit(Context context, double kmh) {
        ShareData shareData = new ShareData(context);
        return plain(toSpeedUnit(shareData, kmh), 1) + " " + SettingsUtil.getSpeedUnitShow(context, shareData);
    }

    /** The speed in the user's unit as a whole number (edit-box text, digits only). */
    public static String getSpeedValueDisplay(Context context, double kmh) {
        return String.valueOf(Math.round(toSpeedUnit(new ShareData(context), kmh)));
    }

    /** A speed typed in the user's unit, as km/h text. */
    public static String getKmValue(Context context, double displayValue) {
        boolean mph = SettingsUtil.getSpeedUnit(new ShareData(context)) == 1;
        return plain(mph ? displayValue * KM_PER_MILE : displayValue, 2);
    }

    /** A volume in litres as edit-box text in the user's unit, e.g. "12.5". */
    public static String formatterFuel(Context context, float litres) {
        return plain(toVolumeUnit(context, litres), 2);
    }

    /** The label of a volume unit (0 litre, 1 US gallon). */
    public static String getVolumeUnitDisplay(Context context, int volumeUnit) {
        return context.getString(volumeUnit == 1 ? R.string.utils_unit_gallon : R.string.utils_unit_litre);
    }

    /** A volume typed in the user's unit, as litres text. */
    public static String getLiterValue(Context context, double displayValue) {
        boolean gallon = SettingsUtil.getVolumeUnit(new ShareData(context)) == 1;
        return plain(gallon ? displayValue * LITRES_PER_GALLON : displayValue, 2);
    }

    /** e.g. "12.5 L" or "3.3 gal". */
    public static String getVolumeDisplay(Context context, double litres) {
        int unit = SettingsUtil.getVolumeUnit(new ShareData(context));
        return plain(toVolumeUnit(context, litres), 2) + " " + getVolumeUnitDisplay(context, unit);
    }

    /** e.g. "25.5°C" or "77.9°F". */
    public static String getTemperatureUnitDisplay(Context context, double celsius) {
        boolean fahrenheit = SettingsUtil.getTemperatureUnit(new ShareData(context)) == 1;
        double value = fahrenheit ? celsius * 9 / 5 + 32 : celsius;
        return plain(value, 1) + context.getString(fahrenheit ? R.string.utils_unit_fahrenheit : R.string.utils_unit_celsius);
    }

    /** e.g. "12.35 km" or "7.67 mi". */
    public static String getMileageDisplay(Context context, double km) {
        boolean mile = SettingsUtil.getMileageUnit(new ShareData(context)) == 1;
        return plain(mile ? km / KM_PER_MILE : km, 2) + " " + context.getString(mile ? R.string.utils_unit_mile : R.string.utils_unit_km);
    }

    /**
     * Whether a track point is GPS drift, to be left out of the playback: its speed (km/h) is
     * below {@link #DRIFT_SPEED_KMH}. The preferences are not consulted (no setting for it).
     */
    public static boolean needDriftFilter(ShareData shareData, double speed) {
        return speed < DRIFT_SPEED_KMH;
    }

    private static double toSpeedUnit(ShareData shareData, double kmh) {
        return SettingsUtil.getSpeedUnit(shareData) == 1 ? kmh / KM_PER_MILE : kmh;
    }

    private static double toVolumeUnit(Context context, double litres) {
        return SettingsUtil.getVolumeUnit(new ShareData(context)) == 1 ? litres / LITRES_PER_GALLON : litres;
    }

    /** The value rounded to at most the given decimals, without trailing zeros, e.g. "12.5". */
    private static String plain(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
