/*
 * Tests the timeline list fragment for several tab modules, hosting each in a bare
 * FragmentActivity and marking it visible as the pager would. host() waits for the list to settle.
 * The other helpers read bound rows, reach the fragment and its presenter's data by reflection,
 * and publish or delete notices directly over HTTP. The tests cover paging, refresh through RxBus
 * events, task rows opening their detail, and the empty and error states. Notices a test publishes
 * are deleted again before it ends.
 */
package com.example.belvavio.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.beixin.bus.EventType;
import com.example.belvavio.activity.NoticeScreensTest;
import com.example.belvavio.activity.TaskDetailActivity;
import com.example.belvavio.activity.TongzhiDetailActivity;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.common.CommonString;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NoticeItemModel;
import com.example.belvavio.model.TaskItemModel;
import com.example.belvavio.model.TimeLineCommonModel;
import com.example.belvavio.model.TongzhiFabu;
import com.example.belvavio.presenter.TongzhiPresenter;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline lists, each hosted as a pager page would host it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TongzhiFragmentTest {

    /** The list of tab, shown: added to a plain activity and made visible, as the pager does. */
    static MultiRecyclerView host(CommonString.TabModules tab) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TongzhiFragment fragment = TongzhiFragment.Companion.newInstance(tab.getId());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        MultiRecyclerView list = fragment.getView().findViewById(R.id.timeline_rv);
        // The first wait ends once an adapter is attached or the view has left CONTENT; the second
        // waits for loading to end, so the returned list is settled.
        TestServer.await(() -> list.getViewState() != MultiRecyclerView.ViewState.CONTENT || list.getAdapter() != null);
        TestServer.await(() -> list.getViewState() != MultiRecyclerView.ViewState.LOADING);
        NoticeScreensTest.frame();
        return list;
    }

    static String titleAt(RecyclerView list, int position) {
        NoticeScreensTest.frame();
        // findViewHolderForAdapterPosition only finds bound rows, so a frame runs first and the
        // position must be in the laid-out range.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tongzhi_title)).getText().toString();
    }

    static String publish(String summary, String classIds) throws Exception {
        LoginRoutesTest.send(OkHttpTask.post().url("http://onlineapi.campus.example/tchTask/saveNotice").param("description", summary)
                .param("detail", "").param("class_ids", classIds).param("notice_id", "").build(),
                new LoginRoutesTest.Outcome<BaseModel<TongzhiFabu>>() {});
        // The new notice's id is read back as the first entry of notices(""), the newest, so
        // publishes in a test must not overlap.
        return NoticeScreensTest.notices("").get(0).getNotice_ID();
    }

    /** The fragment showing list, and the titles its presenter holds. */
    static TongzhiFragment fragment(MultiRecyclerView list) {
        // The fragment was added to android.R.id.content, so it is looked up there, on the
        // activity behind the list's context.
        return (TongzhiFragment) ((FragmentActivity) list.getContext()).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static List<String> held(TongzhiFragment fragment) {
        List<String> titles = new ArrayList<>();
        // The presenter field is private, so ReflectionHelpers reads it; its data can be checked
        // even when the fragment has no views.
        for (TimeLineCommonModel item : ReflectionHelpers.<TongzhiPresenter>getField(fragment, "presenter").getMData()) titles.add(item.getTitle());
        return titles;
    }

    static void delete(String id) throws Exception {
        LoginRoutesTest.send(OkHttpTask.post().url("http://api.school.example/tchTask/deleteNotice").param("notice_id", id).build(),
                new LoginRoutesTest.Outcome<BaseModel<com.example.belvavio.model.TongzhiDeleteModel>>() {});
    }

    @Test
    public void noticesComeInPagesOf15UntilAShortPageAndATapOpensTheNotice() throws Exception {
        NoticeScreensTest.loginAs("t002");
        List<String> ids = new ArrayList<>();
        // Sixteen notices are one full page of 15 plus one more, so a second, short page has to be
        // fetched.
        for (int i = 1; i <= 16; i++) {
            ids.add(publish("通知" + i, "C101"));
        }
        try {
            MultiRecyclerView list = host(CommonString.TabModules.NOTICE);
            assertEquals(MultiRecyclerView.ViewState.CONTENT, list.getViewState());
            assertTrue(list.isLoadMoreEnabled());
            // One page of 15 plus one more adapter item, counted while load-more is still enabled.
            assertEquals(15 + 1, list.getAdapter().getItemCount());
            assertEquals("通知16", titleAt(list, 0));

            // Scrolling to the last position brings in the next page; that page holds one notice,
            // fewer than 15, so load-more turns off and the count is exactly 16.
            list.scrollToPosition(15);
            NoticeScreensTest.frame();
            TestServer.await(() -> !list.isLoadMoreEnabled());
            assertEquals(16, list.getAdapter().getItemCount());
            assertEquals("通知1", titleAt(list, 15));

            list.scrollToPosition(0);
            NoticeScreensTest.frame();
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent opened = shadowOf((FragmentActivity) list.getContext()).getNextStartedActivity();
            assertEquals(TongzhiDetailActivity.class.getName(), opened.getComponent().getClassName());
            // The list shows the newest first, so position 0 is the last notice published,
            // ids.get(15).
            assertEquals(ids.get(15), opened.getStringExtra("notice_id"));
        } finally {
            // Deleting in finally removes the 16 notices even when an assertion above fails.
            for (String id : ids) {
                delete(id);
            }
        }
    }

    @Test
    public void aPublishedNoticeShowsInBothListsAndADeletedOneLeavesThem() throws Exception {
        NoticeScreensTest.loginAs("t001");
        MultiRecyclerView latest = host(CommonString.TabModules.LATEST);
        MultiRecyclerView notices = host(CommonString.TabModules.NOTICE);
        // A removed list takes no more changes; one whose view waits in the back stack takes them without its views.
        TongzhiFragment removed = fragment(host(CommonString.TabModules.NOTICE));
        removed.getFragmentManager().beginTransaction().remove(removed).commitNow();
        TongzhiFragment stacked = fragment(host(CommonString.TabModules.NOTICE));
        FragmentManager manager = stacked.getFragmentManager();
        // replace with addToBackStack keeps the fragment in the manager with its view destroyed;
        // executePendingTransactions runs the commit before the publish.
        manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        manager.executePendingTransactions();

        String id = publish("校园开放日", "C101,C102");
        // The notice is published over HTTP, not through a screen, so the lists refresh only
        // because of this bus event.
        RxBus.INSTANCE.post(new RxBus.MsgEvent(EventType.Codes.noticePublished(), null));
        // The stacked fragment has no views to read, so its presenter data is checked instead.
        TestServer.await(() -> "校园开放日".equals(titleAt(latest, 0)) && "校园开放日".equals(titleAt(notices, 0))
                && held(stacked).contains("校园开放日"));
        // This check comes after the wait, so the removed fragment had the same time to refresh
        // and did not.
        assertFalse(held(removed).contains("校园开放日"));
        TextView tag = latest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tongzhi_type);
        assertEquals("通知", tag.getText().toString());
        // The class ids C101,C102 come back as the two class names joined by a comma.
        assertEquals("发布对象：高一(1)班,高一(2)班",
                ((TextView) notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tongzhi_fabuduixiang)).getText().toString());

        delete(id);
        // After the delete, a noticeChanged event makes both lists reload; the loop below also
        // checks that the server list has dropped the notice.
        RxBus.INSTANCE.post(new RxBus.MsgEvent(EventType.Codes.noticeChanged(), null));
        TestServer.await(() -> !"校园开放日".equals(titleAt(latest, 0)) && !"校园开放日".equals(titleAt(notices, 0)));
        for (NoticeItemModel notice : NoticeScreensTest.notices("")) {
            assertFalse(id.equals(notice.getNotice_ID()));
        }
    }

    @Test
    public void aTaskOpensItsDetailWithItsTypeAndStatus() throws Exception {
        NoticeScreensTest.loginAs("t001");
        MultiRecyclerView practice = host(CommonString.TabModules.PRACTICE);
        @SuppressWarnings("unchecked")
        TaskItemModel first = ((List<TaskItemModel>) LoginRoutesTest.send(OkHttpTask.get().url("http://onlineapi.campus.example/tchTask/getDynamicTaskList")
                .param("page_num", "1").param("publish_type", "2").build(), new LoginRoutesTest.Outcome<BaseModel<List<TaskItemModel>>>() {})).get(0);
        TextView tag = practice.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tongzhi_type);
        // The tag follows the task's start status: "1" shows 进行中, and any other value shows 未开始.
        assertEquals("1".equals(first.getStartStatus()) ? "进行中" : "未开始", tag.getText().toString());
        practice.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf((FragmentActivity) practice.getContext()).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.getNew_Uid(), opened.getStringExtra("publish_id"));
        assertEquals("2", opened.getStringExtra("mType"));
        assertEquals(first.getStartStatus(), opened.getStringExtra("status"));
        assertEquals(first.getCourse_Name(), opened.getStringExtra("course_name"));
    }

    @Test
    public void nothingShowsTheEmptyStateAndARefusalTheErrorState() throws Exception {
        NoticeScreensTest.loginAs("t004");
        // Teacher t004 gets nothing back for homework, so the list settles in EMPTY.
        assertEquals(MultiRecyclerView.ViewState.EMPTY, host(CommonString.TabModules.HOMEWORK).getViewState());
        // The server refuses the token saved here, and the list shows that as ERROR rather than
        // EMPTY.
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), "expired", "none");
        assertEquals(MultiRecyclerView.ViewState.ERROR, host(CommonString.TabModules.LATEST).getViewState());
    }
}
