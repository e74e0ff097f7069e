/*
 * Checks the header interceptor on the shared OkHttpTask client against a local TestServer. A
 * saved token is sent as the token header on ordinary paths and left off on the login and area
 * list paths. A 401 answer is posted on RxBus as the integer 401.
 */
package com.example.beixin.common;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NormalCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AuthInterceptorTest {

    /**
     * Queues an asynchronous GET and waits until the after callback runs, which follows either
     * success or error. It then returns the token header of the last request the server received,
     * or null when that request had none.
     */
    private String send(TestServer server, String path) throws InterruptedException {
        final List<String> done = new ArrayList<>();
        OkHttpTask.get().url(server.url(path)).build().queue(new NormalCallBack<BaseModel<Object>>() {
            @Override
            public void success(BaseModel<Object> model, Integer id) {
            }

            @Override
            public void error(Call call, String msg, Integer id) {
            }

            @Override
            public void after(Integer id) {
                done.add("after");
            }
        });
        TestServer.await(() -> !done.isEmpty());
        return server.received.get(server.received.size() - 1).getFirst("token");
    }

    @Test
    public void sendsTheTokenExceptOnTheOpenPaths() throws Exception {
        // The first value is the token the interceptor sends; the second is not checked here.
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), "tok-1", "im-1");
        try (TestServer server = new TestServer()) {
            server.answer("/user/getuserinfo", 200, "{\"data\":{}}")
                    .answer("/user/login", 200, "{\"data\":{}}")
                    .answer("/area/list", 200, "{\"data\":[]}");

            assertEquals("tok-1", send(server, "/user/getuserinfo"));
            assertNull(send(server, "/user/login"));
            assertNull(send(server, "/area/list"));
        }
    }

    @Test
    public void reportsAnUnauthorizedAnswerOnTheBus() throws Exception {
        final List<Integer> posted = new ArrayList<>();
        // Subscribes before any request so the post caused by the 401 answer is captured; only
        // Integer events are collected.
        RxBus.INSTANCE.ofType(Integer.class).subscribe(posted::add);
        try (TestServer server = new TestServer()) {
            server.answer("/tchTask/list", 401, "{\"msg\":\"请重新登录\"}");
            send(server, "/tchTask/list");
        }
        // Exactly one event was posted, so the list prints as [401].
        assertEquals("[401]", posted.toString());
    }
}
