/*
 * Holds a name, phone and email record parsed from a server answer, with no setters.
 */
package com.lanvevan.tracker.model;

public class ServerInfoEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private String name;
        private String phone;
        private String email;
        public String getName() { return name; }
        public String getPhone() { return phone; }
        public String getEmail() { return email; }
    }
}
