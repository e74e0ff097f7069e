/*
 * Drives ContactTalkActivity end to end under Robolectric against chat peers from ChatFixture. The
 * first test checks that texts and a picture sent from the input reach the peer, that replies
 * appear at the top of the list, and that message rows in the DbUtils store reach status 1. The
 * second test sends while the socket URL points elsewhere, checks that the row is flagged for
 * resend and the failure notice shows, then restores the URL and resends. The helpers open the
 * screen with the extras the recent list passes and find stored rows by their content.
 */
package com.example.beixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.BelvaVioApplication;
import com.example.beixin.TestServer;
import com.example.beixin.bus.EventType;
import com.example.beixin.common.ApiUrls;
import com.example.beixin.db.helper.DbUtils;
import com.example.beixin.service.ChatFixture;
import com.example.beixin.service.WebSocketService;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.db.entity.MessageDbModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTalkActivityTest {

    private static ContactTalkActivity open() {
        return open("im_t002", "李强");
    }

    private static ContactTalkActivity open(String id, String name) {
        return chat(id, name).get();
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned screen is ready
     * for input.
     */
    private static ActivityController<ContactTalkActivity> chat(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactTalkActivity.class)
                .putExtra("title", name).putExtra("teacher_id", id).putExtra("teacher_name", name)
                .putExtra("teacher_sex", "男").putExtra("teacher_photo", "").putExtra("course_name", "英语");
        return Robolectric.buildActivity(ContactTalkActivity.class, intent).setup();
    }

    private static MessageDbModel row(String content) {
        return row("im_t002", content);
    }

    private static MessageDbModel row(String with, String content) {
        // Returns the first row in that conversation's history whose content matches exactly, or
        // null. The tests append System.nanoTime to their texts so that each content is unique.
        for (MessageDbModel model : DbUtils.getInstance().getHistoryMessage(with, 0)) {
            if (content.equals(model.getContent())) {
                return model;
            }
        }
        return null;
    }

    /** The visible text of the newest row. */
    private static String newest(ContactTalkActivity activity) {
        return shown(activity, 0);
    }

    private static String shown(ContactTalkActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rlvMsg);
        // Measuring and laying out at a fixed 1080 by 1800 makes the RecyclerView bind its
        // holders. Without it, findViewHolderForAdapterPosition would return null here.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.text_message)).getText().toString();
    }

    @Test
    public void aTextAndAPictureGoToTheOtherTeacherAndTheAnswerComesBack() throws Exception {
        ChatFixture.signIn("t001");
        WebSocketService service = ChatFixture.startService();
        try (ChatFixture.Peer peer = new ChatFixture.Peer("t002")) {
            ActivityController<ContactTalkActivity> controller = chat("im_t002", "李强");
            ContactTalkActivity activity = controller.get();
            // nanoTime keeps the text unique, so the peer checks and row cannot match an earlier
            // message.
            String text = "明天的课调到下午 " + System.nanoTime();
            ((EditText) activity.findViewById(R.id.imChatInput)).setText(text);
            activity.findViewById(R.id.chat_send_btn).performClick();
            // Waits until the peer's last fromMsg frame carries this text, then checks that it
            // names im_t001 as the sender.
            TestServer.await(() -> peer.last("fromMsg") != null && text.equals(peer.last("fromMsg").optString("data")));
            assertEquals("im_t001", peer.last("fromMsg").optString("sendid"));
            TestServer.await(() -> row(text).getStatus() == 1);
            assertEquals(text, newest(activity));

            File picture = new File(activity.getCacheDir(), "board.png");
            Files.write(picture.toPath(), "a photo of the board".getBytes("UTF-8"));
            // Feeds the picker's result in directly: request code 233 and a SELECTED_PHOTOS list
            // holding one path.
            activity.onActivityResult(233, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(picture.getPath()))));
            // A picture goes out with type "2", and its data is an upload key, which must start
            // with s001/im/ and end with the file name.
            TestServer.await(() -> "2".equals(peer.last("fromMsg").optString("type")));
            String key = peer.last("fromMsg").optString("data");
            assertTrue(key, key.startsWith("s001/im/") && key.endsWith("board.png"));
            // The local row for the picture stores the file path as its content, and it must reach
            // status 1 with the same upload key as its httpUrl.
            TestServer.await(() -> row(picture.getPath()).getStatus() == 1 && key.equals(row(picture.getPath()).getHttpUrl()));

            String answer = "好的 " + System.nanoTime();
            peer.say("im_t001", "p" + System.nanoTime(), answer);
            TestServer.await(() -> answer.equals(newest(activity)));
            assertEquals(1, row(answer).getStatus().intValue());

            // After the screen stops and starts again, the next message shows once.
            controller.pause().stop().start().resume();
            // After the restart, position 1 must still hold the previous answer. This shows that
            // the new message was added once, not once per subscription.
            String next = "还有一件事 " + System.nanoTime();
            peer.say("im_t001", "p" + System.nanoTime(), next);
            TestServer.await(() -> next.equals(newest(activity)));
            assertEquals(answer, shown(activity, 1));
            // A closed chat no longer takes the events of the bus.
            controller.pause().stop().destroy();
            // Takes the stored row, changes its content and posts it as a session event. Since the
            // chat is destroyed, the newest row must still show the unchanged text.
            MessageDbModel failed = row(next);
            failed.setContent("已关闭");
            Bundle bundle = new Bundle();
            bundle.putSerializable("msg", failed);
            RxBus.INSTANCE.post(new RxBus.MsgEvent(EventType.Codes.getSessionCode(), bundle));
            assertEquals(next, newest(activity));
        }
        // A student, as the student page names them (s1002), gets the message and answers, acknowledged.
        try (ChatFixture.Peer student = new ChatFixture.Peer(OkHttpTask.post().url("http://api.school.example/user/login")
                .param("schoolid", "S001").param("userid", "s1002").param("pwd", "123456").param("usertype", "2").build())) {
            // The student is addressed by the plain id s1002, with no im_ prefix; the peer signed
            // in through the login call above.
            ContactTalkActivity activity = open("s1002", "李四");
            String text = "作业记得订正 " + System.nanoTime();
            ((EditText) activity.findViewById(R.id.imChatInput)).setText(text);
            activity.findViewById(R.id.chat_send_btn).performClick();
            TestServer.await(() -> student.last("fromMsg") != null && text.equals(student.last("fromMsg").optString("data")));
            String answer = "收到 " + System.nanoTime();
            String msgid = "s" + System.nanoTime();
            student.say("im_t001", msgid, answer);
            // Waits until the student side receives a sendStatus frame carrying the msgid of its
            // own reply.
            TestServer.await(() -> student.last("sendStatus") != null && msgid.equals(student.last("sendStatus").optString("msgid")));
            TestServer.await(() -> answer.equals(newest(activity)));
            // The conversation id here is s1002, so row looks in that history and not in the
            // default im_t002.
            assertEquals(1, row("s1002", text).getStatus().intValue());
        } finally {
            // Runs whether or not the assertions pass, so the service does not outlive the test.
            service.onDestroy();
        }
    }

    @Test
    public void aMessageWithoutAckIsMarkedFailedAndCanBeSentAgainOnceTheLinkIsBack() throws Exception {
        ChatFixture.signIn("t001");
        // Saved so that both the normal path and finally can restore it; socketUrl is a static
        // field and would otherwise carry into later tests.
        String server = ApiUrls.socketUrl;
        ApiUrls.socketUrl = "ws://service.campus.example:8091/im/socket";
        WebSocketService service = ChatFixture.startServiceUnlinked();
        try {
            ContactTalkActivity activity = open();
            String text = "收到请回复 " + System.nanoTime();
            ((EditText) activity.findViewById(R.id.imChatInput)).setText(text);
            activity.findViewById(R.id.chat_send_btn).performClick();
            // Advances the main looper's clock by 16 s with no acknowledgement arriving. The
            // assertion then expects the row to be flagged for resend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertTrue(row(text).getIsResend());
            RecyclerView list = activity.findViewById(R.id.rlvMsg);
            // Called only to lay out the list, so that the holder at position 0 exists.
            newest(activity);
            View item = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(View.VISIBLE, item.findViewById(R.id.sendStatus).getVisibility());
            assertEquals("可能由网络原因，消息发送失败", ((TextView) item.findViewById(R.id.sendFalseContent)).getText().toString());

            ApiUrls.socketUrl = server;
            // Clears the token, runs 4 s of looper time, and waits until a token is set again
            // before tapping the status icon to resend.
            BelvaVioApplication.getInstance().setToken(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            TestServer.await(() -> BelvaVioApplication.getInstance().getToken() != null);
            item.findViewById(R.id.sendStatus).performClick();
            // The resend counts as done when the row is at status 1 with its resend flag cleared.
            TestServer.await(() -> row(text).getStatus() == 1 && !row(text).getIsResend());
        } finally {
            ApiUrls.socketUrl = server;
            service.onDestroy();
        }
    }
}
