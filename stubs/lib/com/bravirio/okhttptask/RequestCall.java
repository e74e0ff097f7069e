/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): one built request, sent on the
 * client that OkHttpTask holds.
 */
package com.bravirio.okhttptask;

import com.bravirio.okhttptask.callback.CallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /** Sends the request on the calling thread; the caller closes the response. */
    public Response execute() throws IOException {
        return OkHttpTask.instance().getClient().newCall(request).execute();
    }

    /**
     * Sends the request in the background. before() runs first on the main thread; onResponse()
     * runs on the worker thread and posts its own outcome; error() follows a failure; after() is
     * posted last, so it comes after success, empty or error.
     */
    public void queue(final CallBack<?> callBack) {
        final OkHttpTask task = OkHttpTask.instance();
        task.getMHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.before(id);
            }
        });
        task.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                task.getMHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.error(call, e.getMessage(), id);
                    }
                });
                postAfter(task, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onResponse(call, response, id);
                postAfter(task, callBack);
            }
        });
    }

    private void postAfter(OkHttpTask task, final CallBack<?> callBack) {
        task.getMHandler().post(new Runnable() {
            @Override
            public void run() {
                callBack.after(id);
            }
        });
    }
}
