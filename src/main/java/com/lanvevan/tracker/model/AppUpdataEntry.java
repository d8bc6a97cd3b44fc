/*
 * Read-only holder of one record with a version string, an integer versioncode, a downloadurl
 * string and an updateshow string; no setters exist, so unfilled fields stay null or 0.
 */
package com.lanvevan.tracker.model;

public class AppUpdataEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String version;
        private int versioncode;
        private String downloadurl;
        private String updateshow;
        public String getVersion() { return version; }
        public int getVersioncode() { return versioncode; }
        public String getDownloadurl() { return downloadurl; }
        public String getUpdateshow() { return updateshow; }
    }
}
