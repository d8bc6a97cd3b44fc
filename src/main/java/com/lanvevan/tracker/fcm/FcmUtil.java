package com.lanvevan.tracker.fcm;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanvevan.tracker.common.ShareData;

/** Push messaging token. */
public class FcmUtil {
    /** Fetches this install's messaging token and stores it in ShareData under "FcmToken". */
    public static void fetchToken(final ShareData shareData) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            if (token != null) {
                shareData.setString("FcmToken", token);
            }
        });
    }
}
