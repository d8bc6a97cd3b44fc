/*
 * Holds one parsed device record. It has no setters or constructor, so its fields are filled only
 * by reflective parsing such as Gson's, and otherwise stay null or 0.
 */
package com.lanvevan.tracker.model;

public class DeviceEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int optimistic;
        private String name;
        private String carnum;
        private int icontype;
        public int getOptimistic() { return optimistic; }
        public String getName() { return name; }
        public String getCarnum() { return carnum; }
        public int getIcontype() { return icontype; }
    }
}
