package com.lanvevan.tracker.model;

import java.io.Serializable;

public class SubCustomerEntry {
    public static class RecordBean implements Serializable {
        private int customerid;
        private String name;
        private boolean haschild;
        public void setCustomerid(int customerid) { this.customerid = customerid; }
        public void setName(String name) { this.name = name; }
        public boolean getHaschild() { return haschild; }
        public void setHaschild(boolean haschild) { this.haschild = haschild; }
    }
}
