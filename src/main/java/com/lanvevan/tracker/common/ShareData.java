/*
 * Wraps one private SharedPreferences file with typed getters and setters; each getter returns the
 * given default when the key is absent, and each setter saves one key at a time.
 */
package com.lanvevan.tracker.common;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide settings (SharedPreferences "ShareData"); key "ServerUrl" = the server address. */
public class ShareData {
    protected final SharedPreferences sp;

    public ShareData(Context context) {
        this(context, "ShareData");
    }

    /**
     * Lets a subclass pick another file name; the public constructor always uses the file named
     * ShareData.
     */
    protected ShareData(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once, so a get right after sees the new value,
        // while the disk write happens in the background.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return sp.getLong(key, def);
    }

    public void setLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
