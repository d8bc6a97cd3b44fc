/*
 * Keeps supplier information per customer id in one process-wide synchronized map. get returns
 * null for an id that was never put, and put replaces any earlier entry for that id.
 */
package com.lanvevan.tracker.utils;

import com.lanvevan.tracker.model.ServerInfoEntry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of supplier (provider) information per customer id.
 */
public class SupplierCache {

    /**
     * Every get and put on the map is synchronized, so threads can use it concurrently.
     */
    private static final Map<Long, ServerInfoEntry> CACHE = Collections.synchronizedMap(new HashMap<Long, ServerInfoEntry>());

    public static ServerInfoEntry get(long customerId) {
        return CACHE.get(customerId);
    }

    public static void put(long customerId, ServerInfoEntry entry) {
        CACHE.put(customerId, entry);
    }
}
