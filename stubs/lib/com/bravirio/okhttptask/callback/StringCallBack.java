/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): hands the body of a successful
 * response over as text; any other status becomes error() with the status line's message.
 */
package com.bravirio.okhttptask.callback;

import com.bravirio.okhttptask.OkHttpTask;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallBack extends CallBack<String> {

    @Override
    public void onResponse(final Call call, Response response, final Integer id) {
        try {
            final boolean ok = response.isSuccessful();
            final String text = ok ? response.body().string() : response.message();
            OkHttpTask.instance().getMHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        success(text, id);
                    } else {
                        error(call, text, id);
                    }
                }
            });
        } catch (final IOException e) {
            OkHttpTask.instance().getMHandler().post(new Runnable() {
                @Override
                public void run() {
                    error(call, e.getMessage(), id);
                }
            });
        } finally {
            response.close();
        }
    }
}
