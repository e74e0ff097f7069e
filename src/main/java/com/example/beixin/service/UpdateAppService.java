/*
 * Each start queues one download of the url into the app's files/update folder and, once it is
 * saved, opens the system installer on it. Success and failure both stop only that start's id.
 * START_NOT_STICKY keeps the system from restarting the service with a null intent after it is
 * killed.
 */
package com.example.beixin.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.callback.DownloadCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Downloads the new version's package from the "downloadurl" extra into the app's files, then
 * hands it to the system installer.
 */
public class UpdateAppService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra("downloadurl");
        final File dir = new File(getFilesDir(), "update");
        // The saved file takes the url's last path segment as its name, so a url ending in
        // /a/app.apk is saved as files/update/app.apk.
        OkHttpTask.download().url(url).build().queue(new DownloadCallBack(dir.getAbsolutePath(), Uri.parse(url).getLastPathSegment()) {
            @Override
            public void progress(long progress, long total, Integer id) {
            }

            @Override
            public void success(Object path, Integer id) {
                install(new File((String) path));
                // stopSelf(startId) stops the service only if no later start came in, so another
                // queued download keeps it alive.
                stopSelf(startId);
            }

            @Override
            public void error(Call call, String msg, Integer id) {
                Toast.makeText(UpdateAppService.this, "下载失败：" + msg, Toast.LENGTH_SHORT).show();
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".provider", apk)
                : Uri.fromFile(apk);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service, and the read grant
        // lets the installer open the content uri.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only works when started.
        return null;
    }
}
