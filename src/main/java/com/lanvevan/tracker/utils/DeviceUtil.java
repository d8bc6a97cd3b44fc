package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.model.CustomerDeviceAdnGpsEntry;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;

/**
 * Alarm names and the device status shown on the maps.
 */
public class DeviceUtil {

    /** No contact (position or heartbeat) for longer than {@link #OFFLINE_LIMIT_MS}. */
    public static final int STATUS_OFFLINE = 1;
    /** Online and standing still (speed below the drift speed), engine not idling. */
    public static final int STATUS_PARKED = 2;
    /** Online and moving at or below the speed limit. */
    public static final int STATUS_MOVING = 3;
    /** Online, standing still, and the device reports the engine idling (vehicles only). */
    public static final int STATUS_IDLE = 4;
    /** Online and moving faster than the device's speed limit (limit above 0). */
    public static final int STATUS_OVERSPEED = 5;
    /** The service period has ended (validate false). */
    public static final int STATUS_EXPIRED = 6;
    /** Not activated yet (speed -9). */
    public static final int STATUS_UNACTIVATED = 7;

    /** A device not heard from (position or heartbeat) for this long is offline. */
    public static final long OFFLINE_LIMIT_MS = 10 * 60 * 1000L;

    /** The name of alarm type {@code alarmtype}; types without a name of their own show the server's name. */
    public static String getAlarmName(Context context, int alarmtype, String alarmname) {
        int resId;
        switch (alarmtype) {
            case 1: resId = R.string.utils_alarm_sos; break;
            case 2: resId = R.string.utils_alarm_power_cut; break;
            case 3: resId = R.string.utils_alarm_vibration; break;
            case 4: resId = R.string.utils_alarm_low_battery; break;
            case 5: resId = R.string.utils_alarm_enter_fence; break;
            case 6: resId = R.string.utils_alarm_exit_fence; break;
            case 7: resId = R.string.utils_alarm_overspeed; break;
            case 22: resId = R.string.utils_alarm_route_deviation; break;
            default: return ItStringUtil.safeToString(alarmname);
        }
        return context.getString(resId);
    }

    /**
     * The status code (STATUS_*), checked in this order: expired, not activated, offline,
     * overspeed, moving, idling, parked. Times are ms; "now" is the server time.
     */
    public static int getStatus(long systime, long hearttime, long servertime, double speed, int overspeed,
                                boolean validate, int engineidlestatus, int icontype) {
        if (!validate) {
            return STATUS_EXPIRED;
        }
        if (speed == -9) {
            return STATUS_UNACTIVATED;
        }
        long lastContact = Math.max(systime, hearttime);
        if (lastContact <= 0 || servertime - lastContact > OFFLINE_LIMIT_MS) {
            return STATUS_OFFLINE;
        }
        if (overspeed > 0 && speed > overspeed) {
            return STATUS_OVERSPEED;
        }
        if (speed >= CalculateUtil.DRIFT_SPEED_KMH) {
            return STATUS_MOVING;
        }
        if (engineidlestatus == 1 && MarkerIconUtil.hasEngine(icontype)) {
            return STATUS_IDLE;
        }
        return STATUS_PARKED;
    }

    /**
     * The status word with its detail: moving/overspeed add the speed, parked the time since the
     * last position, offline the time since the last contact, e.g. "Static(2h 5min)".
     */
    public static String getStatusInfoTxt(int status, DeviceAndGpsoneEntry entry, Context context) {
        if (entry == null || entry.getRecord() == null) {
            return getStatusWord(status, context);
        }
        DeviceAndGpsoneEntry.RecordBean r = entry.getRecord();
        return buildStatusTxt(status, r.getServertime(), r.getSystime(), r.getHearttime(), r.getSpeed(), 0, context);
    }

    /** As above for a monitor row; idling adds the time since the idling began. */
    public static String getStatusInfoTxt(int status, long servertime, CustomerDeviceAdnGpsEntry.RecordBean.DataBean data, Context context) {
        if (data == null) {
            return getStatusWord(status, context);
        }
        return buildStatusTxt(status, servertime, data.getSystime(), data.getHearttime(), data.getSpeed(),
                data.getEngineidlestarttime(), context);
    }

    private static String buildStatusTxt(int status, long servertime, long systime, long hearttime, double speed,
                                         long idleStart, Context context) {
        String word = getStatusWord(status, context);
        switch (status) {
            case STATUS_MOVING:
            case STATUS_OVERSPEED:
                return word + "(" + CalculateUtil.getSpeedDisplayWithUnit(context, speed) + ")";
            case STATUS_PARKED:
                return word + since(servertime, systime, context);
            case STATUS_OFFLINE:
                return word + since(servertime, Math.max(systime, hearttime), context);
            case STATUS_IDLE:
                return word + since(servertime, idleStart, context);
            default:
                return word;
        }
    }

    private static String since(long now, long start, Context context) {
        if (start <= 0 || now <= start) {
            return "";
        }
        return "(" + DateUtil.getTimeDescription(now - start, context) + ")";
    }

    private static String getStatusWord(int status, Context context) {
        switch (status) {
            case STATUS_OFFLINE: return context.getString(R.string.utils_status_offline);
            case STATUS_MOVING: return context.getString(R.string.utils_status_moving);
            case STATUS_IDLE: return context.getString(R.string.utils_status_idle);
            case STATUS_OVERSPEED: return context.getString(R.string.utils_status_overspeed);
            case STATUS_EXPIRED: return context.getString(R.string.expired);
            case STATUS_UNACTIVATED: return context.getString(R.string.unactivated);
            default: return context.getString(R.string.utils_status_parked);
        }
    }
}
