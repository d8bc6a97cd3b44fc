/*
 * Holds a list of sub-customer records. Each record is Serializable and lets callers change its
 * id, name and child flag, while account and customer type stay as parsed.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class SubCustomerEntry {
    private List<RecordBean> record;
    /**
     * Returns the stored list itself, so callers can reorder or edit it in place.
     */
    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private int customerid;
        private String name;
        private String account;
        private int customertype;
        private boolean haschild;
        public int getCustomerid() { return customerid; }
        public void setCustomerid(int customerid) { this.customerid = customerid; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getAccount() { return account; }
        public int getCustomertype() { return customertype; }
        public boolean getHaschild() { return haschild; }
        public void setHaschild(boolean haschild) { this.haschild = haschild; }
    }
}
