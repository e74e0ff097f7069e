/*
 * Drives the group-message flow end to end. The teacher picker ticks all contacts and hands its
 * intent to the group compose screen. The sent text is then checked at two chat peers on the
 * socket and in the local history database. A second test floods the picker with selection events
 * past its limit of one hundred and checks the refusal dialog. It then checks that events posted
 * after the screen is destroyed leave its counter unchanged. Both tests need ChatFixture.signIn to
 * log in and fill the teacher directory first.
 */
package com.example.beixin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.example.beixin.TestServer;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImQunFaTeacherListActivityTest {

    /**
     * Looks only at the newest frame whose cmd is fromMsg, so an earlier matching frame followed
     * by a different fromMsg makes this false; callers poll it through TestServer.await until it
     * turns true.
     */
    private static boolean got(ChatFixture.Peer peer, String text) {
        JSONObject frame = peer.last("fromMsg");
        return frame != null && text.equals(frame.optString("data"));
    }

    @Test
    public void allPickedTeachersGetOneGroupMessageAndEveryCopyIsAcknowledged() throws Exception {
        // Must come before the service starts, since signIn saves the session token and opens the
        // per-user database the service and screens use.
        ChatFixture.signIn("t001");
        WebSocketService service = ChatFixture.startService();
        // Both peers connect before anything is sent so their sockets are open to receive the
        // group copies; try-with-resources closes them even when an assertion fails.
        try (ChatFixture.Peer chen = new ChatFixture.Peer("t004"); ChatFixture.Peer li = new ChatFixture.Peer("t002")) {
            ImQunFaTeacherListActivity picker = Robolectric.buildActivity(ImQunFaTeacherListActivity.class).setup().get();
            // The all-select box ticks every listed teacher; with the directory that signIn loads,
            // that makes two.
            picker.findViewById(R.id.tvCheckBox).performClick();
            assertEquals("已选2人", ((TextView) picker.findViewById(R.id.tvCount)).getText().toString());
            // Finishing the pick starts the compose screen rather than sending, so the intent is
            // taken from the shadow and fed to a second activity built by hand.
            picker.findViewById(R.id.choose_finish).performClick();
            Intent compose = shadowOf(picker).getNextStartedActivity();
            assertEquals(10101, compose.getIntExtra("fromType", 0));

            ImQunFaActivity activity = Robolectric.buildActivity(ImQunFaActivity.class, compose).setup().get();
            assertEquals("已选2位联系人", ((TextView) activity.findViewById(R.id.num)).getText().toString());
            String text = "明早八点教研 " + System.nanoTime();
            ((EditText) activity.findViewById(R.id.imChatInput)).setText(text);
            activity.findViewById(R.id.chat_send_btn).performClick();
            // Waits for delivery at both peers before reading the sender id, since last returns
            // null until a fromMsg frame arrives.
            TestServer.await(() -> got(chen, text) && got(li, text));
            assertEquals("im_t001", li.last("fromMsg").optString("sendid"));
            // Each partner gets its own history row with status 1, so one group send is stored as
            // separate per-partner copies.
            TestServer.await(() -> has("im_t002", text, 1) && has("im_t004", text, 1));

            // A picture whose upload fails leaves every copy failed, not sending.
            String upload = ApiUrls.obsUploadUrl;
            // Redirecting uploads makes the picture upload fail here; the saved URL is put back
            // afterwards because ApiUrls is static and shared with later tests.
            ApiUrls.obsUploadUrl = "http://service.campus.example:8091/upload";
            File picture = new File(activity.getCacheDir(), "plan.png");
            Files.write(picture.toPath(), "a plan".getBytes("UTF-8"));
            // Calls the result handler directly with the photo picker's extra, skipping the picker
            // screen; the file only has to exist, and its bytes are not a real image.
            activity.onActivityResult(233, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(picture.getPath()))));
            TestServer.await(() -> has("im_t002", picture.getPath(), 2) && has("im_t004", picture.getPath(), 2));
            ApiUrls.obsUploadUrl = upload;
        } finally {
            // Runs in finally so the service is torn down even when an assertion above fails.
            service.onDestroy();
        }
    }

    /**
     * Finds the first history row with this content for the partner and reports whether its status
     * matches; a later row with the same content is never looked at, and no matching row gives
     * false.
     */
    private static boolean has(String partner, String text, int status) {
        for (MessageDbModel row : DbUtils.getInstance().getHistoryMessage(partner, 0)) {
            if (text.equals(row.getContent())) {
                return row.getStatus() == status;
            }
        }
        return false;
    }

    @Test
    public void moreThanAHundredIsRefused() throws Exception {
        ChatFixture.signIn("t001");
        ActivityController<ImQunFaTeacherListActivity> controller = Robolectric.buildActivity(ImQunFaTeacherListActivity.class).setup();
        ImQunFaTeacherListActivity picker = controller.get();
        Bundle checked = new Bundle();
        checked.putBoolean("clickType", true);
        // Each event with clickType true adds one to the count, so 101 posts push it one past the
        // limit without needing 101 directory rows.
        for (int i = 0; i < 101; i++) {
            RxBus.INSTANCE.post(new RxBus.MsgEvent(112233, checked));
        }
        picker.findViewById(R.id.choose_finish).performClick();
        // No started intent means the over-limit pick is refused before the compose screen opens.
        assertNull(shadowOf(picker).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("人数超过100，请重新选择", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Once the screen is closed, a pick elsewhere no longer counts on it.
        controller.pause().stop().destroy();
        RxBus.INSTANCE.post(new RxBus.MsgEvent(112233, checked));
        assertEquals("已选101人", ((TextView) picker.findViewById(R.id.tvCount)).getText().toString());
    }
}
