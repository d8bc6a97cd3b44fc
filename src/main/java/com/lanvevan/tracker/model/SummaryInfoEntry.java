/*
 * Holds account totals as read-only ints: device, stock, expired and customer counts, plus four
 * point figures. Each is set only by parsing and is 0 when the answer omits it.
 */
package com.lanvevan.tracker.model;

public class SummaryInfoEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int totaldevicecount;
        private int stockcount;
        private int expiredcount;
        private int customercount;
        /**
         * Each point field is stored as given; no total is derived from them here.
         */
        private int yearrechargepoint;
        private int zsrechargepoint;
        private int importpoint;
        private int zsimportpoint;
        public int getTotaldevicecount() { return totaldevicecount; }
        public int getStockcount() { return stockcount; }
        public int getExpiredcount() { return expiredcount; }
        public int getCustomercount() { return customercount; }
        public int getYearrechargepoint() { return yearrechargepoint; }
        public int getZsrechargepoint() { return zsrechargepoint; }
        public int getImportpoint() { return importpoint; }
        public int getZsimportpoint() { return zsimportpoint; }
    }
}
