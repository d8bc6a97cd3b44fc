package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.R;

/**
 * Device marker and POI icons, report type and driving behaviour names, compass directions.
 */
public class MarkerIconUtil {

    /** Report type names; report type t is ReportType[t - 1]. */
    public static int[] ReportType = {
            R.string.utils_report_trip_summary,      // 1
            R.string.utils_report_mileage,           // 2
            R.string.utils_report_parking,           // 3 (drift filter option)
            R.string.utils_report_overspeed,         // 4
            R.string.utils_report_acc,               // 5 (ACC on/off options)
            R.string.utils_report_idling,            // 6
            R.string.utils_report_trip,              // 7 (geofence names option)
            R.string.utils_report_daily_mileage,     // 8
            R.string.utils_report_fuel,              // 9
            R.string.utils_report_temperature,       // 10
            R.string.utils_report_offline,           // 11
            R.string.utils_report_behavior_detail,   // 12..14 driving behaviour reports
            R.string.utils_report_behavior_summary,
            R.string.utils_report_behavior_score,
            R.string.utils_report_alert_detail,      // 15..17 alert reports
            R.string.utils_report_alert_summary,
            R.string.utils_report_alert_daily,
    };

    /** Driving behaviour names; option id = index + 1. */
    public static int[] DriveBehaviorType = {
            R.string.utils_behavior_harsh_acceleration,
            R.string.utils_behavior_harsh_braking,
            R.string.utils_behavior_sharp_turn,
            R.string.utils_behavior_overspeed,
            R.string.utils_behavior_idling,
    };

    /** Icon families (by the device's icontype, see DeviceEditActivity's picker). */
    private static final int FAMILY_CAR = 0;
    private static final int FAMILY_TRUCK = 1;
    private static final int FAMILY_ARROW = 2;
    private static final int FAMILY_PERSON = 3;

    /** [family][colour]: colour 0 moving, 1 parked, 2 offline, 3 idle, 4 overspeed, 5 expired. */
    private static final int[][] MARKERS = {
            {R.drawable.ic_marker_car_moving, R.drawable.ic_marker_car_parked, R.drawable.ic_marker_car_offline,
                    R.drawable.ic_marker_car_idle, R.drawable.ic_marker_car_overspeed, R.drawable.ic_marker_car_expired},
            {R.drawable.ic_marker_truck_moving, R.drawable.ic_marker_truck_parked, R.drawable.ic_marker_truck_offline,
                    R.drawable.ic_marker_truck_idle, R.drawable.ic_marker_truck_overspeed, R.drawable.ic_marker_truck_expired},
            {R.drawable.ic_marker_arrow_moving, R.drawable.ic_marker_arrow_parked, R.drawable.ic_marker_arrow_offline,
                    R.drawable.ic_marker_arrow_idle, R.drawable.ic_marker_arrow_overspeed, R.drawable.ic_marker_arrow_expired},
            // people and pets have no engine: no idle icon
            {R.drawable.ic_marker_person_moving, R.drawable.ic_marker_person_parked, R.drawable.ic_marker_person_offline,
                    R.drawable.ic_marker_person_parked, R.drawable.ic_marker_person_overspeed, R.drawable.ic_marker_person_expired},
    };

    private static final int[] DIRECTIONS = {
            R.string.utils_dir_north, R.string.utils_dir_northeast, R.string.utils_dir_east, R.string.utils_dir_southeast,
            R.string.utils_dir_south, R.string.utils_dir_southwest, R.string.utils_dir_west, R.string.utils_dir_northwest,
    };

    /** 11 person, 13 pet, 20 arrow; trucks, buses, machinery, trailers and ships; all else car-like. */
    private static int family(int icontype) {
        switch (icontype) {
            case 11: case 13:
                return FAMILY_PERSON;
            case 20:
                return FAMILY_ARROW;
            case 24: case 25: case 26: case 27: case 28: case 29: case 30:
            case 33: case 38: case 40: case 41: case 42: case 43:
                return FAMILY_TRUCK;
            default:
                return FAMILY_CAR;
        }
    }

    /** Whether the icon type is a vehicle (has an engine that can idle). */
    static boolean hasEngine(int icontype) {
        return family(icontype) != FAMILY_PERSON;
    }

    /**
     * The marker bitmap for a status (DeviceUtil.STATUS_*) and icon type: shape by icon family,
     * colour by status. A parked vehicle with the engine on (ACC on or engine idling) shows the
     * idle colour.
     */
    public static int getMarkerImgId(int status, int icontype, int accstatus, int engineidlestatus) {
        int colour;
        switch (status) {
            case DeviceUtil.STATUS_MOVING: colour = 0; break;
            case DeviceUtil.STATUS_PARKED: colour = accstatus == 1 || engineidlestatus == 1 ? 3 : 1; break;
            case DeviceUtil.STATUS_OFFLINE: colour = 2; break;
            case DeviceUtil.STATUS_IDLE: colour = 3; break;
            case DeviceUtil.STATUS_OVERSPEED: colour = 4; break;
            default: colour = 5; break;
        }
        return MARKERS[family(icontype)][colour];
    }

    /** Top-view vehicle and arrow icons turn with the course; person and pet pins stand upright. */
    public static boolean deviceIconNeedRotateOnMap(int icontype, int markerResId) {
        return family(icontype) != FAMILY_PERSON;
    }

    /** The POI pin for the POI's icon kind (1, 2, 3; anything else the default pin). */
    public static int getPoiIcon(int icon) {
        switch (icon) {
            case 1: return R.drawable.ic_poi_1;
            case 2: return R.drawable.ic_poi_2;
            case 3: return R.drawable.ic_poi_3;
            default: return R.drawable.ic_poi_default;
        }
    }

    /** The compass direction (8 points) of a course in degrees, 0 = north, clockwise. */
    public static int getDirectionResId(int course) {
        int degrees = ((course % 360) + 360) % 360;
        return DIRECTIONS[((degrees * 2 + 45) / 90) % 8];
    }
}
