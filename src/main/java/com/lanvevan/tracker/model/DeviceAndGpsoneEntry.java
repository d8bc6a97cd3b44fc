/*
 * Holds one device record with identity, position, motion, sensor and status fields, plus a small
 * driver bean. The record and the driver bean are Serializable while the outer wrapper is not, so
 * only the record can be serialized on its own. Only five record fields have setters (deviceid,
 * devicename, carnumber, icontype, optimistic); all others are read-only after filling.
 */
package com.lanvevan.tracker.model;

import java.io.Serializable;
import java.util.List;

public class DeviceAndGpsoneEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    /**
     * With no serialVersionUID declared, Java derives one from the class's shape, so adding,
     * removing or retyping a field makes earlier serialized copies fail to read with
     * InvalidClassException.
     */
    public static class RecordBean implements Serializable {
        private int deviceid;
        private String devicename;
        private String carnumber;
        private String simcard;
        private int icontype;
        private int optimistic;
        /**
         * customerid is a long with no setter, while deviceid above is an int that has one.
         */
        private long customerid;
        private double lat;
        private double lng;
        /**
         * servertime sits on the record itself here, whereas CustomerDeviceAdnGpsEntry keeps it on
         * its outer record beside the device list.
         */
        private long servertime;
        private long systime;
        private long hearttime;
        private int speed;
        private int overspeed;
        private int course;
        private boolean validate;
        private int engineidlestatus;
        /**
         * Serializing the record also serializes driverinfo, so DriverinfoBean must stay
         * Serializable; otherwise a non-null driver would throw NotSerializableException.
         */
        private DriverinfoBean driverinfo;
        private int accstatus;
        private long acctime;
        private String battery;
        private int airconditionstatus;
        private long airconditiontime;
        private String fuel;
        private String fuelpercentage;
        private long fueltime;
        private int defencestatus;
        private int doorstatus;
        private int oilpowerstatus;
        private int chargestatus;
        private double externalpower;
        /**
         * Declared as List, which is not Serializable itself; serializing the record succeeds only
         * if the list object actually stored is Serializable, as ArrayList is.
         */
        private List<String> temperaturelist;
        private long temperaturetime;
        private String humidity;
        private double odometer;
        private double todaymileage;
        private String vehiclepicture;
        private long onlinetime;
        private long expiretime;
        public int getDeviceid() { return deviceid; }
        public void setDeviceid(int deviceid) { this.deviceid = deviceid; }
        public String getDevicename() { return devicename; }
        public void setDevicename(String devicename) { this.devicename = devicename; }
        public String getCarnumber() { return carnumber; }
        public void setCarnumber(String carnumber) { this.carnumber = carnumber; }
        public String getSimcard() { return simcard; }
        public int getIcontype() { return icontype; }
        public void setIcontype(int icontype) { this.icontype = icontype; }
        public int getOptimistic() { return optimistic; }
        public void setOptimistic(int optimistic) { this.optimistic = optimistic; }
        public long getCustomerid() { return customerid; }
        public double getLat() { return lat; }
        public double getLng() { return lng; }
        public long getServertime() { return servertime; }
        public long getSystime() { return systime; }
        public long getHearttime() { return hearttime; }
        public int getSpeed() { return speed; }
        public int getOverspeed() { return overspeed; }
        public int getCourse() { return course; }
        public boolean isValidate() { return validate; }
        public int getEngineidlestatus() { return engineidlestatus; }
        public DriverinfoBean getDriverinfo() { return driverinfo; }
        public int getAccstatus() { return accstatus; }
        public long getAcctime() { return acctime; }
        public String getBattery() { return battery; }
        public int getAirconditionstatus() { return airconditionstatus; }
        public long getAirconditiontime() { return airconditiontime; }
        public String getFuel() { return fuel; }
        public String getFuelpercentage() { return fuelpercentage; }
        public long getFueltime() { return fueltime; }
        public int getDefencestatus() { return defencestatus; }
        public int getDoorstatus() { return doorstatus; }
        public int getOilpowerstatus() { return oilpowerstatus; }
        public int getChargestatus() { return chargestatus; }
        public double getExternalpower() { return externalpower; }
        public List<String> getTemperaturelist() { return temperaturelist; }
        public long getTemperaturetime() { return temperaturetime; }
        public String getHumidity() { return humidity; }
        public double getOdometer() { return odometer; }
        public double getTodaymileage() { return todaymileage; }
        public String getVehiclepicture() { return vehiclepicture; }
        public long getOnlinetime() { return onlinetime; }
        public long getExpiretime() { return expiretime; }
    }

    /**
     * Both fields are strings with no setters, so a driver's id and name stay as filled; the id is
     * a String here, unlike the int device id.
     */
    public static class DriverinfoBean implements Serializable {
        private String id;
        private String name;
        public String getId() { return id; }
        public String getName() { return name; }
    }
}
