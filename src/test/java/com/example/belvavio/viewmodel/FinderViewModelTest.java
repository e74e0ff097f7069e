/*
 * Checks the course rows that FinderViewModel publishes for a term, for the teacher logged in by
 * FinderListActivityTest.loginAs. rows() clears courses, starts loadCourses and waits for a
 * non-null value. It then flattens each row to name:id:teacher_id, so that whole lists can be
 * compared.
 */
package com.example.belvavio.viewmodel;

import com.example.beixin.TestServer;
import com.example.beixin.activity.FinderListActivityTest;
import com.example.belvavio.model.KeChengLocalModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The Finder tab's rows for a term: the fixed rows around the teacher's courses of that term. */
@RunWith(RobolectricTestRunner.class)
public class FinderViewModelTest {

    static List<String> rows(FinderViewModel model, String termId) throws Exception {
        // Clearing first makes the wait end on this term's result, not on the list left over from
        // the previous call.
        model.courses.setValue(null);
        model.loadCourses(termId);
        TestServer.await(() -> model.courses.getValue() != null);
        List<String> rows = new ArrayList<>();
        for (KeChengLocalModel row : model.courses.getValue()) {
            rows.add(row.getName() + ":" + row.getId() + ":" + row.getTeacher_id());
        }
        return rows;
    }

    @Test
    public void listsTheCoursesOfTheTermBetweenTheFixedRows() throws Exception {
        FinderListActivityTest.loginAs("t001");
        FinderViewModel model = new FinderViewModel(RuntimeEnvironment.getApplication());
        assertEquals("[发布任务::, 数学:K01:t001, 数学:K02:t001, 考勤统计::, 随手记::, 学生档案::]", rows(model, "T2026A").toString());
        // A term that yields no courses leaves only the four fixed rows; their empty id and
        // teacher show as two colons.
        assertEquals("[发布任务::, 考勤统计::, 随手记::, 学生档案::]", rows(model, "T2025B").toString());
    }
}
