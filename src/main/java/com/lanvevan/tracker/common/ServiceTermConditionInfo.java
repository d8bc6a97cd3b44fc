package com.lanvevan.tracker.common;

import com.lanvevan.tracker.utils.SettingsUtil;

/** The terms-of-service link of the app, as the server's configuration gave it. */
public class ServiceTermConditionInfo {
    /** The terms page url; "" when there is none (then login needs no consent). */
    public static String getAppTermLink() {
        return SettingsUtil.getApplink(new ShareData(GpsApplication.getInstance()));
    }
}
