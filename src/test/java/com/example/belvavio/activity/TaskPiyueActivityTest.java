/*
 * Tests marking from TaskChakanLianxiActivity. Its right button starts TaskPiyueActivity for a
 * result, and the test builds that screen from the recorded intent, marks answers, submits through
 * a confirmation dialog and hands the result back by hand. The second test also runs
 * LianxiPiZhuActivity, draws one stroke on its canvas and returns the saved picture to the marking
 * screen. Each flow ends by re-reading the stored submission with taskView, or with a raw GET, to
 * check what the server kept. Native graphics mode gives the canvas real bitmaps with real sizes.
 */
package com.example.belvavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.bravirio.okhttptask.callback.StringCallBack;
import com.example.beixin.TestServer;
import com.example.beixin.activity.LianxiPiZhuActivity;
import com.example.beixin.widget.canvasview.PinchZoomCanvasView;
import com.example.belvavio.model.TaskStuDananModel;
import com.example.belvavio.model.TaskWanChakanModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.example.belvavio.activity.TaskChakanLianxiActivityTest.open;
import static com.example.belvavio.activity.TaskChakanLianxiActivityTest.taskView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import okhttp3.Call;

import static org.robolectric.Shadows.shadowOf;

/** Marking from a student's submission: the pages of marks, the score, the next student and the annotated picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskPiyueActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps ✓ (R) or ✗ (W) for each answer on the first page. */
    private static void mark(Activity activity, String marks) {
        // Idling the main looper runs pending posts, so the page's RecyclerView has its rows
        // before they are counted. The assertion fails unless the page shows exactly one row per
        // mark.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView page = activity.findViewById(R.id.rlvYueJuanVP);
        assertEquals(marks.length(), page.getChildCount());
        for (int i = 0; i < marks.length(); i++) {
            // 'R' clicks piyue_right and any other character clicks piyue_error. So "RRW" marks
            // the first two answers right and the third wrong.
            page.getChildAt(i).findViewById(marks.charAt(i) == 'R' ? R.id.piyue_right : R.id.piyue_error).performClick();
        }
    }

    private static void submit(TaskPiyueActivity marking, int button) throws Exception {
        // The dialog shown before the click is kept so the wait can tell when a new confirmation
        // appears. Acting on the latest dialog straight away could hit a stale one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        marking.findViewById(R.id.tvCommit).performClick();
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // In these tests the positive button is followed by moving to the next student, and the
        // negative one by closing the marking screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the marking screen from the submission screen's button. */
    private static ShadowActivity.IntentForResult startMarking(TaskChakanLianxiActivity submission) {
        // rightButton is read as a field of the activity. The marking screen is started for a
        // result, which is why getNextStartedActivityForResult finds it.
        submission.rightButton.performClick();
        return shadowOf(submission).getNextStartedActivityForResult();
    }

    private static List<String> marks(TaskWanChakanModel model) {
        List<String> marks = new ArrayList<>();
        // Each answer gives one code. After marking "RRW" the stored codes are 0, 0, 1, so 0 is a
        // right mark and 1 a wrong one, in answer order.
        for (TaskStuDananModel item : model.getAnswerList()) {
            marks.add(item.getRightOrWrong());
        }
        return marks;
    }

    @Test
    public void marksAHomeworkMovesToTheNextUnmarkedStudentAndTheSubmissionReloads() throws Exception {
        TaskChakanLianxiActivity submission = open(TaskChakanLianxiActivity.class, taskView("P006", "s1003"), "1");
        assertEquals("批阅", submission.rightButton.getText().toString());
        ShadowActivity.IntentForResult started = startMarking(submission);
        // Building from the started intent passes exactly the extras the submission screen sent.
        TaskPiyueActivity marking = Robolectric.buildActivity(TaskPiyueActivity.class, started.intent).setup().get();
        assertEquals("王五的答卷", text(marking, R.id.tvNameDajuan));
        // tvHaveMark reads 2 here and 1 after one submission, when tvIsMark reads 1.
        assertEquals("2", text(marking, R.id.tvHaveMark));
        assertEquals(View.VISIBLE, marking.findViewById(R.id.tvNext).getVisibility());

        ((EditText) marking.findViewById(R.id.inputScore)).setText("85");
        // With a score but no marks the commit is refused with a toast. The later commit, with
        // marks but no score, gets a different toast, so both checks exist.
        marking.findViewById(R.id.tvCommit).performClick();
        assertEquals("请将当前题目全部批阅后再提交", ShadowToast.getTextOfLatestToast());
        marking.setCurrentIndex(1);
        mark(marking, "RRW");
        submit(marking, DialogInterface.BUTTON_POSITIVE);

        // A positive submit loads the next student into the same activity instance, so the marking
        // reference stays valid.
        TestServer.await(() -> text(marking, R.id.tvNameDajuan).equals("赵六的答卷"));
        assertEquals("1", text(marking, R.id.tvHaveMark));
        assertEquals("1", text(marking, R.id.tvIsMark));
        mark(marking, "RWR");
        // The score field starts empty for the new student.
        assertEquals("", text(marking, R.id.inputScore));
        marking.findViewById(R.id.tvCommit).performClick();
        assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());
        ((EditText) marking.findViewById(R.id.inputScore)).setText("90");
        submit(marking, DialogInterface.BUTTON_POSITIVE);
        TestServer.await(() -> "没有下一个,即将返回该学生答卷页".equals(ShadowToast.getTextOfLatestToast()));
        // Each poll moves the paused main looper clock on by 100 ms, so a delayed finish after the
        // toast can run. Without idleFor the activity would never finish.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return marking.isFinishing();
        });
        Intent result = shadowOf(marking).getResultIntent();
        // The result code is the constant on TaskPiyueActivity's companion.
        assertEquals(TaskPiyueActivity.Companion.getResultCode(), shadowOf(marking).getResultCode());

        // Robolectric does not route results between activities built separately, so the test
        // delivers the marking result to the submission screen itself. The screen then reloads and
        // shows the last marked student with score and marks.
        shadowOf(submission).receiveResult(started.intent, shadowOf(marking).getResultCode(), result);
        TestServer.await(() -> text(submission, R.id.title).equals("赵六"));
        assertEquals("90分", text(submission, R.id.chakan_lianxi_score));
        assertEquals("1. 正确    2. 错误    3. 正确", text(submission, R.id.chakan_lianxi_zhuguan));
        assertEquals("重新批阅", submission.rightButton.getText().toString());

        // Re-reading the first student shows that the first submit was stored with score 85 and
        // marks 0, 0, 1, although the screen had moved on.
        TaskWanChakanModel first = taskView("P006", "s1003");
        assertEquals("2", first.getFinishStatus());
        assertEquals("85", first.getStudent_Score());
        assertEquals("3", first.getSubjective_ErrorNo());
        assertEquals("s001/answers/p1.png,s001/answers/p2.png", first.getReviewURL());
        assertEquals(java.util.Arrays.asList("0", "0", "1"), marks(first));
    }

    @Test
    public void reMarkingAPracticeSendsTheAnnotatedPictureAndTheReMarkFlag() throws Exception {
        TaskChakanLianxiActivity submission = open(TaskChakanLianxiActivity.class, taskView("P007", "s1002"), "2");
        assertEquals("重新批阅", submission.rightButton.getText().toString());
        ShadowActivity.IntentForResult started = startMarking(submission);
        // An already marked submission opened with type "2" shows the re-mark label, and the
        // intent carries piyueType 1.
        assertEquals(1, started.intent.getIntExtra("piyueType", -1));
        TaskPiyueActivity marking = Robolectric.buildActivity(TaskPiyueActivity.class, started.intent).setup().get();
        // The next button and score input are hidden when re-marking, so this test submits without
        // entering a score.
        assertEquals(View.GONE, marking.findViewById(R.id.tvNext).getVisibility());
        assertEquals(View.GONE, marking.findViewById(R.id.rl_input_layout).getVisibility());

        marking.findViewById(R.id.imgPiZhu).performClick();
        ShadowActivity.IntentForResult annotate = shadowOf(marking).getNextStartedActivityForResult();
        assertEquals(112, annotate.requestCode);
        // The picture URL is the file server base followed by the first stored review path.
        assertEquals("http://service.campus.example/files/s001/answers/p1.png", annotate.intent.getStringExtra("URL"));
        LianxiPiZhuActivity pizhu = Robolectric.buildActivity(LianxiPiZhuActivity.class, annotate.intent).setup().get();
        PinchZoomCanvasView canvas = pizhu.findViewById(R.id.canvas_view);
        // Drawing before the picture has loaded would mark an empty bitmap, so the test waits
        // until the canvas bitmap is 64 pixels wide.
        TestServer.await(() -> canvas.getCanvasBitmap().getWidth() == 64);
        // Choosing the pen first makes the touch events draw.
        pizhu.findViewById(R.id.pen_layout).performClick();
        draw(canvas, 100, 100, 200, 150);
        pizhu.findViewById(R.id.finish).performClick();
        // Finishing the annotation returns result code 2 and the path of a saved local .jpg file.
        assertEquals(2, shadowOf(pizhu).getResultCode());
        String path = shadowOf(pizhu).getResultIntent().getStringExtra("path");
        assertTrue(path, path.startsWith("file:///") && path.endsWith(".jpg"));

        shadowOf(marking).receiveResult(annotate.intent, 2, shadowOf(pizhu).getResultIntent());
        // The first image URL changes to one containing PIZHU_ once the marking screen has handled
        // the annotated picture.
        TestServer.await(() -> marking.getImageUrls().get(0).contains("PIZHU_"));
        String marked = marking.getImageUrls().get(0);
        submit(marking, DialogInterface.BUTTON_NEGATIVE);
        // A negative answer closes the screen right after the submit.
        assertTrue(marking.isFinishing());

        TaskWanChakanModel stored = taskView("P007", "s1002");
        assertEquals(marked, stored.getReviewURL());
        assertEquals(java.util.Collections.singletonList("0"), marks(stored));
        List<String> raw = new ArrayList<>();
        OkHttpTask.get().url("http://api.school.example/tchTask/getTaskView").param("publish_id", "P007").param("student_id", "s1002")
                .build().queue(new StringCallBack() {
                    @Override
                    public void success(String body, Integer id) {
                        raw.add(body);
                    }

                    @Override
                    public void error(Call call, String msg, Integer id) {
                        raw.add(msg);
                    }
                });
        TestServer.await(() -> !raw.isEmpty());
        // The raw body is searched as text, so this exact substring, quotes and no spaces
        // included, must appear in the JSON the server returns.
        assertTrue(raw.get(0), raw.get(0).contains("\"re_flag\":\"1\""));
    }

    /**
     * Sends down, move and up at 0, 10 and 20 ms with meta state 0, giving one straight stroke
     * from (x1, y1) to (x2, y2) in the view's coordinates.
     */
    public static void draw(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
