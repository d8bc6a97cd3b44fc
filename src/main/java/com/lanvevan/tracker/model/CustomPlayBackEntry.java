/*
 * Mutable point of a played-back track with a double longitude and latitude, a long time, an int
 * hangxiang and a double speed; setters store values unchecked, so any range check belongs to the
 * code that calls them.
 */
package com.lanvevan.tracker.model;

public class CustomPlayBackEntry {
    private double lng;
    private double lat;
    private long time;
    private int hangxiang;
    private double speed;
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getHangxiang() { return hangxiang; }
    public void setHangxiang(int hangxiang) { this.hangxiang = hangxiang; }
    public double getSpeed() { return speed; }
    public void setSpeed(double speed) { this.speed = speed; }
}
