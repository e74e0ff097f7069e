/*
 * Drives the app under Robolectric from its splash screen onward, chaining screens by hand: each
 * test takes the intent the app queues and builds the next activity from it. prepare starts
 * StandInServer, grants the camera and storage permissions and sets the package's version name,
 * and launch then sets up SplashActivity and returns the first intent it starts. await pumps the
 * main looper until a condition holds, which is how server replies, toasts and delayed work are
 * waited for. pick, row and firstOfNext reach into popup wheels and RecyclerView rows. The tests
 * share the login written by LoginPresenter.saveLoginInfo, UserSession, the "belvavio" preferences
 * and the store behind DbUtils.
 */
package com.example.belvavio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.beixin.StandInServer;
import com.example.beixin.activity.MainActivity;
import com.example.beixin.activity.MeSettingActivity;
import com.example.beixin.activity.MeXiugaiMimaActivity;
import com.example.beixin.db.helper.DbUtils;
import com.example.beixin.presenter.LoginPresenter;
import com.example.beixin.service.ChatFixture;
import com.example.beixin.service.WebSocketService;
import com.example.beixin.widget.wheel.WheelView;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.fragment.ContactStuFragment;
import com.example.belvavio.model.BaseModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: start, login, the main screen and its tabs, password and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Assigned before each test from RuntimeEnvironment; every helper taking an Application is
     * passed this one.
     */
    private Application app;

    /** Runs the main looper, its clock included, until the condition holds (ten seconds at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, not the looper's clock, so a condition that idling
        // never satisfies still fails after 10000 ms instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any pumping, so one that already holds returns without
        // advancing the looper's clock.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the paused main looper's clock by 100 ms and runs whatever falls
            // due, so delayed posts fire; the 10 ms sleep gives other threads time to post their
            // results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The next screen the app starts, once it has started one. */
    static Intent started(Application app) throws InterruptedException {
        // peek leaves the intent queued; getNextStartedActivity below removes it, so the following
        // call sees the next started screen rather than this one again.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Casts the view to TextView, so the id must name a TextView in the activity's layout; a
     * missing id ends in a NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Launches the app as its launcher does, with the permissions granted and no update to offer. */
    public static Intent launch(Application app) throws Exception {
        // prepare runs first so the splash screen already sees the granted permissions and the
        // version name when it is set up.
        prepare(app);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return started(app);
    }

    static void prepare(Application app) throws Exception {
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Writes versionName into the package info Robolectric holds for this app; the settings
        // test reads it back as "当前版本 V1.2.0".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.2.0";
    }

    @Before
    public void setUp() {
        // Fetched anew for each test, so no test keeps a reference from an earlier one.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The index is a position in the wheel's items, not a value: pick(0) selects the first entry
     * of whichever wheel is showing, and setCurrentItem with false skips the animation so confirm
     * reads the new item at once.
     */
    private void pick(int index) throws InterruptedException {
        await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) content.findViewById(R.id.id_wheel)).setCurrentItem(index, false);
        content.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void withoutAStoredLoginTheLoginScreenLogsInAndOpensTheMainScreen() throws Exception {
        Intent login = launch(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        View button = activity.findViewById(R.id.login_login);

        // With no region chosen, tapping the school field shows the toast and, as the following
        // pick shows, opens the region wheel instead of the school one.
        activity.findViewById(R.id.login_school).performClick();
        assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());
        pick(0);
        assertEquals("海淀区", text(activity, R.id.login_region));
        activity.findViewById(R.id.login_school).performClick();
        pick(1);
        assertEquals("实验中学", text(activity, R.id.login_school));
        ((EditText) activity.findViewById(R.id.login_name)).setText("t001");
        ((EditText) activity.findViewById(R.id.login_passwd)).setText("  ");
        // A password of two spaces still leaves the button unclickable, so whitespace counts as
        // empty.
        assertFalse(button.isClickable());
        ((EditText) activity.findViewById(R.id.login_passwd)).setText("123456");
        assertTrue(button.isClickable());

        // t001 teaches at 第一中学: here the server knows no such user.
        button.performClick();
        // The reply arrives asynchronously, so the toast is awaited rather than read at once.
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Picking school 0 replaces the school from the earlier pick before the next attempt.
        activity.findViewById(R.id.login_school).performClick();
        pick(0);
        ((EditText) activity.findViewById(R.id.login_passwd)).setText("wrong");
        button.performClick();
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        EditText password = activity.findViewById(R.id.login_passwd);
        // After a wrong password the field's text is selected: the span from selection start to
        // end covers all 5 characters of "wrong".
        assertEquals(5, password.getSelectionEnd() - password.getSelectionStart());

        password.setText("123456");
        // Recording starts here, so the two failed attempts above are not counted and only the
        // final login shows up in sent.
        List<String> sent = LoginRoutesTest.record("/user/login");
        button.performClick();
        assertEquals(MainActivity.class.getName(), started(app).getComponent().getClassName());
        assertEquals(Collections.singletonList("POST https://api.school.example/user/login"), sent);
        // The successful login stores the picked school's id under sp_key_school_id.
        assertEquals("S001", app.getSharedPreferences("belvavio", 0).getString("sp_key_school_id", ""));
        assertEquals("王芳", UserSession.INSTANCE.getUserInfo(app).getTch_name());

        activity.findViewById(R.id.login_forgetpwd).performClick();
        // The forgotten-password screen is read without await, as the click starts it directly.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("http://api.campus.example/html_data/app/login_in/retrieve_password.jsp", web.getStringExtra("webview_url"));
    }

    @Test
    public void aStoredLoginOpensTheMainScreenAndAFailingOneTheLoginScreen() throws Exception {
        // Recording begins before both launches, so each launch that logs in with a stored login
        // adds one POST: two in all.
        List<String> sent = LoginRoutesTest.record("/user/login");
        LoginPresenter.Companion.saveLoginInfo(app, "t001", "wrong", "S001", "第一中学");
        // With the stored wrong password the splash screen falls back to the login screen.
        assertEquals(LoginActivity.class.getName(), launch(app).getComponent().getClassName());

        LoginPresenter.Companion.saveLoginInfo(app, "t001", "123456", "S001", "第一中学");
        Intent main = launch(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Collections.nCopies(2, "POST https://api.school.example/user/login"), sent);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView tabs = activity.findViewById(R.id.rlvBottom);
        // The bottom tabs arrive asynchronously; five items are needed before getChildAt can reach
        // tab index 4.
        await(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 5);
        // RecyclerView creates child views only on layout, so it is measured and laid out at 1080
        // by 168 before getChildAt is used.
        tabs.measure(0, 0);
        tabs.layout(0, 0, 1080, 168);
        assertEquals("星河大学", text(activity, R.id.title));

        // 教学: the drawer lists the terms, the current one first.
        tabs.getChildAt(2).performClick();
        activity.findViewById(R.id.rightButton).performClick();
        RecyclerView terms = activity.findViewById(R.id.rlvRight);
        assertEquals(2, terms.getAdapter().getItemCount());
        // The adapter count is set at once, but its rows exist only after the list lays out, hence
        // the wait for two children.
        await(() -> terms.getChildCount() == 2);
        assertEquals("2026-2027学年 第一学期", ((TextView) terms.getChildAt(0)).getText().toString());

        // 我: the teacher's name and class, then account security shows the phone.
        tabs.getChildAt(4).performClick();
        // Runs the work posted by the tab switch so the profile views are filled before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王芳", text(activity, R.id.tvName));
        assertEquals("高一(1)班", text(activity, R.id.tvKid));
        activity.findViewById(R.id.rlZhanghaoSafe).performClick();
        Intent security = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(com.example.beixin.activity.MeZhanghaoAnquanActivity.class, security).setup().get();
        assertEquals("13800000001", text(screen, R.id.tvPhone));

        // Back once warns, twice within two seconds leaves.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndReturnsToLogin() throws Exception {
        // t004 is stored so the password change below runs against that account.
        LoginPresenter.Companion.saveLoginInfo(app, "t004", "123456", "S001", "第一中学");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch(app)).setup();
        // Built without an intent; it works from the session the launch above stored.
        MeXiugaiMimaActivity activity = Robolectric.buildActivity(MeXiugaiMimaActivity.class).setup().get();
        // Recorded after the launch, so the login POST is excluded and only password checks count.
        List<String> sent = LoginRoutesTest.record("/user/checkpwd");
        View ok = activity.findViewById(R.id.mimaQueding);
        ((EditText) activity.findViewById(R.id.mimaYuanEdit)).setText("111111");
        ((EditText) activity.findViewById(R.id.mimaXinEdit)).setText("654321");
        ((EditText) activity.findViewById(R.id.mimaChongfuEdit)).setText("654320");
        // New and repeated passwords differ, so the error shows and no check request is sent.
        ok.performClick();
        assertEquals("两次密码输入不一致，请重新输入", text(activity, R.id.mimaError));
        ((EditText) activity.findViewById(R.id.mimaChongfuEdit)).setText("654321");
        // Old password "111111" is rejected by the server, which is why this wait polls the error
        // text.
        ok.performClick();
        await(() -> "原密码输入错误，请重新输入".equals(text(activity, R.id.mimaError)));
        ((EditText) activity.findViewById(R.id.mimaYuanEdit)).setText("123456");
        ok.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(app).getComponent().getClassName());
        // Two posts: the rejected and the accepted old password; the mismatch click sent none.
        assertEquals(Collections.nCopies(2, "POST https://onlineapi.school.example/user/checkpwd"), sent);
        // The old main screen closes, so the next one shows the timeline pages again.
        assertTrue(main.get().isFinishing());
        // The finishing main screen is run through its lifecycle before a new one is built.
        main.pause().stop().destroy();
        // The stored login now carries the new password, so the relaunch logs in.
        LoginPresenter.Companion.saveLoginInfo(app, "t004", "654321", "S001", "第一中学");
        Intent relogin = launch(app);
        assertEquals(MainActivity.class.getName(), relogin.getComponent().getClassName());
        MainActivity next = Robolectric.buildActivity(MainActivity.class, relogin).setup().get();
        // The timeline list appears asynchronously after the new main screen is set up.
        await(() -> next.findViewById(R.id.timeline_rv) != null);
        // Back to the seed's password for the other tests.
        LoginRoutesTest.send(com.bravirio.okhttptask.OkHttpTask.post().url("https://onlineapi.school.example/user/changepwd")
                .param("old_password", "654321").param("new_password", "123456").build(), new LoginRoutesTest.Outcome<BaseModel<String>>() {});
    }

    @Test
    public void settingsShowTheVersionAndLogOutToTheLoginScreen() throws Exception {
        // prepare is called directly because this test opens the settings screen without
        // launching.
        prepare(app);
        LoginPresenter.Companion.saveLoginInfo(app, "t001", "123456", "S001", "第一中学");
        MeSettingActivity activity = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
        assertEquals("当前版本 V1.2.0", text(activity, R.id.settingBanbenApp));
        // A file is created in the cache directory so the clear-cache click has something to
        // delete.
        java.io.File cached = new java.io.File(app.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        activity.findViewById(R.id.settingHuancunLayout).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.settingExitApp).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(app).getComponent().getClassName());
        // Logging out clears key_username; the default "" is what an absent key reads as.
        assertEquals("", app.getSharedPreferences("belvavio", 0).getString("key_username", ""));
        assertTrue(activity.isFinishing());
    }

    /** Lays the list out and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        // RecyclerView binds only the rows that fit, so the 1080 by 1800 layout must cover the
        // position; one not laid out gives no holder and this line throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Binds the first row's view to the second row, as scrolling reuses it; the first name its inner list then shows. */
    static String firstOfNext(RecyclerView list, int inner, int name) {
        // The outer row is laid out first so holder 0 exists to be rebound.
        View first = row(list, 0);
        // Rebinding holder 0 to position 1 reuses its view, including its inner list, for the
        // second item.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        // The inner list is laid out inside the reused view; its first name shows whether it was
        // refreshed for the new item.
        return ((TextView) row(first.findViewById(inner), 0).findViewById(name)).getText().toString();
    }

    @Test
    public void theTopButtonsOpenTheirPopupsAndTheMessageAndFinderTabsTheirScreens() throws Exception {
        LoginPresenter.Companion.saveLoginInfo(app, "t001", "123456", "S001", "第一中学");
        Intent main = launch(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView tabs = activity.findViewById(R.id.rlvBottom);
        // The student contacts are loaded separately from the tabs; waiting for both keeps the
        // message tab from reading an empty list.
        await(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 5
                && MainActivity.getContactStudents().size() == 2);
        // Called only for its layout, so the tab children exist.
        row(tabs, 0);

        // 动态: the publish popup opens an empty notice form.
        activity.findViewById(R.id.rightButton).performClick();
        // The popup's content view itself takes the click that opens the notice form.
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        Intent publish = shadowOf(app).getNextStartedActivity();
        assertEquals(FabuTongzhiActivity.class.getName(), publish.getComponent().getClassName());
        // The form opens with an empty fabuType extra.
        assertEquals("", publish.getStringExtra("fabuType"));

        // 私信: 群发 offers the student and the teacher lists; the student page lists the class, a student opens the chat.
        tabs.getChildAt(1).performClick();
        // Runs the posted tab switch so the title bar shows this tab's button.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("群发", text(activity, R.id.rightButton));
        activity.findViewById(R.id.rightButton).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // Both popup items are clicked through the same content view, each start taken from the
        // queue in turn.
        menu.findViewById(R.id.pop_one).performClick();
        assertEquals(ImQunFaStudentListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.pop_two).performClick();
        assertEquals(com.example.beixin.activity.ImQunFaTeacherListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.contact_viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView classes = ContactStuFragment.Companion.requireInstance().getView().findViewById(R.id.contact_stu_recycler);
        View group = row(classes, 0);
        assertEquals("高一(1)班", ((TextView) group.findViewById(R.id.stu_num)).getText().toString());
        assertEquals("2", ((TextView) group.findViewById(R.id.stu_count)).getText().toString());
        // Clicking the class row expands its inner student list.
        group.performClick();
        // The list is laid out again so the expanded row's inner list is present.
        RecyclerView students = row(classes, 0).findViewById(R.id.in_recycler);
        assertEquals(View.VISIBLE, students.getVisibility());
        row(students, 1).performClick();
        Intent talk = shadowOf(app).getNextStartedActivity();
        assertEquals(com.example.beixin.activity.ContactTalkActivity.class.getName(), talk.getComponent().getClassName());
        // The chat screen receives the student's id under the teacher_id key.
        assertEquals("s1002", talk.getStringExtra("teacher_id"));
        assertEquals("李四", talk.getStringExtra("title"));
        // The same row view bound to the next class lists and opens that class's students.
        classes.getAdapter().bindViewHolder(classes.findViewHolderForAdapterPosition(0), 1);
        row(students, 0).performClick();
        assertEquals("s1003", shadowOf(app).getNextStartedActivity().getStringExtra("teacher_id"));
        // So do the group-send picker's rows and, with both classes ticked, the compose screen's.
        ImQunFaStudentListActivity picker = Robolectric.buildActivity(ImQunFaStudentListActivity.class).setup().get();
        RecyclerView choose = picker.findViewById(R.id.choose_recycle);
        // Both classes are ticked before finishing, so the compose screen receives both.
        row(choose, 0).findViewById(R.id.checkbox).performClick();
        row(choose, 1).findViewById(R.id.checkbox).performClick();
        picker.findViewById(R.id.choose_finish).performClick();
        assertEquals("王五", firstOfNext(choose, R.id.choose_in_recycler, R.id.choose_in_name));
        // The service is started before the compose screen is built, and destroyed once its rows
        // are read.
        WebSocketService service = ChatFixture.startServiceUnlinked();
        // The compose screen is built from the intent the picker's finish click queued.
        Activity compose = Robolectric.buildActivity(com.example.beixin.activity.ImQunFaActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals("王五", firstOfNext(compose.findViewById(R.id.recycleTop), R.id.recyclerDown, R.id.name));
        service.onDestroy();

        // 发现: the current term's courses; a course opens its resources, 考勤统计 the statistics.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView finder = activity.findViewById(R.id.finder_rv);
        // The finder list fills after its request; six items are expected once it shows content.
        await(() -> finder.getAdapter() != null && finder.getAdapter().getItemCount() == 6);
        assertEquals("2026-2027学年第一学期", text(activity, R.id.finder_xueqi));
        // Row 1 opens a course's resource list with its id and title as extras.
        row(finder, 1).performClick();
        Intent course = shadowOf(app).getNextStartedActivity();
        assertEquals(com.example.beixin.activity.FinderListActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("K01", course.getStringExtra("course_id"));
        assertEquals("数学", course.getStringExtra("title"));
        // Row 3 opens the attendance statistics screen.
        row(finder, 3).performClick();
        assertEquals(com.example.beixin.activity.KaoQingTongJiActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // When the chat lists can't be fetched (here the login has lapsed), the stored contacts stay.
        await(() -> DbUtils.getInstance().getDbTeacherList().size() == 3);
        // The token is replaced while the stored imid is kept, so only the login lapses.
        UserSession.INSTANCE.saveToken(app, "lapsed", UserSession.INSTANCE.getImid(app));
        // A new main screen is built from the same intent and fetches the lists again with the
        // lapsed token.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // await runs the looper for two seconds of wall-clock time so the refetch can fail before
        // the count is checked.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(3, DbUtils.getInstance().getDbTeacherList().size());
    }
}
