/*
 * Opens TaskDetailActivity with course name, publish id, status and type extras and walks its
 * fragments: index 0 shows the detail card, 1 who finished, 2 the answer key. tab waits until a
 * fragment's view exists and its MultiRecyclerView reaches CONTENT, so rows are read only after
 * the server reply. Login, row listing, text reading and dialog confirmation come from
 * TaskIndexActivityTest. Screens the taps open are checked through the intents queued on the
 * application, taken one at a time.
 */
package com.example.belvavio.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.beixin.widget.wheel.WheelView;
import com.example.belvavio.model.TaskWanChakanModel;
import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.example.belvavio.activity.TaskIndexActivityTest.confirm;
import static com.example.belvavio.activity.TaskIndexActivityTest.login;
import static com.example.belvavio.activity.TaskIndexActivityTest.rows;
import static com.example.belvavio.activity.TaskIndexActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A task's three tabs: the detail card with its attachments and page, who finished, and the answer key. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    /**
     * The course name is always "数学"; publish id, status and type vary per test.
     */
    static TaskDetailActivity open(String publishId, String status, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("course_name", "数学")
                .putExtra("publish_id", publishId).putExtra("status", status).putExtra("mType", type);
        return Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
    }

    /** The tab's list once it shows its content. */
    static MultiRecyclerView tab(TaskDetailActivity activity, int position, int list) throws Exception {
        // getView is null until the fragment creates its view, so the list can be looked up only
        // after this first wait.
        TestServer.await(() -> activity.getFragments().get(position).getView() != null);
        MultiRecyclerView recycler = activity.getFragments().get(position).getView().findViewById(list);
        // The second wait covers the request: the list leaves its loading state only once data
        // arrives.
        TestServer.await(() -> recycler.getViewState() == MultiRecyclerView.ViewState.CONTENT);
        return recycler;
    }

    /**
     * Takes and removes the next queued intent from the application, so it also returns starts by
     * other activities; unlike StartTest.started it doesn't wait, so callers await first when the
     * start is asynchronous.
     */
    static Intent started(TaskDetailActivity activity) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aGuidesCardCompletionAndMissingAnswerKey() throws Exception {
        login("t001");
        // Status "1" and type "3" open P001 as a guide still running.
        TaskDetailActivity activity = open("P001", "1", "3");
        assertEquals("数学", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        List<View> detail = rows(tab(activity, 0, R.id.task_detailrecycle));
        View card = detail.get(0);
        assertEquals("王芳", text(card, R.id.task_detail_name));
        assertEquals("函数的概念导学", text(card, R.id.task_detail_title));
        assertEquals("进行中", text(card, R.id.task_detail_status));
        assertEquals("发布对象：高一(1)班", text(card, R.id.task_detail_duixiang));
        // endsWith skips the label before the time range.
        assertTrue(text(card, R.id.task_detail_timese).endsWith(" 2026-11-30 08:00~2036-12-31 18:00"));
        assertTrue(shadowOf((WebView) detail.get(1).findViewById(R.id.item_task_detail_webview)).getLastLoadedUrl()
                .endsWith("/course_guide/course_guide_detail.jsp?publishID=P001"));

        // 张三 handed in (查看), 李四 did not; the guide's photos open in their own screen.
        List<View> students = rows(tab(activity, 1, R.id.task_detailrecycle));
        // Row 0 is the header row; students start at row 1.
        assertEquals("错题编号", text(students.get(0), R.id.item_task_wanchegn_defen));
        assertEquals("查看", text(students.get(1), R.id.item_task_wanchegn_next));
        assertEquals("2", text(students.get(1), R.id.item_task_wanchegn_fenshu));
        assertEquals("未提交", text(students.get(2), R.id.item_task_wanchegn_next));
        // The tab's view built again loads the list again, each student once.
        Fragment done = activity.getFragments().get(1);
        // Detaching and attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously.
        activity.getSupportFragmentManager().beginTransaction().detach(done).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(done).commitNow();
        students = rows(tab(activity, 1, R.id.task_detailrecycle));
        // Three rows are the header plus two students: the rebuilt view reloaded without
        // duplicating them.
        assertEquals(3, students.size());
        students.get(1).findViewById(R.id.item_task_wanchegn_nextlayout).performClick();
        // The click first fetches the submission, so the new screen starts only after the reply.
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = started(activity);
        assertEquals(TaskChakanDaoxueActivity.class.getName(), view.getComponent().getClassName());
        TaskChakanDaoxueActivity guide = Robolectric.buildActivity(TaskChakanDaoxueActivity.class, view).setup().get();
        assertEquals("张三", ((TextView) guide.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) guide.findViewById(R.id.task_wancheng_chankan_cuoti)).getText().toString());
        // The guide's submission carries two picture paths.
        assertEquals(2, guide.getImageUrls().size());

        // The answer-key fragment's view may not exist yet, so it is awaited before lookup.
        TestServer.await(() -> activity.getFragments().get(2).getView() != null);
        View daan = activity.getFragments().get(2).getView();
        TestServer.await(() -> daan.findViewById(R.id.fragment_daan_text).getVisibility() == View.VISIBLE);
        assertEquals("本次导学未上传答案", ((TextView) daan.findViewById(R.id.fragment_daan_text)).getText().toString());
    }

    @Test
    public void anAttachmentOpensItsPreviewASubmissionItsMarkingViewAndTheAnswerKeyTheViewer() throws Exception {
        login("t001");
        // Type "2" opens P002 as a practice.
        TaskDetailActivity activity = open("P002", "1", "2");
        View card = rows(tab(activity, 0, R.id.task_detailrecycle)).get(0);
        // The practice card hides its title.
        assertEquals(View.GONE, card.findViewById(R.id.task_detail_title).getVisibility());
        // Toggling the attachments redraws the card, so it is read again from a fresh list below.
        card.findViewById(R.id.task_detail_shouqi).performClick();
        RecyclerView files = rows(tab(activity, 0, R.id.task_detailrecycle)).get(0).findViewById(R.id.task_detail_recycle);
        assertEquals(View.VISIBLE, files.getVisibility());
        View file = rows(files).get(0);
        assertEquals("函数图像课件", text(file, R.id.item_file_name_tv));
        file.performClick();
        Intent preview = started(activity);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // The attachment's preview URL carries its resource id.
        assertEquals("http://onlineapi.school.example/html_data/app/preview.jsp?resourceId=R001", preview.getStringExtra("webview_url"));

        // Row 1 is the first student; its next layout opens the submission.
        rows(tab(activity, 1, R.id.task_detailrecycle)).get(1).findViewById(R.id.item_task_wanchegn_nextlayout).performClick();
        TestServer.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = started(activity);
        assertEquals(TaskChakanLianxiActivity.class.getName(), view.getComponent().getClassName());
        // The submission model travels as a serializable extra carrying the student's id.
        assertEquals("s1001", ((TaskWanChakanModel) view.getSerializableExtra("chakanModel")).getStudent_ID());
        assertEquals("2", view.getStringExtra("mType"));

        // The answer key of P003 opens in a second detail screen; started(activity) still finds
        // its intent, as the queue is the application's.
        List<View> pictures = rows(tab(open("P003", "1", "1"), 2, R.id.fragment_daan_recycle));
        assertEquals(1, pictures.size());
        pictures.get(0).performClick();
        Intent viewer = started(activity);
        assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("s001/answers/p2.png", viewer.getStringArrayListExtra("lists").get(0));
        // The viewer gets the picture list and starts at position 0; -1 would mark a missing
        // extra.
        assertEquals(0, viewer.getIntExtra("list_position", -1));
    }

    @Test
    public void aHomeworkScoreIsEditedInPlace() throws Exception {
        login("t001");
        // Status "2" opens P004, whose completion rows show editable scores.
        TaskDetailActivity activity = open("P004", "2", "1");
        MultiRecyclerView students = tab(activity, 1, R.id.task_detailrecycle);
        View row = rows(students).get(1);
        assertEquals("85分", text(row, R.id.item_task_wanchegn_fenshu));
        row.findViewById(R.id.item_task_wanchegn_editicon).performClick();
        ((EditText) row.findViewById(R.id.item_task_wanchegn_edit)).setText("90");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("是否提交王五 分数修改？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        // The row is read again after the save, since the list rebinds its rows.
        TestServer.await(() -> "90分".equals(text(rows(students).get(1), R.id.item_task_wanchegn_fenshu)));
        // 赵六's edit then opens without asking again about 王五's saved score.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        rows(students).get(2).findViewById(R.id.item_task_wanchegn_editicon).performClick();
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());

        // The stored score is what a new completion tab shows.
        TaskDetailActivity again = open("P004", "2", "1");
        assertEquals("90分", text(rows(tab(again, 1, R.id.task_detailrecycle)).get(1), R.id.item_task_wanchegn_fenshu));
    }

    @Test
    public void anEndedTaskIsExtendedOnTheWheelsAndRunsAgain() throws Exception {
        login("t001");
        TaskDetailActivity activity = open("P004", "2", "1");
        View card = rows(tab(activity, 0, R.id.task_detailrecycle)).get(0);
        // An ended task shows no status on its card.
        assertEquals(View.GONE, card.findViewById(R.id.task_detail_status).getVisibility());
        card.findViewById(R.id.task_detail_yanchang).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("选择结束时间", ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // Today is the middle of the 21 dates; five days on, at 10:30.
        ((WheelView) popup.findViewById(R.id.id_wheel)).setCurrentItem(15, false);
        ((WheelView) popup.findViewById(R.id.id_wheel_1)).setCurrentItem(10, false);
        ((WheelView) popup.findViewById(R.id.id_wheel_2)).setCurrentItem(30, false);
        popup.findViewById(R.id.tv_confirm).performClick();
        // Builds the expected end the same way: today plus 5 × 86400000 ms, formatted as a date,
        // with " 10:30" appended.
        String end = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + 5 * 86400000L)) + " 10:30";
        TestServer.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The start stays as it was; only the end after "~" changes.
        assertTrue(text(card, R.id.task_detail_timese).endsWith("2020-01-01 08:00~" + end));

        // Opening the attachments redraws the card with the new end, and the list shows the task running.
        card.findViewById(R.id.task_detail_shouqi).performClick();
        assertTrue(text(rows(tab(activity, 0, R.id.task_detailrecycle)).get(0), R.id.task_detail_timese).endsWith("~" + end));
        // The task index for course K02 and class C102 lists the extended task among others.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskIndexActivity.class).putExtra("mType", "1")
                .putExtra("course_name", "数学").putExtra("course_id", "K02").putExtra("teacher_id", "t001").putExtra("class_id", "C102");
        MultiRecyclerView list = Robolectric.buildActivity(TaskIndexActivity.class, intent).setup().get().findViewById(R.id.jiaoxue_task_recycler);
        TestServer.await(() -> list.getViewState() == MultiRecyclerView.ViewState.CONTENT);
        for (View row : rows(list)) {
            // Only the row with this content is checked; other rows are skipped.
            if ("暑假作业订正。".equals(text(row, R.id.task_item_content))) {
                assertEquals("进行中", text(row, R.id.task_item_status));
                assertTrue(text(row, R.id.task_item_timese).endsWith("~" + end));
            }
        }
    }

    @Test
    public void aTaskWithoutStudentsShowsOnlyTheHeaderAndIsDeletedFromItsCard() throws Exception {
        // t002's task X003 has no students.
        login("t002");
        TaskDetailActivity activity = open("X003", "1", "2");
        List<View> students = rows(tab(activity, 1, R.id.task_detailrecycle));
        // Only the header row remains.
        assertEquals(1, students.size());
        // The header's score column is hidden when no student is listed.
        assertEquals(View.INVISIBLE, students.get(0).findViewById(R.id.item_task_wanchegn_defen).getVisibility());

        rows(tab(activity, 0, R.id.task_detailrecycle)).get(0).findViewById(R.id.task_detail_shanchu).performClick();
        // The title confirms that a practice is being deleted.
        assertEquals("删除本次练习?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        // After deletion the detail screen finishes itself.
        TestServer.await(activity::isFinishing);
        TaskDetailActivity gone = open("X003", "1", "2");
        // Reopening the deleted task leaves the detail list in its ERROR state.
        TestServer.await(() -> gone.getFragments().get(0).getView() != null && ((MultiRecyclerView) gone.getFragments().get(0).getView()
                .findViewById(R.id.task_detailrecycle)).getViewState() == MultiRecyclerView.ViewState.ERROR);
    }
}
