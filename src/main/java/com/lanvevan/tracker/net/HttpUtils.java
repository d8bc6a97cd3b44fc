package com.lanvevan.tracker.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.ShareData;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests to the server: POST with the parameters form-encoded to serverUrl + url, tagged with
 * the caller (and an optional String tag). The answer reaches {@link HttpCallback#onResponse} on the
 * main thread; a network failure delivers a null result; a cancelled request delivers nothing.
 * Also reads the server's envelope {"code":0,"msg":"ok","record":...}.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    // Shares CLIENT's dispatcher and connections; used for requests that must not be sent twice.
    private static final OkHttpClient CLIENT_NO_RETRY = CLIENT.newBuilder().retryOnConnectionFailure(false).build();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The tags of one request: its caller and the optional String tag. */
    private static class Tags {
        final Object caller;
        final String tag;

        Tags(Object caller, String tag) {
            this.caller = caller;
            this.tag = tag;
        }
    }

    public HttpUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void loadData(HttpCallback caller, HttpPackageParams p) {
        loadData(caller, null, p);
    }

    public void loadData(final HttpCallback caller, String tag, final HttpPackageParams p) {
        FormBody.Builder form = new FormBody.Builder();
        if (p.getParams() != null) {
            for (Map.Entry<String, String> e : p.getParams().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request = new Request.Builder()
                .url(buildUrl(p.getUrl()))
                .post(form.build())
                .tag(Tags.class, new Tags(caller, tag))
                .build();
        OkHttpClient client = p.isNotRetry() ? CLIENT_NO_RETRY : CLIENT;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(caller, null, call, null, p);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    body = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    deliver(caller, null, call, null, p);
                    return;
                } finally {
                    response.close();
                }
                deliver(caller, body, call, response, p);
            }
        });
    }

    private void deliver(final HttpCallback caller, final String body, final Call call, final Response response,
                         final HttpPackageParams p) {
        mainHandler.post(() -> {
            if (!call.isCanceled()) {
                caller.onResponse(body, call, response, p);
            }
        });
    }

    /** Cancels every pending request whose caller is {@code tag} or whose String tag equals it. */
    public void cancleByTag(Object tag) {
        if (tag == null) {
            return;
        }
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            cancelIfTagged(call, tag);
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            cancelIfTagged(call, tag);
        }
    }

    private static void cancelIfTagged(Call call, Object tag) {
        Tags tags = call.request().tag(Tags.class);
        if (tags != null && (tags.caller == tag || tag.equals(tags.tag))) {
            call.cancel();
        }
    }

    private String buildUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = new ShareData(context).getString("ServerUrl", context.getString(R.string.server_url));
        if (!server.endsWith("/") && !url.startsWith("/")) {
            server = server + "/";
        }
        return server + url;
    }

    /** The envelope's {@code code}; -1 when the answer is null, not JSON or has no code. */
    public static int getResultByJson(String json) {
        JsonObject obj = parseObject(json);
        if (obj == null || !obj.has("code") || !obj.get("code").isJsonPrimitive()) {
            return -1;
        }
        try {
            return obj.get("code").getAsInt();
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int getResultCodeByJson(String json) {
        return getResultByJson(json);
    }

    /** The envelope's {@code msg}, or "" when there is none. */
    public static String getDesByJson(String json) {
        JsonObject obj = parseObject(json);
        if (obj == null || !obj.has("msg") || !obj.get("msg").isJsonPrimitive()) {
            return "";
        }
        return obj.get("msg").getAsString();
    }

    /** The answer as a JSON object; null when it is null or not a JSON object. */
    public static JsonObject parseObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement el = JsonParser.parseString(json);
            return el.isJsonObject() ? el.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
