package com.lanvevan.tracker.net;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives the answer of a request sent with {@link HttpUtils#loadData}, on the main thread.
 * On a network failure {@code result} and {@code response} are null.
 */
public interface HttpCallback {
    void onResponse(String result, Call call, Response response, HttpPackageParams params);
}
