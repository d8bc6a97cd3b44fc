/*
 * Read-only holder of one configuration record: an area, a geocoding key, two booleans, a
 * demoaccount string, a demopwdmd5 string and an applink string. Unfilled booleans read false and
 * unfilled strings null, so a null must be treated as an absent value.
 */
package com.lanvevan.tracker.model;

public class ConfigurationEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String area;
        private String googlegeocodingkey;
        private boolean showFindpwd;
        private boolean showdemo;
        private String demoaccount;
        private String demopwdmd5;
        private String applink;
        public String getArea() { return area; }
        public String getGooglegeocodingkey() { return googlegeocodingkey; }
        public boolean isShowFindpwd() { return showFindpwd; }
        public boolean isShowdemo() { return showdemo; }
        public String getDemoaccount() { return demoaccount; }
        public String getDemopwdmd5() { return demopwdmd5; }
        public String getApplink() { return applink; }
    }
}
