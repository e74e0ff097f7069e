/*
 * Robolectric tests of the notice screens against StandInServer, with helpers shared with other
 * tests. loginAs stores a teacher's token. events starts collecting bus codes. notices reads the
 * server's list, turning an empty reply into an empty list. openForm builds the publishing form
 * and waits until its class list has rows, frame lets queued layout run, and latestToast performs
 * an action and returns the toast it caused. The tests publish a notice after two refusals, show,
 * edit and delete one, check that another teacher's notice is not deleted, and check the notice
 * page's fields.
 */
package com.example.belvavio.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.bus.EventType;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.NoticeItemModel;
import com.example.belvavio.model.TokenModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing, viewing, editing and deleting a notice from its screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h900dp")
public class NoticeScreensTest {
    /**
     * The one application object that every intent and session call in these tests uses.
     */
    static final Application APP = RuntimeEnvironment.getApplication();

    public static void loginAs(String user) throws Exception {
        StandInServer.start();
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        // Only the token is stored here; unlike the profile screen tests, no user info is saved.
        UserSession.INSTANCE.saveToken(APP, token.getToken(), token.getImid());
    }

    /** The codes posted on the bus from now on. */
    public static List<Integer> events() {
        // The list accepts adds from whatever thread the bus delivers on while the test reads it.
        // Codes posted before this call are not seen.
        List<Integer> codes = new CopyOnWriteArrayList<>();
        RxBus.INSTANCE.ofType(RxBus.MsgEvent.class).subscribe(event -> codes.add(event.getCode()));
        return codes;
    }

