/*
 * Hosts ContactNewMsgFragment in a plain AppCompatActivity, signs t001 in and starts
 * WebSocketService through ChatFixture. Two peers then send live messages. The test checks that
 * the recent list puts the newest conversation first with its last text and its unread count from
 * DbUtils, and that a tap opens that chat and clears the count. The service is destroyed in
 * finally so it does not outlive the test.
 */
package com.example.belvavio.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.beixin.db.helper.DbUtils;
import com.example.beixin.service.ChatFixture;
import com.example.beixin.service.WebSocketService;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactNewMsgFragmentTest {

    private static String text(RecyclerView list, int position, int id) {
        // A spec of 0 means UNSPECIFIED with size 0 in both directions. The layout at 1080 by 1800
        // then creates view holders, so findViewHolderForAdapterPosition can return them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void liveMessagesShowNewestFirstWithTheirCountsAndATapOpensTheChat() throws Exception {
        ChatFixture.signIn("t001");
        WebSocketService service = ChatFixture.startService();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ContactNewMsgFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.recent_list);
        try (ChatFixture.Peer chen = new ChatFixture.Peer("t004"); ChatFixture.Peer li = new ChatFixture.Peer("t002")) {
            // The nanoTime suffix gives each message an id unique to this run.
            chen.say("im_t001", "n1" + System.nanoTime(), "教案收到了");
            TestServer.await(() -> list.getAdapter().getItemCount() == 1);
            // The short sleep keeps the second conversation's messages strictly later than the
            // first, so newest-first order is clear.
            Thread.sleep(5);
            li.say("im_t001", "n2" + System.nanoTime(), "下午有空吗");
            li.say("im_t001", "n3" + System.nanoTime(), "想请教一个问题");
            // The stored count and the list update separately, so the wait needs both before the
            // rows are read.
            TestServer.await(() -> DbUtils.getInstance().getDbRecentCountById("im_t002") == 2 && list.getAdapter().getItemCount() == 2);
            assertEquals("李强", text(list, 0, R.id.name));
            assertEquals("想请教一个问题", text(list, 0, R.id.content));
            // The count is 2 because t002 sent two messages while t004 sent one.
            assertEquals("2", text(list, 0, R.id.count));
            assertEquals("陈静", text(list, 1, R.id.name));

            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent chat = shadowOf(host).getNextStartedActivity();
            assertEquals("im_t002", chat.getStringExtra("teacher_id"));
            assertEquals("李强", chat.getStringExtra("teacher_name"));
            // Opening the chat resets the stored unread count for that contact to 0.
            assertEquals(0, DbUtils.getInstance().getDbRecentCountById("im_t002"));
        } finally {
            // The service was created by the fixture rather than the system, so it is destroyed by
            // hand. The peers are already closed by the try-with-resources block when this runs.
            service.onDestroy();
        }
    }
}
