/*
 * Serializable list of id/value records; the nested record must also be Serializable, or
 * serializing a non-empty list would fail.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class AlertMetaEntry implements Serializable {
    private List<RecordBean> record;
    public List<RecordBean> getRecord() { return record; }

    public static class RecordBean implements Serializable {
        private int id;
        private String value;
        public int getId() { return id; }
        public String getValue() { return value; }
    }
}
