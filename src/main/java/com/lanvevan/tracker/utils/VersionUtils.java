package com.lanvevan.tracker.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;

/** Offers a newer version of the app: a dialog with the release notes and a link to the download. */
public class VersionUtils {
    private final Context context;
    private final String downloadUrl;
    private final String updateShow;

    public VersionUtils(Context context, String downloadUrl, String updateShow) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateShow = updateShow;
    }

    /**
     * Remembers {@code entry} as the version the app must be updated to (login waits for it) and shows
     * the update dialog; "Update" opens the download link in the browser.
     */
    public void downloadNewVersion(AppUpdataEntry entry) {
        SettingsUtil.setForceUpdateVersionInfo(new ShareData(context), entry);
        new AlertDialog.Builder(context)
                .setTitle(R.string.core_update_title)
                .setMessage(updateShow)
                .setNegativeButton(R.string.core_update_later, null)
                .setPositiveButton(R.string.core_update_now, (dialog, which) -> {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e("No app opens " + downloadUrl);
                    }
                })
                .show();
    }
}
