package com.lanvevan.tracker.utils;

import java.util.Locale;

/** The app's own language choice (ShareData "AppLocale"). */
public class LanguageUtil {
    /** 0 = follow the system, 1 = English; an unknown index gives null. */
    public static Locale getCustomizedLocale(int index) {
        if (index == 0) {
            return Locale.getDefault();
        }
        return index == 1 ? Locale.ENGLISH : null;
    }
}
