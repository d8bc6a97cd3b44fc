package com.lanvevan.tracker.utils;

import android.util.Log;

/** Log lines of the app (tag "Tracker"). */
public class LogUtil {
    public static void e(String msg) {
        Log.e("Tracker", String.valueOf(msg));
    }
}
