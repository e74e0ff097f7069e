/*
 * Checks under Robolectric that starting the application leaves its shared services in place: the
 * singleton instance, a data folder, Fresco, the shared OkHttp client's interceptor order and
 * timeouts, and preference reads through SpUtils.
 */
package com.example.beixin;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.common.AuthInterceptor;
import com.example.beixin.common.UploadInterceptor;
import com.example.beixin.data.AppInitializer;
import com.example.beixin.data.SpUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BelvaVioApplicationTest {

    @Test
    public void startsWholeWithItsServices() {
        BelvaVioApplication app = (BelvaVioApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BelvaVioApplication.getInstance());
        assertTrue(AppInitializer.getInstance().getDataDir().isDirectory());
        assertTrue(Fresco.hasBeenInitialized());

        OkHttpClient client = OkHttpTask.instance().getClient();
        // Checked by index, so the order matters: UploadInterceptor must come before
        // AuthInterceptor among the application interceptors, with Stetho first among the network
        // interceptors.
        assertTrue(client.interceptors().get(0) instanceof UploadInterceptor);
        assertTrue(client.interceptors().get(1) instanceof AuthInterceptor);
        assertTrue(client.networkInterceptors().get(0) instanceof StethoInterceptor);
        assertEquals(15000, client.connectTimeoutMillis());
        assertEquals(30000, client.readTimeoutMillis());

        // Written straight into the preferences file named belvavio, and commit writes
        // synchronously. The assertion below therefore passes only when SpUtils reads that same
        // file.
        app.getSharedPreferences("belvavio", 0).edit().putString("key_username", "t001").commit();
        assertEquals("t001", SpUtils.getString(app, "key_username", ""));
    }
}
