/*
 * Holds only the customer type of a parsed user record, read-only.
 */
package com.lanvevan.tracker.model;

public class UserInfoEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int customertype;
        public int getCustomertype() { return customertype; }
    }
}
