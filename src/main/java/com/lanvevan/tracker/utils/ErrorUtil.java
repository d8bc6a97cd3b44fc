/*
 * Maps a server result code to a localized message, falling back to a generic text that carries
 * the code itself.
 */
package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

/** Texts for the server's result codes. */
public class ErrorUtil {
    /** The text of result {@code code}; -1 (no answer) is the network error. */
    public static String getStrByCode(int code, Context context) {
        // Only the codes listed here have their own text; giving another code one needs both a
        // case and a string resource.
        switch (code) {
            case -1:
                return context.getString(R.string.networkError);
            case 10000:
                return context.getString(R.string.code10000);
            case 10001:
                return context.getString(R.string.code10001);
            case 10007:
                return context.getString(R.string.code10007);
            case 20001:
                return context.getString(R.string.code20001);
            case 20002:
                return context.getString(R.string.code20002);
            case 20010:
                return context.getString(R.string.code20010);
            case 20044:
                return context.getString(R.string.code20044);
            case 20116:
                return context.getString(R.string.code20116);
            default:
                // Any other code, 0 included, is passed as a format argument, so the codeUnknown
                // text can show the number.
                return context.getString(R.string.codeUnknown, code);
        }
    }
}
