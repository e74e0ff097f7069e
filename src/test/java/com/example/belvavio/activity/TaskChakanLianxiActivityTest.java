/*
 * Logs t001 in, fetches a student's submission from the server and opens a submission screen with
 * it as the completion tab does: the model goes in the "chakanModel" extra and the task type in
 * "mType". taskView does the requests through LoginRoutesTest and open builds and sets up the
 * activity, so the test reads the screen only after its data is in the intent.
 */
package com.example.belvavio.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.StandInServer;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TaskWanChakanModel;
import com.example.belvavio.model.TokenModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** A student's practice or homework as the completion tab opens it, with the submission the server holds. */
@RunWith(RobolectricTestRunner.class)
public class TaskChakanLianxiActivityTest {

    /** Logs t001 in and fetches a submission as the completion tab does. */
    public static TaskWanChakanModel taskView(String publishId, String studentId) throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The login reply is unwrapped from BaseModel by send and cast to TokenModel.
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login("t001", "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        // Token and imid are stored in UserSession before the task request is built.
        UserSession.INSTANCE.saveToken(app, token.getToken(), token.getImid());
        // publish_id and student_id pick the submission; the reply's data comes back as a
        // TaskWanChakanModel.
        return (TaskWanChakanModel) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/tchTask/getTaskView")
                .param("publish_id", publishId).param("student_id", studentId).build(),
                new LoginRoutesTest.Outcome<BaseModel<TaskWanChakanModel>>() {});
    }

    public static <A extends android.app.Activity> A open(Class<A> screen, TaskWanChakanModel model, String mType) {
        // Both extras are put on the intent before setup, as the screen reads them at creation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("chakanModel", model).putExtra("mType", mType);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAMarkedPracticeWithItsMarksCommentAndMarkedPictures() throws Exception {
        // Type "2" opens submission P002 of student s1001 as a practice.
        TaskChakanLianxiActivity activity = open(TaskChakanLianxiActivity.class, taskView("P002", "s1001"), "2");

        assertEquals("张三", text(activity, R.id.title));
        assertEquals("2", text(activity, R.id.chakan_lianxi_cuoti));
        assertEquals("4. 错误", text(activity, R.id.chakan_lianxi_zhuguan));
        assertEquals("步骤完整，第4题再检查一下", text(activity, R.id.chakan_lianxi_comment));
        // The score layout stays hidden for this practice.
        assertEquals(View.GONE, activity.findViewById(R.id.chakan_lianxi_score_layout).getVisibility());
        // Exactly one marked picture path is listed.
        assertEquals(1, activity.getImageUrls().size());
        assertEquals("s001/answers/p2.png", activity.getImageUrls().get(0));
    }
}
