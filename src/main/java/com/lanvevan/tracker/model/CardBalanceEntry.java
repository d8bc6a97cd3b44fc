/*
 * Read-only holder of four int point counts in one record; a count missing from the filled data
 * reads as 0, the same as a real zero.
 */
package com.lanvevan.tracker.model;

public class CardBalanceEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int importpoint;
        private int zsimportpoint;
        private int yearrechargepoint;
        private int zsrechargepoint;
        public int getImportpoint() { return importpoint; }
        public int getZsimportpoint() { return zsimportpoint; }
        public int getYearrechargepoint() { return yearrechargepoint; }
        public int getZsrechargepoint() { return zsrechargepoint; }
    }
}
