// Plain stand-in for the Google Play services Tasks API (play-services-tasks): the real one comes with Google Play
// services, which need a phone. Every task here is complete when it is handed out.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
