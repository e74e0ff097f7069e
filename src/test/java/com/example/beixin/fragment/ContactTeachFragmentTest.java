/*
 * Checks the teacher directory fragment against live chat data. After signIn, the user's offline
 * messages are fetched once, a peer sends two messages, and an extra directory row is inserted.
 * The fragment, attached to a plain host activity, must list three teachers in first-letter order
 * with a letter header on each row. The recent-chat tables must then count the two offline
 * messages once. A refresh after a third message must raise the count to exactly three.
 */
package com.example.beixin.fragment;

import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.beixin.common.ApiUrls;
import com.example.beixin.db.helper.DbUtils;
import com.example.beixin.service.ChatFixture;
import com.example.belvavio.db.entity.ImTeacherModel;
import com.example.belvavio.model.ContactTeacherModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactTeachFragmentTest {

    @Test
    public void theDirectoryListsTheOtherTeachersAToZAndCountsOfflineMessagesOnce() throws Exception {
        ChatFixture.signIn("t001");
        // Fetches the user's offline messages and closes the response unread before the peer sends
        // anything, so only this test's messages are expected below.
        OkHttpTask.get().url(ApiUrls.offlineMessageUrl).param("recid", "im_t001").param("uid", "im_t001").build().execute().close();
        try (ChatFixture.Peer peer = new ChatFixture.Peer("t002")) {
            peer.say("im_t001", "o1" + System.nanoTime(), "周五开会");
            peer.say("im_t001", "o2" + System.nanoTime(), "地点在三楼");
            // No chat service is running for the user, so the peer's messages wait on the server
            // as offline messages; the sleep gives the server time to take them.
            Thread.sleep(500);

            // A teacher whose id holds the user's id (t001) is listed; only the user is left out.
            DbUtils.getInstance().insertListToTeacherDB(Collections.singletonList(new ImTeacherModel("im_t0012", "im_t0012", "周明",
                    "", "", "男", "", "", "", "", "Z", "zhouming")));
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            ContactTeachFragment fragment = new ContactTeachFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ListView list = host.findViewById(R.id.sortListView);
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("陈静", ((ContactTeacherModel) list.getAdapter().getItem(0)).getTeacher_name());
            assertEquals("李强", ((ContactTeacherModel) list.getAdapter().getItem(1)).getTeacher_name());
            assertEquals("周明", ((ContactTeacherModel) list.getAdapter().getItem(2)).getTeacher_name());
            // getView is called directly with no recycled view, so the row's letter header is read
            // without scrolling the list.
            TextView letter = list.getAdapter().getView(1, null, list).findViewById(R.id.catalog);
            assertEquals("L", letter.getText().toString());

            // Polled because the counts fill in after the fragment opens; the newest message
            // becomes the recent entry's content, and the sender's directory name becomes its
            // title.
            TestServer.await(() -> DbUtils.getInstance().getDbRecentCountById("im_t002") == 2);
            assertEquals("地点在三楼", DbUtils.getInstance().getDbRecentListById("im_t002").get(0).getContent());
            assertEquals("李强", DbUtils.getInstance().getDbRecentListById("im_t002").get(0).getTitle());
            // The message count equals the recent count, so the two offline messages are stored
            // once each.
            assertEquals(2, DbUtils.getInstance().getMessageCountById("im_t002"));

            peer.say("im_t001", "o3" + System.nanoTime(), "别迟到");
            Thread.sleep(500);
            // refresh fetches again; only the new message is added, bringing both counts to three.
            fragment.refresh();
            TestServer.await(() -> DbUtils.getInstance().getDbRecentCountById("im_t002") == 3);
            assertEquals(3, DbUtils.getInstance().getMessageCountById("im_t002"));
        }
    }
}
