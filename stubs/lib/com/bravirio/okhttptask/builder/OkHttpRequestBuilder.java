/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): the url, tag, parameters and
 * headers shared by every request builder. Each setter returns the concrete builder.
 */
package com.bravirio.okhttptask.builder;

import com.bravirio.okhttptask.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {
    protected String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** A null value is sent as an empty string. */
    public B param(String key, String value) {
        params.put(key, value == null ? "" : value);
        return self();
    }

    public B header(String key, String value) {
        headers.put(key, value == null ? "" : value);
        return self();
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return new RequestCall(buildRequest(builder), 0);
    }

    protected abstract Request buildRequest(Request.Builder builder);

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
