/*
 * Checks the attendance statistics screen. After login, the list is laid out until its two course
 * rows appear. Each row's course name, class and rate text, and the colour of its rate, are then
 * compared. The rates follow from the seeded records in the class comment, 3 of 4 giving 75.0% and
 * 1 of 2 giving 50.0%, and the two rates fall in different colour bands.
 */
package com.example.beixin.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.example.belvavio.fragment.MainQianDaoFragmentTest.layout;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.login;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.texts;
import static org.junit.Assert.assertEquals;

/** Rates over the seeded sign records: K01 3 of 4 signed, K02 1 of 2. */
@RunWith(RobolectricTestRunner.class)
public class KaoQingTongJiActivityTest {

    @Test
    public void eachCourseShowsItsRateInTheColourOfItsBand() throws Exception {
        login("t001");
        KaoQingTongJiActivity screen = Robolectric.buildActivity(KaoQingTongJiActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.kaoqing_tongji_rv);
        // layout is re-run inside the poll because the RecyclerView only gains child views after a
        // measure and layout pass, once the data has arrived.
        TestServer.await(() -> { layout(screen); return list.getChildCount() == 2; });
        assertEquals("考勤统计", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("数学", "C101", "75.0%", "数学", "C102", "50.0%"), texts(list));
        assertEquals(Color.parseColor("#FF9500"), rate(list.getChildAt(0)));
        assertEquals(Color.parseColor("#FF3B30"), rate(list.getChildAt(1)));
    }

    /**
     * Reads the colour actually applied to the rate text, which is what the rate's band decides.
     */
    private static int rate(View row) {
        return ((TextView) row.findViewById(R.id.item_kqtj_rate)).getCurrentTextColor();
    }
}
