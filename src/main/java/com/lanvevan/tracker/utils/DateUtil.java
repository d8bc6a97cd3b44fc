package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and duration texts.
 */
public class DateUtil {

    /** "yyyy-MM-dd HH:mm:ss" in the default time zone; "" for a time of 0 or less (not set). */
    public static String getStringTimeByLong(long ms, Context context) {
        if (ms <= 0) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /**
     * A duration as days, hours and minutes, e.g. "2d 3h 5min", leaving out zero parts; under a
     * minute as seconds, e.g. "45s". Negative durations count as 0.
     */
    public static String getTimeDescription(long durationMs, Context context) {
        long seconds = Math.max(0, durationMs) / 1000;
        if (seconds < 60) {
            return seconds + context.getString(R.string.utils_dur_sec);
        }
        long minutes = seconds / 60;
        long days = minutes / (24 * 60);
        long hours = minutes / 60 % 24;
        minutes = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(context.getString(R.string.utils_dur_day));
        }
        if (hours > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(hours).append(context.getString(R.string.utils_dur_hour));
        }
        if (minutes > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(minutes).append(context.getString(R.string.m));
        }
        return sb.toString();
    }

    /** Offset of the default time zone from UTC, now, in minutes (e.g. 120 for UTC+2). */
    public static int getTimeZoneMinutes() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }
}
