/*
 * Holds one user record that mixes account fields (ids, name, contact details), device fields
 * (IMEI, device name and id), feature flags and unit codes. Only customertype, devicename,
 * customerid, name, haschild and type have setters; the rest keep whatever parsing gave them.
 */
package com.lanvevan.tracker.model;

public class UserEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    /**
     * Not Serializable, unlike SubCustomerEntry.RecordBean, so it cannot be put in an Intent as a
     * Serializable extra.
     */
    public static class RecordBean {
        private int customertype;
        private String imei;
        private String devicename;
        /**
         * Kept as a long, unlike the int deviceid of DeviceListEntry.RecordBean, so narrowing one
         * to the other needs a cast.
         */
        private long deviceid;
        private long customerid;
        private String name;
        private String phone;
        private String account;
        private String telephone;
        private String email;
        private String contact;
        private String address;
        /**
         * The feature flags default to false when the parsed answer lacks them; only haschild can
         * be changed afterwards.
         */
        private boolean haschild;
        private boolean importdevice;
        private boolean moveimportpoint;
        private boolean modifyplatformtime;
        private boolean simCardFunction;
        private boolean haschangeimei;
        private boolean hastrips;
        private boolean loadallinplayback;
        private boolean feedback;
        /**
         * type and the four unit fields are raw int codes; nothing here maps them to labels or
         * converts values.
         */
        private int type;
        private int speedunit;
        private int mileageunit;
        private int volumeunit;
        private int temperatureunit;
        public int getCustomertype() { return customertype; }
        public void setCustomertype(int customertype) { this.customertype = customertype; }
        public String getImei() { return imei; }
        public String getDevicename() { return devicename; }
        public void setDevicename(String devicename) { this.devicename = devicename; }
        public long getDeviceid() { return deviceid; }
        public long getCustomerid() { return customerid; }
        public void setCustomerid(long customerid) { this.customerid = customerid; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getPhone() { return phone; }
        public String getAccount() { return account; }
        public String getTelephone() { return telephone; }
        public String getEmail() { return email; }
        public String getContact() { return contact; }
        public String getAddress() { return address; }
        /**
         * Uses get, not is, for haschild, matching SubCustomerEntry.
         */
        public boolean getHaschild() { return haschild; }
        public void setHaschild(boolean haschild) { this.haschild = haschild; }
        public boolean isImportdevice() { return importdevice; }
        public boolean isMoveimportpoint() { return moveimportpoint; }
        public boolean isModifyplatformtime() { return modifyplatformtime; }
        public boolean isSimCardFunction() { return simCardFunction; }
        public boolean isHaschangeimei() { return haschangeimei; }
        public boolean isHastrips() { return hastrips; }
        public boolean isLoadallinplayback() { return loadallinplayback; }
        public boolean isFeedback() { return feedback; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public int getSpeedunit() { return speedunit; }
        public int getMileageunit() { return mileageunit; }
        public int getVolumeunit() { return volumeunit; }
        public int getTemperatureunit() { return temperatureunit; }
    }
}
