/*
 * Holds one response record: a server time and a list of device rows, each carrying a device's
 * identity, position, motion, sensor readings, status codes and the times those values were taken.
 * Eleven of a row's 41 fields have no setter and keep their filled values; the rest have setters,
 * so a row can be changed in place without building a new object. The row reuses
 * DeviceAndGpsoneEntry's driver bean, and many of its field names and types match that class's
 * record.
 */
package com.lanvevan.tracker.model;

import java.util.List;

public class CustomerDeviceAdnGpsEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        /**
         * servertime has a setter, unlike the data list, so it can be replaced after filling; the
         * list itself is reachable only through getData.
         */
        private long servertime;
        /**
         * Stays null, not empty, when nothing filled it, so check for null before iterating.
         */
        private List<DataBean> data;
        public long getServertime() { return servertime; }
        public void setServertime(long servertime) { this.servertime = servertime; }
        public List<DataBean> getData() { return data; }

        public static class DataBean {
            /**
             * deviceid, devicename, imei, devicetype, vehiclepicture, onlinetime, expiretime,
             * icontype, overspeed, fueltime and temperaturetime have no setters and keep their
             * filled values for the row's life.
             */
            private int deviceid;
            private String devicename;
            private String imei;
            private String devicetype;
            /**
             * lat and lng are doubles defaulting to 0.0, so an unfilled row reads as a point at
             * 0,0 rather than as missing.
             */
            private double lat;
            private double lng;
            private String vehiclepicture;
            private long onlinetime;
            private long expiretime;
            private int icontype;
            private int overspeed;
            private int accstatus;
            private int engineidlestatus;
            /**
             * course and speed are ints, so fractional values cannot be held here.
             */
            private int course;
            private int speed;
            /**
             * validate is a primitive boolean, so it reads false when not filled.
             */
            private boolean validate;
            /**
             * The time values are plain longs; nothing in this class converts them or fixes their
             * unit, so compare them only with values from the same source.
             */
            private long gpstime;
            private long systime;
            private long hearttime;
            private long acctime;
            private long airconditiontime;
            private long engineidlestarttime;
            private long fueltime;
            private long temperaturetime;
            private int status;
            /**
             * battery, fuel, fuelpercentage and humidity are kept as strings, so they may be null
             * or non-numeric and need a guarded parse before any arithmetic.
             */
            private String battery;
            private String fuel;
            private String fuelpercentage;
            private String humidity;
            private int chargestatus;
            private int defencestatus;
            private int doorstatus;
            private int oilpowerstatus;
            private int airconditionstatus;
            /**
             * externalpower, odometer and todaymileage are doubles that read 0.0 when unfilled,
             * which cannot be told apart from a real zero.
             */
            private double externalpower;
            /**
             * temperature is a single string kept beside temperaturelist; the two are separate
             * fields and neither setter updates the other.
             */
            private String temperature;
            private boolean hasobddata;
            private double odometer;
            private double todaymileage;
            private List<String> temperaturelist;
            /**
             * The driver bean type comes from DeviceAndGpsoneEntry, so changing that nested class
             * changes this row's shape too.
             */
            private DeviceAndGpsoneEntry.DriverinfoBean driverinfo;
            public int getDeviceid() { return deviceid; }
            public String getDevicename() { return devicename; }
            public String getImei() { return imei; }
            public String getDevicetype() { return devicetype; }
            public double getLat() { return lat; }
            public void setLat(double lat) { this.lat = lat; }
            public double getLng() { return lng; }
            public void setLng(double lng) { this.lng = lng; }
            public String getVehiclepicture() { return vehiclepicture; }
            public long getOnlinetime() { return onlinetime; }
            public long getExpiretime() { return expiretime; }
            public int getIcontype() { return icontype; }
            public int getOverspeed() { return overspeed; }
            public int getAccstatus() { return accstatus; }
            public void setAccstatus(int accstatus) { this.accstatus = accstatus; }
            public int getEngineidlestatus() { return engineidlestatus; }
            public void setEngineidlestatus(int engineidlestatus) { this.engineidlestatus = engineidlestatus; }
            public int getCourse() { return course; }
            public void setCourse(int course) { this.course = course; }
            public int getSpeed() { return speed; }
            public void setSpeed(int speed) { this.speed = speed; }
            public boolean isValidate() { return validate; }
            public void setValidate(boolean validate) { this.validate = validate; }
            public long getGpstime() { return gpstime; }
            public void setGpstime(long gpstime) { this.gpstime = gpstime; }
            public long getSystime() { return systime; }
            public void setSystime(long systime) { this.systime = systime; }
            public long getHearttime() { return hearttime; }
            public void setHearttime(long hearttime) { this.hearttime = hearttime; }
            public long getAcctime() { return acctime; }
            public void setAcctime(long acctime) { this.acctime = acctime; }
            public long getAirconditiontime() { return airconditiontime; }
            public void setAirconditiontime(long airconditiontime) { this.airconditiontime = airconditiontime; }
            public long getEngineidlestarttime() { return engineidlestarttime; }
            public void setEngineidlestarttime(long engineidlestarttime) { this.engineidlestarttime = engineidlestarttime; }
            public long getFueltime() { return fueltime; }
            public long getTemperaturetime() { return temperaturetime; }
            public int getStatus() { return status; }
            public void setStatus(int status) { this.status = status; }
            public String getBattery() { return battery; }
            public void setBattery(String battery) { this.battery = battery; }
            public String getFuel() { return fuel; }
            public void setFuel(String fuel) { this.fuel = fuel; }
            public String getFuelpercentage() { return fuelpercentage; }
            public void setFuelpercentage(String fuelpercentage) { this.fuelpercentage = fuelpercentage; }
            public String getHumidity() { return humidity; }
            public void setHumidity(String humidity) { this.humidity = humidity; }
            public int getChargestatus() { return chargestatus; }
            public void setChargestatus(int chargestatus) { this.chargestatus = chargestatus; }
            public int getDefencestatus() { return defencestatus; }
            public void setDefencestatus(int defencestatus) { this.defencestatus = defencestatus; }
            public int getDoorstatus() { return doorstatus; }
            public void setDoorstatus(int doorstatus) { this.doorstatus = doorstatus; }
            public int getOilpowerstatus() { return oilpowerstatus; }
            public void setOilpowerstatus(int oilpowerstatus) { this.oilpowerstatus = oilpowerstatus; }
            public int getAirconditionstatus() { return airconditionstatus; }
            public void setAirconditionstatus(int airconditionstatus) { this.airconditionstatus = airconditionstatus; }
            public double getExternalpower() { return externalpower; }
            public void setExternalpower(double externalpower) { this.externalpower = externalpower; }
            public String getTemperature() { return temperature; }
            public void setTemperature(String temperature) { this.temperature = temperature; }
            /**
             * This boolean getter uses the get prefix, unlike isValidate above, so search for both
             * forms when looking for boolean reads.
             */
            public boolean getHasobddata() { return hasobddata; }
            public void setHasobddata(boolean hasobddata) { this.hasobddata = hasobddata; }
            public double getOdometer() { return odometer; }
            public void setOdometer(double odometer) { this.odometer = odometer; }
            public double getTodaymileage() { return todaymileage; }
            public void setTodaymileage(double todaymileage) { this.todaymileage = todaymileage; }
            /**
             * Returns the stored list itself, and the setter below stores the caller's reference,
             * so a change made through either is seen by both sides.
             */
            public List<String> getTemperaturelist() { return temperaturelist; }
            public void setTemperaturelist(List<String> temperaturelist) { this.temperaturelist = temperaturelist; }
            public DeviceAndGpsoneEntry.DriverinfoBean getDriverinfo() { return driverinfo; }
            public void setDriverinfo(DeviceAndGpsoneEntry.DriverinfoBean driverinfo) { this.driverinfo = driverinfo; }
        }
    }
}
