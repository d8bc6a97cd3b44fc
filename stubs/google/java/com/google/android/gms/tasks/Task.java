// Plain stand-in for the Google Play services Tasks API (play-services-tasks): the real one comes with Google Play
// services, which need a phone. Every task here is complete when it is handed out.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The result of an asynchronous call; here always complete and successful (see Tasks.forResult). */
public class Task<TResult> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    /** The listener gets the result on the main thread (posted, as the real task does for a finished task). */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    /** As above, but dropped when the activity has finished or been destroyed before it runs. */
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        MAIN.post(() -> {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }
}
