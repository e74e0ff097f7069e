/*
 * Drives TaskIndexActivity under Robolectric against StandInServer. login stores a teacher's token
 * in UserSession before the screen is built. open builds the screen from intent extras. rows,
 * titles and text read back whatever the list has laid out. The list fills from network responses,
 * so each test waits with TestServer.await before asserting and re-reads rows after every change
 * instead of keeping view references. The helpers login, rows, text and confirm are public static.
 */
package com.example.belvavio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TokenModel;
import com.example.zhangyi.bxzx_tob_android.R;
import com.jiang.android.multirecyclerview.MultiRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A course and class's tasks of one kind: pages, closing and deleting from a row, opening one. */
@RunWith(RobolectricTestRunner.class)
public class TaskIndexActivityTest {

    /** Logs the teacher in at the stand-in; later requests carry the token. */
    public static void login(String user) throws Exception {
        StandInServer.start();
        // The cast to TokenModel holds only on success, because Outcome records getData() then. On
        // a server error send returns the message String and this cast throws ClassCastException.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), token.getToken(), token.getImid());
    }

    /** Lays the list out tall enough for all its rows and gives the row views, in order. */
    public static List<View> rows(RecyclerView recycler) {
        // Both specs are EXACTLY, so the list becomes 1080 by 40000 pixels whatever its layout
        // params say. That height lets RecyclerView bind every row of the list sizes used here,
        // not just those fitting a screen, so getChildCount covers the whole adapter.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        // Child order is layout order, top to bottom. Index i here is the visual row i, counting
        // any non-task rows such as the load-more footer.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            rows.add(recycler.getChildAt(i));
        }
        return rows;
    }

    public static String text(View row, int id) {
        // Throws NullPointerException if the row has no view with this id, and ClassCastException
        // if that view is not a TextView. titles checks for the view first.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the most recent dialog Robolectric recorded. Call it right
     * after the click that opens the confirmation, or an earlier dialog would be confirmed.
     */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static TaskIndexActivity open(String type, String teacher, String course, String clazz) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskIndexActivity.class).putExtra("mType", type)
                .putExtra("course_name", "英语").putExtra("course_id", course).putExtra("teacher_id", teacher).putExtra("class_id", clazz);
        // setup() runs the whole start-up lifecycle through resume, so the screen is visible when
        // open returns. Its rows still arrive asynchronously.
        return Robolectric.buildActivity(TaskIndexActivity.class, intent).setup().get();
    }

    private static List<String> titles(MultiRecyclerView recycler) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(recycler)) {
            // Rows without task_item_content, such as the footer, are skipped. The tests index
            // rows with positions taken from titles, which only matches while every such row sits
            // after the task rows.
            if (row.findViewById(R.id.task_item_content) != null) {
                titles.add(text(row, R.id.task_item_content));
            }
        }
        return titles;
    }

    @Test
    public void pagesOf15LoadMoreAtTheEndAndARowOpensTheDetail() throws Exception {
        login("t002");
        TaskIndexActivity activity = open("2", "t002", "K03", "C101");
        MultiRecyclerView recycler = activity.findViewById(R.id.jiaoxue_task_recycler);
        // The CONTENT view state marks the first page as arrived. Reading titles earlier would see
        // an empty or loading list.
        TestServer.await(() -> recycler.getViewState() == MultiRecyclerView.ViewState.CONTENT);

        assertEquals("练习", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<String> first = titles(recycler);
        // Page one holds 15 rows, newest first: it starts at the task ending in 16, and the one
        // task left, ending in 1, comes on page two. That is 15 + 1 = 16 tasks, after which
        // load-more is expected to be off.
        assertEquals(15, first.size());
        assertEquals("单元练习16", first.get(0));
        assertTrue(recycler.isLoadMoreEnabled());

        // The footer under the last row asks for page 2, which holds the one task left.
        TestServer.await(() -> titles(recycler).size() == 16);
        assertEquals("单元练习1", titles(recycler).get(15));
        assertFalse(recycler.isLoadMoreEnabled());

        View row = rows(recycler).get(0);
        assertEquals("发布对象：高一(1)班", text(row, R.id.task_item_duixiang));
        assertEquals("进行中", text(row, R.id.task_item_status));
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so a second
        // call would not return it again. The extras carry the publish id and a status code, not
        // the status label shown on the row.
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Q016", detail.getStringExtra("publish_id"));
        assertEquals("1", detail.getStringExtra("status"));
    }

    @Test
    public void aClosedTaskShowsClosedAndADeletedOneLeavesTheList() throws Exception {
        login("t002");
        // Type "1" with the same teacher, course and class gives a list of exactly two tasks.
        TaskIndexActivity activity = open("1", "t002", "K03", "C101");
        MultiRecyclerView recycler = activity.findViewById(R.id.jiaoxue_task_recycler);
        TestServer.await(() -> titles(recycler).size() == 2);
        assertEquals("作业", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // Finding the row by title keeps the test independent of the list's order.
        rows(recycler).get(titles(recycler).indexOf("单词听写")).findViewById(R.id.task_item_guanbi).performClick();
        assertEquals("关闭本次作业?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        // The status changes only after the close response arrives. The row is looked up anew on
        // each poll because the adapter may rebind or replace row views.
        TestServer.await(() -> "已关闭".equals(text(rows(recycler).get(titles(recycler).indexOf("单词听写")), R.id.task_item_status)));
        assertEquals(View.GONE, rows(recycler).get(titles(recycler).indexOf("单词听写")).findViewById(R.id.task_item_guanbi).getVisibility());

        rows(recycler).get(titles(recycler).indexOf("课文背诵")).findViewById(R.id.task_item_shanchu).performClick();
        confirm();
        // A delete leaves only the closed task in the list.
        TestServer.await(() -> titles(recycler).size() == 1);
        assertEquals("单词听写", titles(recycler).get(0));

        // Only the teacher who published a task may close it.
        login("t001");
        // The refusal comes back as the server's message text rather than a model.
        assertEquals("不是您发布的任务", LoginRoutesTest.send(OkHttpTask.post().url("https://api.campus.example/tchTask/closeTask")
                .param("publish_id", "Q001").build(), new LoginRoutesTest.Outcome<BaseModel<Object>>() {}));
    }
}
