/*
 * Stand-in for com.ihsanbal.logging's LoggingInterceptor, which no registry serves: written here
 * from the app's calls. When loggable, it writes each request line and each response status to
 * the Android log under the given tags, with the headers from Level.HEADERS on.
 */
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }
        // BODY logs no more than HEADERS here, unlike the library, whose BODY level also logs
        // request and response bodies.
        boolean headers = builder.level != Level.BASIC;
        Log.println(builder.priority, builder.requestTag, request.method() + " " + request.url() + (headers ? "\n" + request.headers() : ""));
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long ms = (System.nanoTime() - start) / 1000000;
        Log.println(builder.priority, builder.responseTag, response.code() + " " + request.url() + " (" + ms + " ms)" + (headers ? "\n" + response.headers() : ""));
        return response;
    }

    public static class Builder {
        private boolean loggable;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
