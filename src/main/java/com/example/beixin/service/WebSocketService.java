/*
 * All link and acknowledgement state is touched from the main-thread handler: OkHttp's listener
 * callbacks are posted onto it, and every callback is first checked against the current socket.
 * markSending puts an id into pending and unsent; the next sent frame whose msgid is not itself
 * pending claims every unsent id, so one "sendStatus" can confirm several messages. The timeout
 * fails any id still in pending. A loss of the current socket clears it and schedules a single
 * reconnect.
 */
package com.example.beixin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.example.beixin.BelvaVioApplication;
import com.example.beixin.bus.EventType;
import com.example.beixin.common.ApiUrls;
import com.example.beixin.db.entity.ContactRecentModel;
import com.example.beixin.db.helper.DbUtils;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.db.entity.ImStudentModel;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.belvavio.model.UserInfoModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat link: one WebSocket to the user's chat server (ApiUrls.socketUrl, else the user info's
 * webim_server), opened when the service is created and reopened after a loss unless it was closed
 * by hand. It sends the screens' frames, waits for each message's "sendStatus" and marks the
 * message failed when none comes in time, stores incoming messages and their recent rows, and hands
 * every frame to the screens as a WEBSOCKET_ACTION broadcast.
 */
public class WebSocketService extends Service {
    public static final String ACTION = "WEBSOCKET_ACTION";
    /**
     * Milliseconds to wait for an acknowledgement: 15 seconds.
     */
    static final long ACK_TIMEOUT = 15000;
    /**
     * Milliseconds between a loss and the next connect attempt.
     */
    static final long RECONNECT_DELAY = 3000;

    /**
     * Static, so it carries over between service instances; onCreate resets it to false. Setting
     * it only stops later connect calls and leaves an open socket open.
     */
    private static boolean manualClose;

    /**
     * OkHttp runs listener callbacks on its own threads, so they are posted here before they touch
     * socket or the acknowledgement maps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebSocketBinder binder = new WebSocketBinder();
    /**
     * A ping every 30 seconds makes a dead link end in onFailure, which starts a reconnect.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    /** Message ids waiting for their acknowledgement. */
    private final Set<String> pending = new HashSet<>();
    /** Ids registered since the last frame went out; the next frame's msgid stands for them. */
    private final List<String> unsent = new ArrayList<>();
    /** The msgid of a sent frame and the message ids it acknowledges. */
    private final Map<String, List<String>> sent = new HashMap<>();
    /**
     * The current link; it is null between a loss and the reconnect, and callbacks from older
     * sockets are ignored by comparing against it.
     */
    private WebSocket socket;
    /**
     * Keeps connect from reopening the link after onDestroy.
     */
    private boolean destroyed;

    /** true: the link is closed by hand and is not reopened. */
    public static void setManualClose(boolean close) {
        manualClose = close;
    }

    public class WebSocketBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manualClose = false;
        connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // During the wait after a loss this connects at once, and the delayed reconnect then finds
        // socket set and does nothing.
        if (socket == null) {
            connect();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Drops the pending reconnect and every acknowledgement timeout, so no message is marked
        // failed after the service is gone.
        handler.removeCallbacksAndMessages(null);
        if (socket != null) {
            // Code 1000 is a normal close; the onClosed that follows finds socket null and does
            // not reconnect.
            socket.close(1000, "closed");
            socket = null;
        }
        super.onDestroy();
    }

