/*
 * Opens WebViewActivity with title and URL extras, checks the title bar and the URL handed to the
 * WebView, then fetches the same URL through OkHttpTask to check the page StandInServer serves.
 * Robolectric's WebView renders nothing, so the page content can only be checked by this separate
 * request. The test ends by closing the screen with tvClose.
 */
package com.example.belvavio.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.callback.StringCallBack;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheServedPageUnderItsTitle() throws Exception {
        // The server starts before the activity is built, so the URL can be served once the
        // request is made.
        StandInServer.start();
        String url = "http://api.campus.example/html_data/app/login_in/retrieve_password.jsp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webview_title", "忘记密码").putExtra("webview_url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("忘记密码", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // getLastLoadedUrl records what loadUrl received; it does not show that a page arrived.
        assertEquals(url, shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        final List<String> page = new ArrayList<>();
        // Both callbacks add to the list, so the wait ends on success or on failure, and on
        // failure the assertion message shows the error text.
        OkHttpTask.get().url(url).build().queue(new StringCallBack() {
            @Override
            public void success(String html, Integer id) {
                page.add(html);
            }

            @Override
            public void error(Call call, String msg, Integer id) {
                page.add(msg);
            }
        });
        TestServer.await(() -> !page.isEmpty());
        assertTrue(page.get(0), page.get(0).contains("<title>忘记密码</title>"));

        View close = activity.findViewById(R.id.tvClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // isFinishing turns true as soon as finish() is called, without running the rest of the
        // lifecycle.
        assertTrue(activity.isFinishing());
    }
}
