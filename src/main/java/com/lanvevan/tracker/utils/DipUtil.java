/*
 * Screen pixel sizes and dip-to-pixel conversion, all read from the context's current display
 * metrics.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;

/**
 * Screen size and dip conversion.
 */
public class DipUtil {

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dip at density
        // 1.5 is 4.5, giving 5.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
