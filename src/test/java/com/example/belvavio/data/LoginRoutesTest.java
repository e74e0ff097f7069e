/*
 * Holds login checks plus helpers other tests call. Outcome collects one callback's result, send
 * queues a call and blocks until it has one, login builds the login request, and record adds a
 * logging interceptor to the shared client. The first test logs in, saves the token in UserSession
 * and then fetches the user's info. The second checks the server's messages for a wrong password
 * and an unknown user.
 */
package com.example.belvavio.data;

import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.RequestCall;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NormalCallBack;
import com.example.belvavio.model.TokenModel;
import com.example.belvavio.model.UserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;

/**
 * Login against the stand-in server, with the requests the login screen sends, through the app's
 * HTTP client, callbacks and session store.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRoutesTest {

    /** Keeps the model a call answers, or its error message; make it an anonymous subclass. */
    public static class Outcome<M extends BaseModel<?>> extends NormalCallBack<M> {
        /**
         * Holds getData() on success or the message String on error, so element 0 is whichever
         * callback ran first.
         */
        final List<Object> result = new ArrayList<>();

        @Override
        public void success(M model, Integer id) {
            result.add(model.getData());
        }

        @Override
        public void error(Call call, String msg, Integer id) {
            result.add(msg);
        }
    }

    public static Object send(RequestCall call, Outcome<?> outcome) throws InterruptedException {
        call.queue(outcome);
        // Blocks until a callback has run. Callers cast the result to the model type, which only
        // works on success.
        TestServer.await(() -> !outcome.result.isEmpty());
        return outcome.result.get(0);
    }

    /** From now on keeps each request to the path that the app's client sends, as "METHOD url"; the client keeps its interceptors. */
    public static List<String> record(String path) {
        // The interceptor adds from OkHttp's threads while the test reads, so a thread-safe list
        // is used.
        List<String> sent = new CopyOnWriteArrayList<>();
        // newBuilder keeps the current client's settings and interceptors, and the new one runs
        // last. Each call to record stacks another interceptor with its own list.
        OkHttpTask.initClient(OkHttpTask.instance().getClient().newBuilder().addInterceptor(chain -> {
            // Only the encoded path is compared, so host and query are ignored; pass a path such
            // as "/user/login".
            if (chain.request().url().encodedPath().equals(path)) {
                // The URL string includes the query, so GET parameters show up, while POST form
                // parameters do not.
                sent.add(chain.request().method() + " " + chain.request().url());
            }
            return chain.proceed(chain.request());
        }).build());
        return sent;
    }

    public static RequestCall login(String user, String password) {
        // School id S001 and user type "1" are fixed; only the user id and password vary.
        return OkHttpTask.post().url("http://api.school.example/user/login")
                .param("schoolid", "S001").param("userid", user).param("pwd", password).param("usertype", "1").build();
    }

    @Test
    public void loginGivesATokenThenTheUserInfo() throws Exception {
        StandInServer.start();
        TokenModel token = (TokenModel) send(login("t001", "123456"), new Outcome<BaseModel<TokenModel>>() {});
        // getuserinfo names no user, so the token must be saved before it is sent.
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), token.getToken(), token.getImid());
        assertEquals("im_t001", token.getImid());

        UserInfoModel info = (UserInfoModel) send(OkHttpTask.get().url("http://api.school.example/user/getuserinfo").build(),
                new Outcome<BaseModel<UserInfoModel>>() {});
        UserSession.INSTANCE.saveUserInfo(RuntimeEnvironment.getApplication(), info);
        assertEquals("王芳", info.getTch_name());
        assertEquals("第一中学", info.getU_school());
        assertEquals("http://service.campus.example/upload", info.getFile_upload_server());
    }

    @Test
    public void aWrongPasswordOrUserGivesTheServersMessage() throws Exception {
        StandInServer.start();
        // On failure Outcome records the error message, so send returns that String.
        assertEquals("密码错误", send(login("t001", "wrong"), new Outcome<BaseModel<TokenModel>>() {}));
        assertEquals("用户不存在", send(login("t404", "123456"), new Outcome<BaseModel<TokenModel>>() {}));
    }
}
