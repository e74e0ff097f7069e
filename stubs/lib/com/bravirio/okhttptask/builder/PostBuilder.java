/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): a POST whose parameters go into
 * a form body.
 */
package com.bravirio.okhttptask.builder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostBuilder extends OkHttpRequestBuilder<PostBuilder> {
    @Override
    protected Request buildRequest(Request.Builder builder) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return builder.url(url).post(body.build()).build();
    }
}
