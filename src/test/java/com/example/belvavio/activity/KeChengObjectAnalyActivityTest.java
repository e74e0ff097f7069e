/*
 * Robolectric tests of the objective-question screen for publication P002, with helpers that other
 * tests can reuse. loginStudent stores a student's token in UserSession before open builds the
 * screen. open takes a select type and a status, waits until the first question number shows, and
 * lays the window out. option and tap lay out again and reach list rows by child index, and finish
 * taps the right button and reads back the answered question list. The tests cover answering and
 * grading choice and judge questions, refusing an empty sheet, and the read-only view of a marked
 * sheet.
 */
package com.example.belvavio.activity;

import android.app.Activity;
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
import com.example.belvavio.model.KechengQuestionModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering and reviewing the objective questions of a task, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KeChengObjectAnalyActivityTest {

    /** Logs the student in at the stand-in, as the student's app would. */
    public static void loginStudent(String student) throws Exception {
        // The server must be running before the login request; the token it returns is kept in
        // UserSession, where the screen's later requests run with it in place.
        StandInServer.start();
        TokenModel token = (TokenModel) LoginRoutesTest.send(OkHttpTask.post().url("http://api.school.example/user/login")
                        .param("schoolid", "S001").param("userid", student).param("pwd", "123456").param("usertype", "2").build(),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), token.getToken(), token.getImid());
    }

    /** Lays out the screen, so that its lists make their rows. */
    public static void layout(Activity activity) {
        // A RecyclerView creates no child rows until it is measured and laid out, so getChildAt
        // would return null without this step.
        View root = activity.getWindow().getDecorView();
        // Exact 720 by 2400 pixel specs give a fixed size; child indexes equal row positions only
        // while every row fits in this height unscrolled.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
    }

    /**
     * operatorstatus 1 and an empty question list are passed, so the questions themselves come
     * from the server for publish_id P002.
     */
    static KeChengObjectAnalyActivity open(String student, String selectType, int status) throws Exception {
        loginStudent(student);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeChengObjectAnalyActivity.class)
                .putExtra("publish_id", "P002").putExtra("select_type", selectType).putExtra("status", status)
                .putExtra("operatorstatus", 1).putExtra("list", new ArrayList<KechengQuestionModel>());
        KeChengObjectAnalyActivity activity = Robolectric.buildActivity(KeChengObjectAnalyActivity.class, intent).setup().visible().get();
        // The question number is set only once the questions arrive, which makes it the signal
        // that loading is done.
        TestServer.await(() -> ((TextView) activity.findViewById(R.id.tvNum)).getText().length() > 0);
        layout(activity);
        return activity;
    }

    static TextView option(Activity activity, int position) {
        // Lays out again because the previous tap may have rebound the option list.
        layout(activity);
        return (TextView) ((RecyclerView) activity.findViewById(R.id.questionOptionRv)).getChildAt(position).findViewById(R.id.item_exercise_recycler_item);
    }

    static void tap(Activity activity, int list, int position) {
        layout(activity);
        ((RecyclerView) activity.findViewById(list)).getChildAt(position).performClick();
    }

    @SuppressWarnings("unchecked")
    static List<KechengQuestionModel> finish(KeChengObjectAnalyActivity activity) {
        // Tapping the right button finishes with RESULT_OK and puts the answered questions under
        // timuList as a Serializable list.
        activity.findViewById(R.id.rightButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (List<KechengQuestionModel>) shadowOf(activity).getResultIntent().getSerializableExtra("timuList");
    }

    @Test
    public void theChoiceQuestionsAreAnsweredAndGradedAgainstTheKey() throws Exception {
        // Select type 1 with status 0 opens an answerable sheet, so the right button reads 完成.
        KeChengObjectAnalyActivity activity = open("s1004", "1", 0);
        assertEquals("完成", ((TextView) activity.findViewById(R.id.rightButton)).getText().toString());
        assertEquals("1.", ((TextView) activity.findViewById(R.id.tvNum)).getText().toString());
        // The question text is loaded into the WebView through loadDataWithBaseURL, so the last
        // such call holds it.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.htmlTiMu)).getLastLoadDataWithBaseURL();
        assertEquals("下列函数中是增函数的是", page.data);
        assertEquals("A", option(activity, 0).getText().toString());
        tap(activity, R.id.questionOptionRv, 0);

        // Tapping the row at index 1 of the bottom number list jumps to question 3.
        tap(activity, R.id.rlvBottomNum, 1);
        assertEquals("3.", ((TextView) activity.findViewById(R.id.tvNum)).getText().toString());
        // Two options are tapped here, and the stored answer lists them in tap order: C then A
        // gives "CA".
        tap(activity, R.id.questionOptionRv, 2);
        tap(activity, R.id.questionOptionRv, 0);

        List<KechengQuestionModel> answered = finish(activity);
        assertEquals("A", answered.get(0).getStudentanswer());
        // Each question gets its Rightorwrong value from the comparison with the key: question 1
        // with "A" gets "0", question 3 with "CA" gets "1".
        assertEquals("0", answered.get(0).getRightorwrong());
        assertEquals("CA", answered.get(1).getStudentanswer());
        assertEquals("1", answered.get(1).getRightorwrong());
        assertEquals("D203", answered.get(1).getPublish_details_id());
    }

    @Test
    public void aJudgeAnswerIsGradedAndAnUnansweredSheetCannotBeFinished() throws Exception {
        KeChengObjectAnalyActivity activity = open("s1004", "2", 0);
        // Finishing with nothing answered shows a dialog and leaves the screen open.
        activity.findViewById(R.id.rightButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());

        // In a judge question the first option shows the icon_error string, and choosing it
        // records "0" as the answer.
        assertEquals(activity.getString(R.string.icon_error), option(activity, 0).getText().toString());
        tap(activity, R.id.questionOptionRv, 0);
        List<KechengQuestionModel> answered = finish(activity);
        assertEquals("0", answered.get(0).getStudentanswer());
        assertEquals("0", answered.get(0).getRightorwrong());
    }

    @Test
    public void aMarkedSheetShowsTheKeyTheAnalysisAndTheMarksInTheStudentsCode() throws Exception {
        // Status 2 is a marked sheet: the finish button is hidden, the analysis block shows and
        // the key is B.
        KeChengObjectAnalyActivity activity = open("s1001", "1", 2);
        assertEquals(View.GONE, activity.findViewById(R.id.rightButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llShowAnaly).getVisibility());
        assertEquals("B", ((TextView) activity.findViewById(R.id.tvChoseAnswer)).getText().toString());
        TextView mine = option(activity, 0);
        assertEquals("B", mine.getText().toString());
        // The student's own option is drawn with the ex_correct_right background when it matches
        // the key.
        assertEquals(R.drawable.ex_correct_right, shadowOf(mine.getBackground()).getCreatedFromResId());

        // A select type 3 sheet shows its first option as the word 错误, not as a letter or an icon.
        activity = open("s1001", "3", 2);
        assertEquals("错误", option(activity, 0).getText().toString());
    }
}
