/*
 * Tests the sign-in page fragment, and the screens it opens, against the server's timetable and
 * sign records. The static helpers are shared with other tests: login() starts the server and
 * saves a session token, layout() forces a measure and layout pass, texts() flattens visible text,
 * pick() drives the wheel popup, and lastDay() finds a past weekday. open() chains them to host
 * the fragment, choose a day through the date row and wait for that day's rows. Each test then
 * follows a row into CourseDetailActivity or QiandaoActivity.
 */
package com.example.belvavio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.widget.wheel.WheelView;
import com.example.belvavio.activity.CourseDetailActivity;
import com.example.belvavio.activity.QiandaoActivity;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TokenModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 签到 page against the stand-in's timetable and sign records (seed: K01 this Monday, 1 of 2 signed). */
@RunWith(RobolectricTestRunner.class)
public class MainQianDaoFragmentTest {

    public static void login(String user) throws Exception {
        StandInServer.start();
        // The login request goes through LoginRoutesTest.send rather than a screen, and the token
        // and im id it returns are saved so the screens' later requests are authenticated.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), token.getToken(), token.getImid());
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does no layout on its own, so this exact 1080 by 4000 pass is what gets
        // recycler rows bound for the lookups that follow.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The texts shown under view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view and everything under it are skipped, so the list matches what is
        // on screen; a view's own text comes before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Lets the shown wheel popup settle on its first index, then turns it to index and confirms. */
    public static void pick(Activity activity, int index) {
        // Idling the main looper lets the popup be shown and its wheel settle on the first index
        // before the popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) popup.findViewById(R.id.id_wheel)).setCurrentItem(index, false);
        popup.findViewById(R.id.tv_confirm).performClick();
    }

    /** The latest day up to today that falls on weekday (a Calendar constant). */
    public static Calendar lastDay(int weekday) {
        Calendar day = Calendar.getInstance();
        // The offset is how many days back the weekday last fell, kept within 0..6. On a Wednesday
        // (4), asking for Monday (2) gives (4 - 2 + 7) % 7 = 2 days back, and asking for Wednesday
        // gives 0, today itself.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - weekday + 7) % 7));
        return day;
    }

    private FragmentActivity host;
    private RecyclerView list;

    /** Logs user in, opens the page and picks the latest day on weekday; waits for a row showing section. */
    private void open(String user, int weekday, String section) throws Exception {
        login(user);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainQianDaoFragment fragment = MainQianDaoFragment.Factory.create();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Setting the visible hint imitates a pager bringing the page into view.
        fragment.setUserVisibleHint(true);
        list = fragment.getView().findViewById(R.id.timeline_rv);
        // The date row is found only after layout binds it, so the wait lays out on every poll.
        TestServer.await(() -> { layout(host); return list.findViewById(R.id.fragment_qiandao_date) != null; });
        Calendar day = lastDay(weekday);
        list.findViewById(R.id.fragment_qiandao_date).performClick();
        // The index is 10 minus the days back, so today sits at index 10 and a Monday two days ago
        // at 8. Both calendars carry the current time of day, so the millisecond difference
        // divides into whole days.
        pick(host, 10 - (int) ((Calendar.getInstance().getTimeInMillis() - day.getTimeInMillis()) / 86400000L));
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The first text is the header with the picked date, and the section label shows that
        // day's rows have loaded; waiting on both avoids reading rows left from the previous day.
        TestServer.await(() -> { layout(host); return texts(list).get(0).contains(date) && texts(list).contains(section); });
    }

    @Test
    public void aPickedDayShowsItsCoursesWithSignedAndTotalCountsAndARowOpensTheCourse() throws Exception {
        open("t001", Calendar.MONDAY, "1-2节");
        assertTrue(texts(list).get(0).endsWith(" 周一"));
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("数学", "C101", "已签1人/共2人", "手动签到")));

        // Child 0 is the date header, so child 1 is the first course row.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Robolectric records started intents without launching them, so the captured intent is
        // used to build CourseDetailActivity here.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        View rows = detail.findViewById(R.id.rlv_course_detail);
        TestServer.await(() -> { layout(detail); return texts(rows).contains("王芳"); });
        // The detail rows alternate label and value; the last value lists the weeks and each
        // weekly slot on its own line.
        assertEquals(Arrays.asList("课程", "数学", "教师", "王芳", "班级", "C101", "人数", "2", "时间",
                "1-20周\n周一, 第1-2节 08:00-09:30\n周四, 第5-6节 14:00-15:30"), texts(rows));
    }

    @Test
    public void manualSignInMarksAStudentAndTheDailyCountFollows() throws Exception {
        open("t002", Calendar.WEDNESDAY, "3-4节");
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList("英语", "已签0人/共2人")));

        // The sign button starts QiandaoActivity for a result, so the capturing getter keeps the
        // intent needed to hand the result back later.
        list.getChildAt(1).findViewById(R.id.qiandao_item_qiandao).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        QiandaoActivity sign = Robolectric.buildActivity(QiandaoActivity.class, started.intent).setup().get();
        RecyclerView students = sign.findViewById(R.id.qiandao_recycle);
        TestServer.await(() -> { layout(sign); return texts(students).contains("张三"); });
        assertEquals("手动签到", ((TextView) sign.findViewById(R.id.title)).getText().toString());
        // Tapping a student marks them, and the count at the top changes before anything is
        // submitted.
        students.getChildAt(0).performClick();
        assertEquals("已签1人/共2人", ((TextView) sign.findViewById(R.id.qiandao_qingkuang)).getText().toString());
        sign.findViewById(R.id.qiandao_tijiao).performClick();
        TestServer.await(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());

        // The result is delivered to the host by hand; the wait shows the host then reloads and
        // displays the new count.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, null);
        TestServer.await(() -> { layout(host); return texts(list).contains("已签1人/共2人"); });
    }
}
