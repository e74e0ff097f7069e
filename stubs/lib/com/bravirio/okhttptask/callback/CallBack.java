/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): what a queued request reports.
 * onResponse runs on OkHttp's worker thread and decides the outcome; every other method runs on
 * the main thread.
 */
package com.bravirio.okhttptask.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class CallBack<T> {

    public abstract void onResponse(Call call, Response response, Integer id);

    public abstract void success(T t, Integer id);

    public abstract void error(Call call, String msg, Integer id);

    public void empty(Integer id) {
    }

    public void before(Integer id) {
    }

    public void after(Integer id) {
    }
}
