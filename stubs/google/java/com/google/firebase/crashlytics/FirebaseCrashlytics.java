// Plain stand-in for Firebase Crashlytics: the real one sends crash reports to Google's servers through Google Play
// services on a phone, which this machine lacks. It keeps the custom keys and log lines in memory and writes them
// to the Android log (tag "Crashlytics").
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final int MAX_LOG_CHARS = 64 * 1024; // like the real one, only the newest 64 KB of log are kept
    private static FirebaseCrashlytics instance;

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final ArrayDeque<String> logLines = new ArrayDeque<>();
    private int logChars;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Log.i(TAG, "key " + key + " = " + value);
    }

    public synchronized void log(String message) {
        String line = String.valueOf(message);
        logLines.addLast(line);
        logChars += line.length();
        while (logChars > MAX_LOG_CHARS && logLines.size() > 1) {
            logChars -= logLines.removeFirst().length();
        }
        Log.i(TAG, line);
    }
}
