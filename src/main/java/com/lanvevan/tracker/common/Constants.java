/*
 * Holds the server endpoint paths as string constants, grouped in the nested Urls and Config
 * classes, plus a fixed cutoff date and one mutable map flag. Each path is relative, with no
 * leading slash.
 */
package com.lanvevan.tracker.common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Server paths (joined to the server address by HttpUtils) and fixed values. */
public class Constants {
    /** Devices whose online time lies before this date never show the expiry tip. */
    public static final Date ONLINE_BASETIME = new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime();

    /**
     * These are static final String constants, so the compiler copies their values into every
     * class that reads them; changing a path needs those classes rebuilt too.
     */
    public static class Urls {
        /**
         * Constant names and path wording do not always match (urlMovePointAllType is card/move,
         * urlProtrackAddress is geo/address), so search by path value when matching a server
         * endpoint.
         */
        public static final String urlUserLogin = "user/login";
        public static final String urlCheckAppVersion = "app/version";
        public static final String urlAlarmdetail = "alarm/detail";
        public static final String urlProtrackAddress = "geo/address";
        public static final String urlSummaryInfo = "customer/summary";
        public static final String urlMyprofile = "customer/profile";
        public static final String urlDeleteCustomer = "customer/delete";
        public static final String urlResetCustomerPasswd = "customer/resetpassword";
        public static final String urlCardBalance = "card/balance";
        public static final String urlMovePointAllType = "card/move";
        public static final String urlDeviceDetailById = "device/detail";
        public static final String urlEditdevice = "device/edit";
        public static final String urlGetDeviceAlertSettings = "device/alertsettings";
        /**
         * This constant and the ones after it through urlEditRestrictedDriving all sit under
         * alert/, while the settings they change are read through urlGetDeviceAlertSettings under
         * device/.
         */
        public static final String urlEditOverspeedSwitch = "alert/overspeedswitch";
        public static final String urlEditOverspeedValue = "alert/overspeedvalue";
        public static final String urlSaveAccAlarmInfo = "alert/acc";
        public static final String urlSaveDoorAlertSettings = "alert/door";
        public static final String urlEditFuelSwitch = "alert/fuel";
        public static final String urlEditLowOilSwitch = "alert/lowoil";
        public static final String urlEditOfflineSwitch = "alert/offline";
        public static final String urlEditAccIdleSwitch = "alert/accidle";
        public static final String urlEditParkingSwitch = "alert/parking";
        public static final String urlSaveOverspeedAlarmInfo = "alert/overspeed";
        public static final String urlEditRestrictedDriving = "alert/restricteddriving";
        public static final String urlDeviceAndGpsone = "device/gpsone";
        public static final String urlDeviceTrack = "device/track";
        public static final String urlQuicklySetGeoFence = "geofence/quick";
        public static final String urlMyProviderInfo = "customer/provider";
        public static final String urlPoiList = "poi/list";
        public static final String urlPlayBack = "device/playback";
        public static final String urlCustomerDeviceAndGpsone = "customer/devices";
        public static final String urlMonitor = "customer/monitor";
        public static final String urlSubCustomerList = "customer/subcustomers";
    }

    public static class Config {
        /**
         * A path of the same relative form as those in Urls, kept in Config instead;
         * isNordicGPSMap beside it is a plain static field, not a constant, so its value lives
         * only in the running process and resets on restart.
         */
        public static final String urlConfiguration = "app/configuration";
        /** True: the Norwegian topographic tiles are laid over the map. */
        public static boolean isNordicGPSMap = false;
    }
}
