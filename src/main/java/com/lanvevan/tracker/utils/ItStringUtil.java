package com.lanvevan.tracker.utils;

import java.util.List;
import java.util.Locale;

/**
 * Null-safe string and number conversions.
 */
public class ItStringUtil {

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The value's text, or "" for null; never null. */
    public static String safeToString(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Whole number of the text (a decimal is truncated); -1 when the text is not a number. */
    public static int safeToInt(String s) {
        Double d = parseDouble(s);
        return d == null ? -1 : d.intValue();
    }

    /** The text as a float; 0 when it is not a number. */
    public static float safeToFloat(String s) {
        Double d = parseDouble(s);
        return d == null ? 0f : d.floatValue();
    }

    /** The text as a long; 0 when it is not a number. */
    public static long safeToLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            Double d = parseDouble(s);
            return d == null ? 0 : d.longValue();
        }
    }

    /** The text as a double; 0 for null or text that is not a number. */
    public static double nullToDouble(String s) {
        Double d = parseDouble(s);
        return d == null ? 0 : d;
    }

    /** True when the text is a finite number, e.g. "12.5"; false for "", "." or null. */
    public static boolean isNumber(String s) {
        return parseDouble(s) != null;
    }

    /** A card count for display: "-" when negative (no value), else the number. */
    public static String cardNumberToString(long count) {
        return count < 0 ? "-" : String.valueOf(count);
    }

    /** A distance in km with two decimals, e.g. "3.27". */
    public static String formatDistance(double km) {
        return String.format(Locale.US, "%.2f", km);
    }

    /** The numbers joined with commas, e.g. "3,15,27"; "" for null or empty. */
    public static String joinArray(List<Integer> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Integer v : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    private static Double parseDouble(String s) {
        if (s == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
