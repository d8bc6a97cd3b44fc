/*
 * Holds a list of points, each with latitude, longitude, a name and an int icon code. All are
 * read-only and filled only by parsing.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class PoiListEntry {
    private List<RecordBean> record;
    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean {
        private double lat;
        private double lng;
        private String poiname;
        private int icon;
        public double getLat() { return lat; }
        public double getLng() { return lng; }
        public String getPoiname() { return poiname; }
        public int getIcon() { return icon; }
    }
}
