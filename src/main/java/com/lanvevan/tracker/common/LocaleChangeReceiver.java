package com.lanvevan.tracker.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvevan.tracker.utils.LogUtil;

import java.util.Locale;

/** Told when the system language changes (registered by the login screen); it only logs the change. */
public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            LogUtil.e("Locale changed: " + Locale.getDefault());
        }
    }
}
