/*
 * Test helper that sets up a signed-in teacher and a second chat participant. signIn goes through
 * login, user info and the teacher chat list with LoginRoutesTest.send. It saves the token and
 * user info in UserSession, opens the database named after the teacher id and rewrites the
 * directory table. It must run before startService, whose wait depends on the application token.
 * Peer logs in on its own and opens a separate WebSocket, recording each incoming frame as JSON.
 * Tests search those frames with last and send messages with say.
 */
package com.example.beixin.service;

import android.app.Application;
import android.content.ComponentName;

import com.bravirio.android.kotlin.extract.sp.SharedPreferenceImpl;
import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.RequestCall;
import com.example.beixin.BelvaVioApplication;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.db.helper.DbCore;
import com.example.beixin.db.helper.DbUtils;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.ContactTeacherModel;
import com.example.belvavio.model.TokenModel;
import com.example.belvavio.model.UserInfoModel;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.robolectric.Shadows.shadowOf;

/** Signs a teacher in at the stand-in as the main screen does, and a second teacher as a raw chat peer. */
public final class ChatFixture {
    private ChatFixture() {
    }

    /** Logs in, keeps the session, opens the user's database and fills the teacher directory. */
    public static void signIn(String user) throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous Outcome subclass carries the full generic response type; send returns the
        // data object, hence the cast.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        UserSession.INSTANCE.saveToken(app, token.getToken(), token.getImid());
        UserInfoModel info = (UserInfoModel) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/user/getuserinfo").build(),
                new LoginRoutesTest.Outcome<BaseModel<UserInfoModel>>() {});
        UserSession.INSTANCE.saveUserInfo(app, info);
        SharedPreferenceImpl.INSTANCE.saveString(app, "sp_key_school_id", "S001");
        // The database name includes the teacher id from the user info, so each signed-in teacher
        // gets a separate database; it is opened before DbUtils is used below.
        DbCore.init(app, "BEI_XIN_ONLINE_" + info.getTch_id());
        @SuppressWarnings("unchecked")
        List<ContactTeacherModel> teachers = (List<ContactTeacherModel>) LoginRoutesTest.send(
                OkHttpTask.get().url("http://api.campus.example/im/getteacherchatlist").build(),
                new LoginRoutesTest.Outcome<BaseModel<List<ContactTeacherModel>>>() {});
        List<ImTeacherModel> rows = new ArrayList<>();
        // Each chat-list entry becomes a directory row, with the IM teacher id in both of its
        // first two fields.
        for (ContactTeacherModel t : teachers) {
            rows.add(new ImTeacherModel(t.getIm_teacher_id(), t.getIm_teacher_id(), t.getTeacher_name(), t.getTeacher_photo(),
                    t.getTeacher_phone(), t.getTeacher_sex(), t.getClass_id(), t.getClass_name(), t.getCourse_code(),
                    t.getCourse_name(), t.getFristPinyin(), t.getPinyin()));
        }
        // The old directory is deleted first so repeated sign-ins in one run do not leave
        // duplicate rows.
        DbUtils.getInstance().deleteDbTeacherList();
        DbUtils.getInstance().insertListToTeacherDB(rows);
    }

    /** Creates the chat service as the system would, ready to be bound, and waits for its link. */
    public static WebSocketService startService() throws Exception {
        WebSocketService service = startServiceUnlinked();
        // A non-null application token marks that the service has linked.
        TestServer.await(() -> BelvaVioApplication.getInstance().getToken() != null);
        return service;
    }

    public static WebSocketService startServiceUnlinked() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first so a token left by an earlier test cannot end the wait in startService
        // early.
        BelvaVioApplication.getInstance().setToken(null);
        WebSocketService service = Robolectric.buildService(WebSocketService.class).create().get();
        // Registers the service's binder, so a bindService call for this component connects to
        // this instance rather than creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), service.onBind(null));
        return service;
    }

    /** Another teacher on the chat server, over a plain WebSocket. */
    public static class Peer extends WebSocketListener implements AutoCloseable {
        public final List<JSONObject> frames = new CopyOnWriteArrayList<>();
        public final String imid;
        private final WebSocket socket;

        public Peer(String user) throws Exception {
            this(LoginRoutesTest.login(user, "123456"));
        }

        /** Whoever the login signs in, a student too. */
        public Peer(RequestCall login) throws Exception {
            // Works for any login request, so the same class also serves a student peer.
            TokenModel token = (TokenModel) LoginRoutesTest.send(login, new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
            imid = token.getImid();
            // The token goes in a header of the socket handshake; each peer uses its own new
            // OkHttpClient, apart from the app's client.
            socket = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://service.campus.example:8090/im/socket")
                    .header("token", token.getToken()).build(), this);
            // The constructor returns only after the server's first frame, so a returned peer is
            // connected.
            TestServer.await(() -> !frames.isEmpty());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                // Frames arrive on the socket thread, so the list is a CopyOnWriteArrayList that
                // tests can read while it grows; a frame that is not JSON throws an AssertionError
                // on that thread.
                frames.add(new JSONObject(text));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Scans from the newest frame backwards, returning the latest with this cmd, or null when
         * none has arrived.
         */
        public JSONObject last(String cmd) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                if (cmd.equals(frames.get(i).optString("cmd"))) {
                    return frames.get(i);
                }
            }
            return null;
        }

        /**
         * Sends a one-to-one text frame with is_group 0; msgid comes from the caller, and the
         * tests make it unique with System.nanoTime.
         */
        public void say(String to, String msgid, String text) throws Exception {
            socket.send(new JSONObject().put("cmd", "message").put("data", text).put("is_group", 0).put("msgid", msgid)
                    .put("recid", to).put("rectype", "1").put("type", "1").put("voice_length", 0).toString());
        }

        @Override
        public void close() {
            // 1000 is the WebSocket normal-closure code.
            socket.close(1000, "done");
        }
    }
}
