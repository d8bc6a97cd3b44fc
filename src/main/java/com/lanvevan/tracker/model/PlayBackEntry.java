/*
 * Keeps a server answer's record as one unparsed string.
 */
package com.lanvevan.tracker.model;

public class PlayBackEntry {
    private String record;
    public String getRecord() { return record; }
}
