/*
 * Drives the course timetable screen for teacher t001 against the test server. It waits until
 * Monday's column has rows, then checks the current week label, the courses in each day column,
 * and the weekday header. Today's header cell must carry today's date and the highlight colour.
 * Clicking a course cell opens that course's detail. It then switches to week 1 and checks that
 * the header dates and month follow that week and that no cell is highlighted.
 */
package com.example.beixin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static com.example.belvavio.fragment.MainQianDaoFragmentTest.layout;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.login;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.pick;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timetable of t001 (K01 Monday 1-2 and Thursday 5-6, K02 Tuesday 3-4) in a term whose week 16 is this week. */
@RunWith(RobolectricTestRunner.class)
public class CourseTableActivityTest {

    @Test
    public void thisWeeksCoursesShowByDayAndAnotherWeekHasItsOwnDatesAndMonth() throws Exception {
        login("t001");
        CourseTableActivity table = Robolectric.buildActivity(CourseTableActivity.class).setup().get();
        TextView week = table.findViewById(R.id.current_week);
        ViewGroup monday = table.findViewById(R.id.weekPanel_1);
        // The grid is filled after a server reply, so each await pass lays the activity out again
        // and stops once Monday's column has a child.
        TestServer.await(() -> { layout(table); return monday.getChildCount() > 0; });
        assertEquals("第16周(本周)", week.getText().toString());
        // Monday holds K01 and Tuesday holds K02, and both courses show the same name, so the text
        // alone cannot tell the two columns apart.
        assertEquals(Arrays.asList("数学"), texts(monday));
        assertEquals(Arrays.asList("数学"), texts(table.findViewById(R.id.weekPanel_2)));
        // Thursday is column 4, where K01's second weekly slot appears; Wednesday's column is not
        // checked.
        assertEquals(Arrays.asList("数学"), texts(table.findViewById(R.id.weekPanel_4)));
        ViewGroup header = table.findViewById(R.id.weekNames);
        Calendar today = Calendar.getInstance();
        // Converts Calendar's Sunday-first DAY_OF_WEEK (Sunday 1 through Saturday 7) to a
        // Monday-first column 1..7; for Monday (2+5)%7+1 = 1 and for Sunday (1+5)%7+1 = 7. Child 0
        // of the header is the month cell, so day cells start at 1.
        int column = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        TextView todayCell = (TextView) header.getChildAt(column);
        // The same column, less one, indexes the seven weekday characters, and the cell's second
        // line is today's month and day as MMdd.
        assertEquals("周" + "一二三四五六日".charAt(column - 1) + "\n" + new SimpleDateFormat("MMdd").format(today.getTime()), todayCell.getText().toString());
        assertEquals(Color.parseColor("#007AFF"), todayCell.getCurrentTextColor());

        ((ViewGroup) monday.getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first child of Monday's first course cell must start the detail screen with
        // the course id and name as extras.
        Intent detail = shadowOf(table).getNextStartedActivity();
        assertEquals("K01", detail.getStringExtra("course_id"));
        assertEquals("数学", detail.getStringExtra("course_name"));

        // Week 1 starts fifteen weeks before this week's Monday; today is not in it.
        week.performClick();
        // Clicking the week label opens a picker, and entry 0 in it is week 1, as the label
        // assertion below confirms.
        pick(table, 0);
        Calendar first = Calendar.getInstance();
        // Moves back to this week's Monday, then 15 more weeks. On a Wednesday (DAY_OF_WEEK 4),
        // (4+5)%7 = 2, so the offset is 2 + 105 = 107 days.
        first.add(Calendar.DATE, -((first.get(Calendar.DAY_OF_WEEK) + 5) % 7) - 15 * 7);
        // The await waits until Monday's header cell ends with that Monday's MMdd, which shows the
        // header has been redrawn for week 1.
        TestServer.await(() -> { layout(table); return ((TextView) header.getChildAt(1)).getText().toString().endsWith(new SimpleDateFormat("MMdd").format(first.getTime())); });
        assertEquals("第1周", week.getText().toString());
        // Calendar months count from zero, so 1 is added before comparing with the month cell.
        assertEquals((first.get(Calendar.MONTH) + 1) + "月", ((TextView) header.getChildAt(0)).getText().toString());
        for (int i = 1; i <= 7; i++) {
            // Today falls outside week 1, so all seven day cells keep the plain colour.
            assertEquals(Color.parseColor("#757575"), ((TextView) header.getChildAt(i)).getCurrentTextColor());
        }
        // Monday's column is reloaded for the new week, so its rows are awaited again before they
        // are read.
        TestServer.await(() -> monday.getChildCount() > 0);
        assertEquals(Arrays.asList("数学"), texts(monday));
    }
}
