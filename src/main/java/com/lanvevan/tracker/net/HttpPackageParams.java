package com.lanvevan.tracker.net;

import java.util.Map;

/**
 * One request: the url key (a path of Constants.Urls, joined to the server address when sent, or an
 * absolute url) and its form parameters.
 */
public class HttpPackageParams {
    private final String url;
    private final Map<String, String> params;
    private boolean notRetry;

    public HttpPackageParams(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /** Exactly the string given to the constructor. */
    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** True: the request is never sent a second time on a connection failure (e.g. a card transfer). */
    public void setNotRetry(boolean notRetry) {
        this.notRetry = notRetry;
    }

    public boolean isNotRetry() {
        return notRetry;
    }
}
