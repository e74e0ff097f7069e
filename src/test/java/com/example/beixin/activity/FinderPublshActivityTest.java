/*
 * Publishes resource R110 as an exercise of course K01 to one of t001's classes. The form rejects
 * a missing start time, a missing end time and an unchecked class one at a time, in that order,
 * each with its own toast. Times are set on three wheels in a popup. After a successful publish,
 * the task is read back from the task list endpoint and from the resource list's published line. A
 * second test sets an end time before the start time, which is refused with a toast and leaves the
 * screen open.
 */
package com.example.beixin.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.beixin.widget.wheel.WheelView;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TaskIndexModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a resource to classes: the form's checks, the times on the wheels, the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class FinderPublshActivityTest {

    static FinderPublshActivity open() throws Exception {
        FinderListActivityTest.loginAs("t001");
        // publishType 2 yields the exercise title checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinderPublshActivity.class).putExtra("publishType", 2)
                .putExtra("resourceid", "R110").putExtra("courseid", "K01").putExtra("teacherid", "t001");
        final FinderPublshActivity activity = Robolectric.buildActivity(FinderPublshActivity.class, intent).setup().get();
        assertEquals("发布练习", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        final RecyclerView targets = activity.findViewById(R.id.finder_publish_rv);
        // The class rows come from the server, so the list is ready only once an adapter has been
        // set. It is then laid out so that its rows exist as children.
        TestServer.await(() -> targets.getAdapter() != null);
        targets.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        targets.layout(0, 0, 480, 800);
        return activity;
    }

    /** Opens the picker of a row, turns its wheels to date (days from today), hour and minute, and confirms. */
    static void pick(FinderPublshActivity activity, int row, int days, int hour, int minute) throws Exception {
        activity.findViewById(row).performClick();
        TestServer.await(() -> true);
        // The picker opens as a popup window, which is found through the application's latest
        // popup.
        View picker = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.id_wheel)).setCurrentItem(10 + days, false);
        ((WheelView) picker.findViewById(R.id.id_wheel_1)).setCurrentItem(hour, false);
        ((WheelView) picker.findViewById(R.id.id_wheel_2)).setCurrentItem(minute, false);
        // The confirm button writes the chosen time into the row's text view, as the assertions
        // after each pick show.
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    static String day(int days) {
        // The date is now plus whole days of 86400000 ms each. The L suffix keeps the
        // multiplication in long, and the result is formatted like the date part of the form's
        // text.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    static void commitAndExpect(FinderPublshActivity activity, String toast) throws Exception {
        activity.findViewById(R.id.finder_publish_commit).performClick();
        // Each commit is judged by its toast, so the await waits for the exact message expected.
        TestServer.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusesAMissingTimeOrClassThenPublishes() throws Exception {
        FinderPublshActivity activity = open();
        RecyclerView targets = activity.findViewById(R.id.finder_publish_rv);
        // t001 has a single class to publish to for this resource.
        assertEquals(1, targets.getChildCount());
        assertEquals("高一(1)班", ((TextView) targets.getChildAt(0).findViewById(R.id.target_title)).getText().toString());

        // With nothing set, the start time is checked first.
        commitAndExpect(activity, "未设置开始时间");
        // Day wheel index 10 is today, so 10 + 0 gives today. Hour index 8 and minute index 0 show
        // as 08:00.
        pick(activity, R.id.finder_publish_start_layout, 0, 8, 0);
        assertEquals(day(0) + " 08:00", ((TextView) activity.findViewById(R.id.finder_publish_start_time)).getText().toString());
        commitAndExpect(activity, "未设置结束时间");
        // Index 11 on the day wheel is tomorrow, and minute index 30 gives 09:30, so the minute
        // wheel moves one minute per step.
        pick(activity, R.id.finder_publish_end_layout, 1, 9, 30);
        assertEquals(day(1) + " 09:30", ((TextView) activity.findViewById(R.id.finder_publish_end_time)).getText().toString());
        // With both times set, the missing class is the last check.
        commitAndExpect(activity, "未选择发布对象");

        ((CheckBox) targets.getChildAt(0).findViewById(R.id.target_check)).setChecked(true);
        // With the class checked, the request goes to the server, and a successful publish
        // finishes the activity.
        commitAndExpect(activity, "发布成功");
        assertEquals(true, activity.isFinishing());

        // The task now heads the class's list of exercises, with the times picked on the wheels.
        List<TaskIndexModel> tasks = (List<TaskIndexModel>) LoginRoutesTest.send(OkHttpTask.get().url("http://onlineapi.campus.example/tchTask/getTaskList")
                .param("course_id", "K01").param("teacher_id", "t001").param("class_id", "C101").param("page_num", "1").param("publish_type", "2").build(),
                new LoginRoutesTest.Outcome<BaseModel<List<TaskIndexModel>>>() {});
        // The first task in the class's exercise list is the one just published, and it carries
        // the times picked on the wheels.
        assertEquals("函数练习 10", tasks.get(0).getTitle());
        assertEquals(day(0) + " 08:00", tasks.get(0).getStartTime());
        assertEquals(day(1) + " 09:30", tasks.get(0).getEndTime());

        // Tab 1 of a newly opened K01 list holds the exercises, and its first row now names the
        // class it was published to.
        View exercises = FinderListActivityTest.page(FinderListActivityTest.open("K01"), 1);
        FinderListActivityTest.titles(exercises);
        assertEquals("已发布: 高一(1)班", ((TextView) FinderListActivityTest.list(exercises).getChildAt(0)
                .findViewById(R.id.item_publish_user)).getText().toString());
    }

    @Test
    public void theServerRefusesAnEndBeforeTheStart() throws Exception {
        FinderPublshActivity activity = open();
        pick(activity, R.id.finder_publish_start_layout, 0, 10, 0);
        // Both times are today, with the end an hour before the start, so the form's own checks
        // pass and the refusal below comes back as a toast.
        pick(activity, R.id.finder_publish_end_layout, 0, 9, 0);
        ((CheckBox) ((RecyclerView) activity.findViewById(R.id.finder_publish_rv)).getChildAt(0).findViewById(R.id.target_check)).setChecked(true);
        commitAndExpect(activity, "结束时间必须晚于开始时间");
        // A refused publish leaves the form open.
        assertFalse(activity.isFinishing());
    }
}
