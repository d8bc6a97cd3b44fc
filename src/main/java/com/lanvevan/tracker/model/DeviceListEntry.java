/*
 * Holds a list of device id and name pairs. The list is filled only by parsing, but each
 * RecordBean can also be built directly with its constructor.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class DeviceListEntry {
    private List<RecordBean> record;
    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private int deviceid;
        private String devicename;
        public RecordBean(int deviceid, String devicename) {
            this.deviceid = deviceid;
            this.devicename = devicename;
        }
        public int getDeviceid() { return deviceid; }
        public String getDevicename() { return devicename; }
    }
}