    /** The logged-in teacher's notices at the server (page 1), or only the one with noticeId. */
    @SuppressWarnings("unchecked")
    public static List<NoticeItemModel> notices(String noticeId) throws Exception {
        LoginRoutesTest.Outcome<BaseModel<List<NoticeItemModel>>> outcome = new LoginRoutesTest.Outcome<BaseModel<List<NoticeItemModel>>>() {
            // When the server answers with no data, an empty list is reported as success, so a
            // deleted notice yields an empty result rather than a failed send.
            @Override
            public void empty(Integer id) {
                BaseModel<List<NoticeItemModel>> none = new BaseModel<>();
                none.setData(new java.util.ArrayList<>());
                success(none, id);
            }
        };
        // An empty notice_id asks for the whole first page, newest first; a real id narrows the
        // reply to that notice.
        return (List<NoticeItemModel>) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/tchTask/getNoticeList")
                .param("page_num", "1").param("notice_id", noticeId).build(), outcome);
    }

    /**
     * An empty fabuType opens a new notice; the edit flow passes the value the detail screen put
     * in its intent.
     */
    static FabuTongzhiActivity openForm(String fabuType) throws Exception {
        FabuTongzhiActivity form = Robolectric.buildActivity(FabuTongzhiActivity.class,
                new Intent(APP, FabuTongzhiActivity.class).putExtra("fabuType", fabuType)).setup().get();
        RecyclerView classes = form.findViewById(R.id.fabu_recycle);
        // The adapter is set only after the class list arrives from the server.
        TestServer.await(() -> classes.getAdapter() != null);
        // One frame lets the list create its rows, so getChildAt works for callers.
        frame();
        return form;
    }

    /** Lets a frame pass, so the views lay out what they were given. */
    public static void frame() {
        // Advancing the looper clock by 50 ms runs the posted layout passes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    static String latestToast(Runnable action) throws Exception {
        // Reset first, so the wait ends only on a toast caused by this action.
        ShadowToast.reset();
        action.run();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishingNeedsASummaryAndAClassThenTheListsHaveIt() throws Exception {
        loginAs("t001");
        List<Integer> codes = events();
        FabuTongzhiActivity form = openForm("");
        RecyclerView classes = form.findViewById(R.id.fabu_recycle);
        // The first class row is 高一(1)班; the second is the one chosen below.
        assertEquals("高一(1)班", ((CheckBox) classes.getChildAt(0).findViewById(R.id.fabu_check)).getText().toString());

        // An empty summary is refused before the missing class is checked.
        assertEquals("通知摘要为必填项", latestToast(() -> form.findViewById(R.id.fabu_fabu).performClick()));
        ((EditText) form.findViewById(R.id.fabu_title)).setText("运动会报名");
        ((EditText) form.findViewById(R.id.fabu_content)).setText("周五前交报名表。");
        // The counter reads 15 after the five-character title.
        assertEquals("15", ((TextView) form.findViewById(R.id.fabu_title_num)).getText().toString());
        assertEquals("至少选择一个班级", latestToast(() -> form.findViewById(R.id.fabu_fabu).performClick()));

        classes.getChildAt(1).performClick();
        // A frame is needed before the checkbox reflects the tap.
        frame();
        assertTrue(((CheckBox) classes.getChildAt(1).findViewById(R.id.fabu_check)).isChecked());
        assertEquals("发布成功！", latestToast(() -> form.findViewById(R.id.fabu_fabu).performClick()));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Publishing posts noticePublished on the bus, which the collector started before the form
        // opened sees.
        assertTrue(codes.contains(EventType.Codes.noticePublished()));

        NoticeItemModel newest = notices("").get(0);
        assertEquals("运动会报名", newest.getDescription());
        assertEquals("周五前交报名表。", newest.getDetail());
        // The class field of the newest notice holds the chosen row's class name, 高一(2)班.
        assertEquals("高一(2)班", newest.getClass_ID());
    }

    @Test
    public void aNoticeIsShownEditedInPlaceAndDeleted() throws Exception {
        loginAs("t001");
        // The notice is created through the API with an empty notice_id, which makes a new one,
        // for class C101.
        LoginRoutesTest.send(OkHttpTask.post().url("http://onlineapi.campus.example/tchTask/saveNotice").param("description", "春游")
                .param("detail", "周六八点集合。").param("class_ids", "C101").param("notice_id", "").build(),
                new LoginRoutesTest.Outcome<BaseModel<com.example.belvavio.model.TongzhiFabu>>() {});
        String id = notices("").get(0).getNotice_ID();
        // The id and count are taken before editing, so the edit can be shown to change this
        // notice without adding one.
        int count = notices("").size();
        List<Integer> codes = events();

        TongzhiDetailActivity detail = Robolectric.buildActivity(TongzhiDetailActivity.class,
                new Intent(APP, TongzhiDetailActivity.class).putExtra("notice_id", id)).setup().get();
        TextView title = detail.findViewById(R.id.tongzhi_dtitle);
        // The detail is loaded asynchronously, and a non-empty title marks it as done.
        TestServer.await(() -> title.getText().length() > 0);
        assertEquals("春游", title.getText().toString());
        assertEquals("王芳", ((TextView) detail.findViewById(R.id.tongzhi_dname)).getText().toString());
        // Class C101 is shown by its name, 高一(1)班.
        assertEquals("发布对象：高一(1)班", ((TextView) detail.findViewById(R.id.tongzhi_dfabuduixiang)).getText().toString());

        detail.findViewById(R.id.tongzhi_dbianji).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        // Editing starts the form for result with request code 113, and the form is built here
        // from that intent's fabuType.
        assertEquals(113, edit.requestCode);
        FabuTongzhiActivity form = openForm(edit.intent.getStringExtra("fabuType"));
        RecyclerView classes = form.findViewById(R.id.fabu_recycle);
        assertEquals("春游", ((EditText) form.findViewById(R.id.fabu_title)).getText().toString());
        // The form arrives filled in from the notice: its title and its class already checked.
        assertTrue(((CheckBox) classes.getChildAt(0).findViewById(R.id.fabu_check)).isChecked());
        ((EditText) form.findViewById(R.id.fabu_title)).setText("春游改期");
        assertEquals("发布成功！", latestToast(() -> form.findViewById(R.id.fabu_fabu).performClick()));
        assertEquals("春游改期", notices(id).get(0).getDescription());
        // Same id, new description, same count: the notice was changed in place.
        assertEquals(count, notices("").size());

        // Returning RESULT_OK to the detail makes it finish and post noticeChanged.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
        assertTrue(codes.contains(EventType.Codes.noticeChanged()));

        // A fresh detail screen is opened for the delete, since the first one has finished.
        TongzhiDetailActivity again = Robolectric.buildActivity(TongzhiDetailActivity.class,
                new Intent(APP, TongzhiDetailActivity.class).putExtra("notice_id", id)).setup().get();
        assertEquals("成功删除此条通知！", latestToast(() -> again.findViewById(R.id.tongzhi_dshanchu).performClick()));
        assertTrue(again.isFinishing());
        // After deletion, the lookup by id comes back empty through the empty handler in notices.
        assertTrue(notices(id).isEmpty());
    }

    @Test
    public void anotherTeachersNoticeIsNotDeleted() throws Exception {
        loginAs("t002");
        TongzhiDetailActivity detail = Robolectric.buildActivity(TongzhiDetailActivity.class,
                new Intent(APP, TongzhiDetailActivity.class).putExtra("notice_id", "N001")).setup().get();
        // t002 may not delete N001, so the screen shows the failure toast and the notice remains
        // on the server.
        assertEquals("删除失败请重试！", latestToast(() -> detail.findViewById(R.id.tongzhi_dshanchu).performClick()));
        assertEquals(1, notices("N001").size());
    }

    @Test
    public void theNoticePageShowsTheNotice() throws Exception {
        loginAs("t002");
        NoticeDetailsActivity page = Robolectric.buildActivity(NoticeDetailsActivity.class,
                new Intent(APP, NoticeDetailsActivity.class).putExtra("notice_id", "N002")).setup().get();
        TextView title = page.findViewById(R.id.tvTitle);
        TestServer.await(() -> title.getText().length() > 0);
        assertEquals("家长会通知", title.getText().toString());
        assertEquals("本周五下午四点召开家长会。", ((TextView) page.findViewById(R.id.tvContent)).getText().toString());
        assertEquals("王芳", ((TextView) page.findViewById(R.id.tvName)).getText().toString());
        // The page shows the date in the form yyyy/MM/dd HH:mm:ss.
        assertEquals("2026/12/12 15:30:00", ((TextView) page.findViewById(R.id.tvDate)).getText().toString());
    }
}