    private void connect() {
        if (destroyed || manualClose) {
            return;
        }
        // The configured socketUrl wins; webim_server is used only when socketUrl is empty.
        String url = ApiUrls.socketUrl;
        UserInfoModel user = UserSession.INSTANCE.getUserInfo(this);
        if (TextUtils.isEmpty(url) && user != null) {
            url = user.getWebim_server();
        }
        String token = UserSession.INSTANCE.getToken(this);
        // OkHttp's header rejects a null value, so a missing token is sent as an empty one.
        Request request = new Request.Builder().url(url).header("token", token == null ? "" : token).build();
        // The socket is set before the handshake ends; frames sent meanwhile are queued by OkHttp.
        socket = client.newWebSocket(request, new Listener());
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Frames that arrive from a replaced socket are dropped.
                    if (webSocket == socket) {
                        receive(text);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            lost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket);
        }
    }

    private void lost(final WebSocket webSocket) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A stale socket's loss is ignored, so only one reconnect is scheduled per link.
                if (webSocket != socket) {
                    return;
                }
                // While socket is null, send skips the network but still does the bookkeeping, so
                // the timeout later fails those messages.
                socket = null;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == null) {
                            connect();
                        }
                    }
                }, RECONNECT_DELAY);
            }
        });
    }

    /** Sends a frame as it is. */
    public void send(String text) {
        // Text that is not JSON gives an empty msgid, and such a frame goes out with no
        // bookkeeping.
        String msgid = parse(text).optString("msgid");
        // A resent message's own id: it confirms only itself. Otherwise, after markSending("a")
        // and markSending("b"), sending a frame with msgid "x" stores x to [a, b] and empties
        // unsent.
        if (pending.contains(msgid)) {
            unsent.remove(msgid);
            sent.put(msgid, Collections.singletonList(msgid));
        } else if (!TextUtils.isEmpty(msgid)) {
            sent.put(msgid, new ArrayList<>(unsent));
            unsent.clear();
        }
        if (socket != null) {
            socket.send(text);
        }
    }

    public void sendText(String text) {
        send(text);
    }

    /** msgId waits for its acknowledgement; without one in time it is marked failed. */
    public void markSending(final String msgId) {
        // A repeat call adds no second entry, but it posts another timer, and the first timer to
        // fire while the id is still pending fails it.
        pending.add(msgId);
        if (!unsent.contains(msgId)) {
            unsent.add(msgId);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // remove returns false once the acknowledgement has come, so the timer then does
                // nothing.
                if (pending.remove(msgId)) {
                    fail(msgId);
                }
            }
        }, ACK_TIMEOUT);
    }

    public void setPendingId(String id) {
        markSending(id);
    }

    /**
     * Also drops the id from unsent, so the next frame does not claim it.
     */
    public void fail(String msgId) {
        unsent.remove(msgId);
        MessageDbModel model = DbUtils.getInstance().getMessageById(msgId);
        // A message that is not stored gets no update and no event.
        if (model == null) {
            return;
        }
        model.setStatus(2);
        model.setIsResend(true);
        DbUtils.getInstance().saveOrUpdateMessage(model);
        Bundle bundle = new Bundle();
        bundle.putSerializable("msg", model);
        RxBus.INSTANCE.post(new RxBus.MsgEvent(EventType.Codes.getSessionCode(), bundle));
    }

    private void receive(String text) {
        JSONObject frame = parse(text);
        String cmd = frame.optString("cmd");
        if ("init".equals(cmd)) {
            // The init frame's client_id is handed to the application's setToken.
            BelvaVioApplication.getInstance().setToken(frame.optString("client_id"));
        } else if ("sendStatus".equals(cmd) && frame.optInt("status") == 1) {
            List<String> ids = sent.remove(frame.optString("msgid"));
            // An acknowledgement for a msgid that was never sent through send confirms that id
            // alone.
            for (String id : ids == null ? Collections.singletonList(frame.optString("msgid")) : ids) {
                pending.remove(id);
                MessageDbModel model = DbUtils.getInstance().getMessageById(id);
                if (model != null) {
                    model.setStatus(1);
                    model.setIsResend(false);
                    model.setProgress(100);
                    DbUtils.getInstance().saveOrUpdateMessage(model);
                }
            }
        } else if ("fromMsg".equals(cmd)) {
            store(frame);
        }
        // Every frame, including init, acknowledgements and unparsable text, goes out raw after
        // the database writes, so receivers read rows that are already updated.
        sendBroadcast(new Intent(ACTION).setPackage(getPackageName()).putExtra("message", text));
    }

    /** Keeps an incoming message and the recent row of the other party. */
    private void store(JSONObject frame) {
        DbUtils db = DbUtils.getInstance();
        // sendtype 1 means sendid sent this to the user; otherwise the user is the sender and tid
        // is the other party.
        boolean toMe = frame.optInt("sendtype") == 1;
        String userId = UserSession.INSTANCE.getImid(this);
        String other = toMe ? frame.optString("sendid") : frame.optString("tid");
        String msgid = frame.optString("msgid");
        String now = String.valueOf(System.currentTimeMillis());
        // A duplicate msgid changes nothing here, but receive still broadcasts the frame.
        if (db.isHaveMsgId(msgid)) {
            return;
        }
        String type = frame.optString("type");
        String data = frame.optString("data");
        // The file url is fileUploadUrl followed by data, and type "3" gets 0 instead of 1 at that
        // position.
        db.insertMessage2Table(new MessageDbModel(msgid, toMe ? other : userId, toMe ? userId : other, data,
                ApiUrls.fileUploadUrl + data, type, now, 1, false, !toMe, 1, toMe ? 1 : 2,
                frame.optInt("voice_length"), "3".equals(type) ? 0 : 1, frame.optInt("ptype"), false, 100));

        List<ContactRecentModel> rows = db.getDbRecentListById(other);
        // Takes the first stored row for that party, or builds a new one from the directories.
        ContactRecentModel recent = rows.isEmpty() ? contact(other) : rows.get(0);
        recent.setContent(data);
        recent.setTime(now);
        // Only incoming messages raise the unread count.
        if (toMe) {
            recent.setCount(recent.getCount() + 1);
        }
        db.insertRecentDB(recent);
        // Event code 12345 carries no bundle and follows each stored message.
        RxBus.INSTANCE.post(new RxBus.MsgEvent(12345, null));
    }

    /** A new recent row for id, named from the teacher or student directory. */
    private ContactRecentModel contact(String id) {
        ContactRecentModel recent = new ContactRecentModel();
        recent.setTeacher_id(id);
        ImTeacherModel teacher = DbUtils.getInstance().getDbTeacherModelById(id);
        ImStudentModel student = DbUtils.getInstance().getDbStudentById(id);
        if (id.equals(teacher.getTeacher_id())) {
            recent.setTeacher_name(teacher.getTeacher_name());
            recent.setTeacher_sex(teacher.getTeacher_sex());
            recent.setTeacher_photo(teacher.getTeacher_photo());
            recent.setCourse_name(teacher.getCourse_name() == null ? "" : teacher.getCourse_name());
        } else if (student != null) {
            recent.setTeacher_name(student.getStudent_name());
            recent.setTeacher_sex(student.getStudent_sex());
            recent.setTeacher_photo(student.getStudent_photo());
            recent.setCourse_name("");
        } else {
            // With neither directory knowing the id, the id itself is the name.
            recent.setTeacher_name(id);
            recent.setCourse_name("");
        }
        recent.setTitle(recent.getTeacher_name());
        return recent;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // Any parse error gives an empty object, so optString returns "" and optInt 0, no
            // branch in receive matches, and the frame is only broadcast.
            return new JSONObject();
        }
    }
}
