/*
 * Read-only holder of one record: a position, device and fence names, an alarm type code with its
 * name, extra text, two long time values and a speed. Nothing here assigns the fields, so they
 * keep null, 0 or 0.0 until filled from outside.
 */
package com.lanvevan.tracker.model;

public class ArmDetailEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private double lat;
        private double lng;
        private String devicename;
        private int alarmtype;
        private String alarmname;
        private String fencename;
        private String extra;
        private long gpstime;
        private long receivetime;
        /**
         * speed is text, unlike the numeric position, so any arithmetic on it needs a parse that
         * can fail on null or non-numeric input.
         */
        private String speed;
        public double getLat() { return lat; }
        public double getLng() { return lng; }
        public String getDevicename() { return devicename; }
        public int getAlarmtype() { return alarmtype; }
        public String getAlarmname() { return alarmname; }
        public String getFencename() { return fencename; }
        public String getExtra() { return extra; }
        public long getGpstime() { return gpstime; }
        public long getReceivetime() { return receivetime; }
        public String getSpeed() { return speed; }
    }
}
