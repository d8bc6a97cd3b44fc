package com.lanvevan.tracker.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of resolved addresses, keyed by "lat,lng", kept for the life of the process.
 */
public class AddressCache {

    private static final Map<String, String> CACHE = Collections.synchronizedMap(new HashMap<String, String>());

    public static String get(String latlngKey) {
        return latlngKey == null ? null : CACHE.get(latlngKey);
    }

    public static void put(String latlngKey, String address) {
        if (latlngKey != null) {
            CACHE.put(latlngKey, address);
        }
    }
}
