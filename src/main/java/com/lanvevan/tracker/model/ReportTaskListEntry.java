/*
 * Stores a report task's settings: name, report type, device ids and count, emails, run type and
 * schedule flags, start and end times, file type, and several boolean options and integer code
 * lists. The outer class carries no state of its own; RecordBean is the record. It can be edited
 * through its setters and is Serializable, so a whole task can be passed as one serialized object.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class ReportTaskListEntry {
    /**
     * Serializable only as far as its lists are. Gson fills List fields with ArrayList, which
     * serializes, but a list set through setDrivebehavior or setAlarmtype must also be
     * Serializable, or writing the object fails.
     */
    public static class RecordBean implements Serializable {
        private long id;
        private String taskname;
        private int reporttype;
        /**
         * All device ids travel in this one String; devicecount is stored separately and is not
         * derived from it here.
         */
        private String deviceids;
        private int isalldevice;
        private int devicecount;
        private String emails;
        private int runtype;
        private int isrunbyday;
        private int isrunbyweek;
        /**
         * Plain longs, with no ordering check between start and end.
         */
        private long starttime;
        private long endtime;
        private int filetype;
        private boolean isaccon;
        private boolean isaccoff;
        private List<Integer> drivebehavior;
        private List<Integer> alarmtype;
        private boolean isdriftfilter;
        private boolean isgeofencename;
        public String getTaskname() { return taskname; }
        public void setTaskname(String taskname) { this.taskname = taskname; }
        public int getReporttype() { return reporttype; }
        public void setReporttype(int reporttype) { this.reporttype = reporttype; }
        public String getDeviceids() { return deviceids; }
        public void setDeviceids(String deviceids) { this.deviceids = deviceids; }
        public int getIsalldevice() { return isalldevice; }
        public void setIsalldevice(int isalldevice) { this.isalldevice = isalldevice; }
        public int getDevicecount() { return devicecount; }
        public void setDevicecount(int devicecount) { this.devicecount = devicecount; }
        public String getEmails() { return emails; }
        public void setEmails(String emails) { this.emails = emails; }
        public int getRuntype() { return runtype; }
        public void setRuntype(int runtype) { this.runtype = runtype; }
        public int getIsrunbyday() { return isrunbyday; }
        public void setIsrunbyday(int isrunbyday) { this.isrunbyday = isrunbyday; }
        public int getIsrunbyweek() { return isrunbyweek; }
        public void setIsrunbyweek(int isrunbyweek) { this.isrunbyweek = isrunbyweek; }
        public long getStarttime() { return starttime; }
        public void setStarttime(long starttime) { this.starttime = starttime; }
        public long getEndtime() { return endtime; }
        public void setEndtime(long endtime) { this.endtime = endtime; }
        public int getFiletype() { return filetype; }
        public void setFiletype(int filetype) { this.filetype = filetype; }
        /**
         * The accessor names carry an extra "is" because the fields themselves start with it.
         */
        public boolean isIsaccon() { return isaccon; }
        public void setIsaccon(boolean isaccon) { this.isaccon = isaccon; }
        public boolean isIsaccoff() { return isaccoff; }
        public void setIsaccoff(boolean isaccoff) { this.isaccoff = isaccoff; }
        /**
         * Returns the stored list itself, not a copy, so changes made through it alter this
         * record.
         */
        public List<Integer> getDrivebehavior() { return drivebehavior; }
        public void setDrivebehavior(List<Integer> drivebehavior) { this.drivebehavior = drivebehavior; }
        public List<Integer> getAlarmtype() { return alarmtype; }
        public void setAlarmtype(List<Integer> alarmtype) { this.alarmtype = alarmtype; }
        public boolean isIsdriftfilter() { return isdriftfilter; }
        public void setIsdriftfilter(boolean isdriftfilter) { this.isdriftfilter = isdriftfilter; }
        public boolean isIsgeofencename() { return isgeofencename; }
        public void setIsgeofencename(boolean isgeofencename) { this.isgeofencename = isgeofencename; }
    }
}
