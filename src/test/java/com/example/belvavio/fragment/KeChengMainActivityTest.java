/*
 * Exercises the student's answer sheet activity against TestServer. open() logs a student in,
 * launches the sheet for one publish id and waits until the header is laid out. Tests feed in
 * answers by clicking a section bar and handing back the result that KeChengObjectAnalyActivity
 * would return. They then read the record the server stored through detail() to see what a submit
 * sent. Order matters inside each test: each answer() replaces that section's answers, and each
 * commit click is judged on the answers received so far.
 */
package com.example.belvavio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.belvavio.activity.AnswerPicActivity;
import com.example.belvavio.activity.KeChengObjectAnalyActivity;
import com.example.belvavio.activity.WebViewActivity;
import com.example.belvavio.common.CommonString.QuestionType;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.KechengMainModel;
import com.example.belvavio.model.KechengQuestionModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.iwf.photopicker.PhotoPickerActivity;

import static com.example.belvavio.activity.KeChengObjectAnalyActivityTest.layout;
import static com.example.belvavio.activity.KeChengObjectAnalyActivityTest.loginStudent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's answer sheet of a published task, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class KeChengMainActivityTest {

    static KeChengMainActivity open(String student, String publishId, int type, String title) throws Exception {
        loginStudent(student);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeChengMainActivity.class)
                .putExtra("publish_id", publishId).putExtra("type", type).putExtra("title", title);
        KeChengMainActivity activity = Robolectric.buildActivity(KeChengMainActivity.class, intent).setup().visible().get();
        // Layout runs on every poll because the header only becomes findable once a layout pass
        // binds it; the layout after the wait binds any rows added in between.
        TestServer.await(() -> {
            layout(activity);
            return activity.findViewById(R.id.item_head_name_tv) != null;
        });
        layout(activity);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a question the way the answer screen would return it: answer and mark are the first
     * two arguments, and type is passed twice. The answered flag is true only when answer is
     * non-empty, so answered(..., "", "") is an unanswered question. Type "2" maps to a true/false
     * question and any other type to multiple choice.
     */
    static KechengQuestionModel answered(String id, String sort, String type, String answer, String mark) {
        return new KechengQuestionModel(answer, mark, "", type, "", id, type, "P002", sort, "", 4, new ArrayList<>(), false, !answer.isEmpty(),
                "2".equals(type) ? QuestionType.panduan : QuestionType.xuanze);
    }

    /** Gives back from the answer screen opened by the bar with this id, as "完成" there does. */
    static void answer(KeChengMainActivity activity, int bar, KechengQuestionModel... questions) {
        // The bar must start KeChengObjectAnalyActivity; receiveResult then delivers the questions
        // under "timuList" as if that screen had finished with RESULT_OK.
        activity.findViewById(bar).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KeChengObjectAnalyActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("timuList", new ArrayList<>(Arrays.asList(questions))));
    }

    static KechengMainModel detail(String publishId) throws Exception {
        // Reads the task straight from the server with status "1", so assertions see what was
        // stored rather than what the screen shows.
        return (KechengMainModel) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/stutask/gettaskdetail")
                .param("publish_id", publishId).param("status", "1").build(), new LoginRoutesTest.Outcome<BaseModel<KechengMainModel>>() {});
    }

    @Test
    public void aTasksSheetShowsItsHeaderPeriodAndFilesWithTheirPreview() throws Exception {
        KeChengMainActivity activity = open("s1004", "P002", 2, "函数单调性练习");
        assertEquals("函数单调性练习", text(activity, R.id.title));
        assertEquals("王芳", text(activity, R.id.item_head_name_tv));
        assertEquals("五道选择题和两道判断题。", text(activity, R.id.item_head_title_tv));
        assertEquals("2026-12-01 08:00~2036-12-31 18:00", text(activity, R.id.item_head_qixian_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_head_status_tv).getVisibility());
        assertEquals("提交练习", text(activity, R.id.commit_tv));
        assertEquals("共2题", text(activity, R.id.item_keguan_xuanze_count_tv));

        // The file list only appears once the header is expanded, and layout() binds it before its
        // name is read.
        activity.findViewById(R.id.item_head_expand_lt).performClick();
        layout(activity);
        assertEquals("收起详情", text(activity, R.id.item_kecheng_head_expand_tv));
        assertEquals("函数图像课件", text(activity, R.id.item_file_name_tv));
        ((View) activity.findViewById(R.id.item_file_name_tv).getParent()).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("http://api.school.example/html_data/app/preview.jsp?resourceId=R001", preview.getStringExtra("webview_url"));
        activity.findViewById(R.id.item_zhuguan_main_lt).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url").endsWith("guide_check.jsp?publish_id=P002"));
    }

    @Test
    public void aSubmitIsRefusedUntilTheObjectiveAnswersAreCompleteAndAsksFirstWithoutPhotos() throws Exception {
        KeChengMainActivity activity = open("s1004", "P002", 2, "函数单调性练习");
        activity.findViewById(R.id.commit_tv).performClick();
        // With nothing answered, the multiple-choice check fails first, and the dialog title
        // carries the reason.
        assertEquals("选择题还未答完，不能提交。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // D203's answer is empty, so it still counts as unanswered and the same refusal repeats.
        answer(activity, R.id.item_keguan_xuanze_lt, answered("D201", "1", "1", "B", "1"), answered("D203", "3", "1", "", ""));
        activity.findViewById(R.id.commit_tv).performClick();
        assertEquals("选择题还未答完，不能提交。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        answer(activity, R.id.item_keguan_xuanze_lt, answered("D201", "1", "1", "B", "1"), answered("D203", "3", "1", "AC", "1"));
        activity.findViewById(R.id.commit_tv).performClick();
        // Once every multiple-choice question has an answer, validation moves on to the true/false
        // section.
        assertEquals("判断题还未答完，不能提交。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        answer(activity, R.id.item_keguan_panduan_lt, answered("D202", "2", "2", "1", "1"));
        activity.findViewById(R.id.commit_tv).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("主观题还未作答，若不上传图片则默认为主观题全错。", shadowOf(ask).getMessage().toString());
        // Choosing the negative button leaves the task unsubmitted, which detail() confirms by its
        // status "0".
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("0", detail("P002").getStatus());

        // When the login has expired, the failed submit leaves no waiting dialog behind.
        UserSession.INSTANCE.saveToken(RuntimeEnvironment.getApplication(), "expired", "");
        activity.findViewById(R.id.commit_tv).performClick();
        // The positive button confirms submitting without photos, which starts the request that
        // the server then refuses.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "提交答案失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A sheet whose task is gone offers no submit.
        loginStudent("s1004");
        KeChengMainActivity gone = Robolectric.buildActivity(KeChengMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                KeChengMainActivity.class).putExtra("publish_id", "P999").putExtra("type", 2).putExtra("title", "练习")).setup().get();
        TestServer.await(() -> !gone.findViewById(R.id.commit_tv).isClickable());
    }

    @Test
    public void theAnswersAndPhotosAreUploadedAndStored() throws Exception {
        KeChengMainActivity activity = open("s1002", "P002", 2, "函数单调性练习");
        // D203 (sort "3") and D202 (sort "2") both carry mark "0", so the server is expected to
        // record their sort values as the error numbers "2,3".
        answer(activity, R.id.item_keguan_xuanze_lt, answered("D201", "1", "1", "B", "1"), answered("D203", "3", "1", "A", "0"));
        answer(activity, R.id.item_keguan_panduan_lt, answered("D202", "2", "2", "0", "0"));

        // Only the file's path is handed back through the picker result, so a small file in the
        // cache dir is enough.
        File photo = new File(activity.getCacheDir(), "work.png");
        Files.write(photo.toPath(), "the written work".getBytes("UTF-8"));
        activity.findViewById(R.id.item_jiaxiao_publish_img_add).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(9, picker.getIntExtra("MAX_COUNT", 0));
        // The path comes back under SELECTED_PHOTOS as the picker would return it, so the commit
        // below has a photo and goes straight to upload without asking.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));

        activity.findViewById(R.id.commit_tv).performClick();
        // Waiting until the activity finishes lets the upload and submit complete before the
        // stored record is read.
        TestServer.await(activity::isFinishing);
        KechengMainModel stored = detail("P002");
        assertEquals("1", stored.getStatus());
        assertEquals("2,3", stored.getErrorno());
        // The stored answer URL must be a path under s001/ ending with the uploaded file's name;
        // the message argument prints the actual value on failure.
        assertTrue(stored.getAnswerurl(), stored.getAnswerurl().startsWith("s001/") && stored.getAnswerurl().endsWith("work.png"));
    }

    @Test
    public void aMarkedSheetShowsTheWrongQuestionsAndOpensTheReviewAndTheTeachersAnswers() throws Exception {
        KeChengMainActivity activity = open("s1001", "P002", 2, "函数单调性练习");
        // Student s1001's sheet is already marked, so error counts are shown and the submit button
        // is hidden.
        assertEquals("错题：2", text(activity, R.id.item_keguan_error_number));
        assertEquals("错题：4", text(activity, R.id.item_zhuguan_error_number));
        assertEquals(View.GONE, activity.findViewById(R.id.commit_tv).getVisibility());
        activity.findViewById(R.id.item_zhuguan_main_lt).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        // On a marked sheet the same subjective bar that opened the guide page in the first test
        // opens the review instead, with select_type "3" and status 2.
        assertEquals("3", review.getStringExtra("select_type"));
        assertEquals(2, review.getIntExtra("status", 0));

        // A homework sheet, type 1, shows the teacher's answer bar; its click passes the stored
        // image path on to AnswerPicActivity.
        activity = open("s1003", "P003", 1, "第一章作业");
        assertEquals("作业答案", text(activity, R.id.item_answer_pic_tv));
        activity.findViewById(R.id.item_teacher_answer_lt).performClick();
        Intent answers = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerPicActivity.class.getName(), answers.getComponent().getClassName());
        assertEquals("s001/answers/p2.png", answers.getStringExtra("answer_url"));
    }
}
