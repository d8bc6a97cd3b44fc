/*
 * Holds one alert settings record: int flag fields, most paired with a value field. Only speeding,
 * accidle and parking lack setters and keep their filled values; every other field can be
 * overwritten on this object.
 */
package com.lanvevan.tracker.model;

public class DeviceAlertSettingsEntry {
    private RecordBean record;
    public RecordBean getRecord() { return record; }

    public static class RecordBean {
        private int speeding;
        /**
         * The value fields use three types: speedingvalue and restricteddrivingtime are strings,
         * the oil values floats, accidlevalue and parkingvalue ints. For example
         * Float.toString(5f) gives "5.0", not "5", so format a float on purpose before showing or
         * comparing it.
         */
        private String speedingvalue;
        private int accon;
        private int accoff;
        private int dooropen;
        private int doorclose;
        private int oilsteal;
        /**
         * Float fields default to 0.0f when unfilled, which cannot be told apart from a real zero
         * value.
         */
        private float oilstealvalue;
        private int refuel;
        private float refuelvalue;
        private int lowoil;
        private float lowoilvalue;
        private int accidle;
        private int accidlevalue;
        private int parking;
        private int parkingvalue;
        private int offline;
        private int restricteddriving;
        /**
         * restricteddrivingtime is free text; nothing in this class checks its format.
         */
        private String restricteddrivingtime;
        public int getSpeeding() { return speeding; }
        public String getSpeedingvalue() { return speedingvalue; }
        public void setSpeedingvalue(String speedingvalue) { this.speedingvalue = speedingvalue; }
        public int getAccon() { return accon; }
        public void setAccon(int accon) { this.accon = accon; }
        public int getAccoff() { return accoff; }
        public void setAccoff(int accoff) { this.accoff = accoff; }
        public int getDooropen() { return dooropen; }
        public void setDooropen(int dooropen) { this.dooropen = dooropen; }
        public int getDoorclose() { return doorclose; }
        public void setDoorclose(int doorclose) { this.doorclose = doorclose; }
        public int getOilsteal() { return oilsteal; }
        public void setOilsteal(int oilsteal) { this.oilsteal = oilsteal; }
        public float getOilstealvalue() { return oilstealvalue; }
        public void setOilstealvalue(float oilstealvalue) { this.oilstealvalue = oilstealvalue; }
        public int getRefuel() { return refuel; }
        public void setRefuel(int refuel) { this.refuel = refuel; }
        public float getRefuelvalue() { return refuelvalue; }
        public void setRefuelvalue(float refuelvalue) { this.refuelvalue = refuelvalue; }
        public int getLowoil() { return lowoil; }
        public void setLowoil(int lowoil) { this.lowoil = lowoil; }
        public float getLowoilvalue() { return lowoilvalue; }
        public void setLowoilvalue(float lowoilvalue) { this.lowoilvalue = lowoilvalue; }
        public int getAccidle() { return accidle; }
        public int getAccidlevalue() { return accidlevalue; }
        public void setAccidlevalue(int accidlevalue) { this.accidlevalue = accidlevalue; }
        public int getParking() { return parking; }
        public int getParkingvalue() { return parkingvalue; }
        public void setParkingvalue(int parkingvalue) { this.parkingvalue = parkingvalue; }
        public int getOffline() { return offline; }
        public void setOffline(int offline) { this.offline = offline; }
        public int getRestricteddriving() { return restricteddriving; }
        public void setRestricteddriving(int restricteddriving) { this.restricteddriving = restricteddriving; }
        public String getRestricteddrivingtime() { return restricteddrivingtime; }
        public void setRestricteddrivingtime(String restricteddrivingtime) { this.restricteddrivingtime = restricteddrivingtime; }
    }
}
