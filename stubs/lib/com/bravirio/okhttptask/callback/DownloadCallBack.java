/*
 * Part of the com.bravirio.okhttptask stand-in (see OkHttpTask.kt): writes the body of a successful
 * response to dir/fileName, reporting progress as it goes, then passes the saved file's path to
 * success().
 */
package com.bravirio.okhttptask.callback;

import com.bravirio.okhttptask.OkHttpTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class DownloadCallBack extends CallBack<Object> {
    private final String dir;
    private final String fileName;

    public DownloadCallBack(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void progress(long progress, long total, Integer id);

    @Override
    public void onResponse(final Call call, Response response, final Integer id) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException(response.message());
            }
            File target = new File(dir, fileName);
            target.getParentFile().mkdirs();
            final long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long sofar = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            progress(sofar, total, id);
                        }
                    });
                }
            }
            final String path = target.getAbsolutePath();
            post(new Runnable() {
                @Override
                public void run() {
                    success(path, id);
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    error(call, e.getMessage(), id);
                }
            });
        } finally {
            response.close();
        }
    }

    private void post(Runnable runnable) {
        OkHttpTask.instance().getMHandler().post(runnable);
    }
}
