/*
 * Drives the teaching tab fragment end to end in Robolectric. A teacher logs in and the fragment
 * is attached to a bare activity for one term. The test waits until the MultiRecyclerView reports
 * CONTENT, checks the three section headers, and expands the 作业 and 导学 sections by clicking their
 * header layouts. It then taps the first nested homework row and checks that the started
 * TaskIndexActivity intent carries the type, course, class and teacher extras. Login, row
 * collection and text reading are helpers from TaskIndexActivityTest, so this test uses their
 * session setup.
 */
package com.example.belvavio.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.beixin.TestServer;
import com.example.belvavio.activity.TaskIndexActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.example.belvavio.activity.TaskIndexActivityTest.login;
import static com.example.belvavio.activity.TaskIndexActivityTest.rows;
import static com.example.belvavio.activity.TaskIndexActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teaching tab: the term's courses and classes under 导学, 练习 and 作业; a row opens its task list. */
@RunWith(RobolectricTestRunner.class)
public class JiaoxueXueFragmentTest {

    @Test
    public void aTermsTasksAreGroupedByKindAndARowOpensItsList() throws Exception {
        // Logging in before the fragment is attached gives its first request a saved session for
        // teacher t001, whose id is later expected in the teacher_id extra.
        login("t001");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        JiaoxueXueFragment fragment = JiaoxueXueFragment.Companion.newInstance("T2026A", "2026-2027学年 第一学期");
        // commitNow attaches the fragment synchronously, so the findViewById on the next line can
        // already reach the recycler.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MultiRecyclerView recycler = activity.findViewById(R.id.jiaoxue_recycler);
        // The load is asynchronous, so rows read before the view state turns CONTENT would be
        // missing.
        TestServer.await(() -> recycler.getViewState() == MultiRecyclerView.ViewState.CONTENT);

        List<View> sections = rows(recycler);
        assertEquals(3, sections.size());
        assertEquals("导学", text(sections.get(0), R.id.item_jiaoxue_name));
        assertEquals("作业", text(sections.get(2), R.id.item_jiaoxue_name));

        // 作业 holds the homework of 数学 in 高一(2)班; its header opens the nested list.
        sections.get(2).findViewById(R.id.item_jiaoxue_layout).performClick();
        // The nested list lives inside the third section's row view, so it is looked up there
        // rather than on the activity.
        RecyclerView homework = sections.get(2).findViewById(R.id.item_jiaoxue_recycler);
        assertEquals(View.VISIBLE, homework.getVisibility());
        View row = rows(homework).get(0);
        assertEquals("数学", text(row, R.id.item_item_jiaoxue_title));
        assertEquals("高一(2)班", text(row, R.id.item_item_jiaoxue_num));
        // 导学's header then opens its own list too.
        sections.get(0).findViewById(R.id.item_jiaoxue_layout).performClick();
        assertEquals(View.VISIBLE, sections.get(0).findViewById(R.id.item_jiaoxue_recycler).getVisibility());

        row.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskIndexActivity.class.getName(), list.getComponent().getClassName());
        // These are the extras expected for a 作业 row: type "1", plus the ids that go with 数学 and
        // 高一(2)班 for this teacher.
        assertEquals("1", list.getStringExtra("mType"));
        assertEquals("K02", list.getStringExtra("course_id"));
        assertEquals("C102", list.getStringExtra("class_id"));
        assertEquals("t001", list.getStringExtra("teacher_id"));
    }
}
