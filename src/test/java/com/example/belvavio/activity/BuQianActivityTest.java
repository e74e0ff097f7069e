/*
 * Robolectric test of the retroactive sign-in screen for teacher t002. It logs in, asks the server
 * for the courses of the chosen Wednesday and opens the screen for the first course's task with
 * that date. It then waits for the course details to load and taps OK with one field missing at a
 * time, reading each refusal toast. Once a type, a reason and a picture are all present, OK sends
 * the request, and the screen must finish with RESULT_OK and return the same task id.
 */
package com.example.belvavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.TestServer;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.QianDaoItemModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.example.belvavio.fragment.MainQianDaoFragmentTest.lastDay;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.login;
import static com.example.belvavio.fragment.MainQianDaoFragmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A retroactive sign-in for t002's English class (K03, Wednesday 3-4) of this or last week. */
@RunWith(RobolectricTestRunner.class)
public class BuQianActivityTest {

    @Test
    public void aMissingTypeReasonOrPictureIsRefusedThenTheRequestIsSent() throws Exception {
        login("t002");
        // The same day is formatted twice below: yyyy/MM/dd for the course request and yyyy-MM-dd
        // for the screen's date extra.
        Calendar day = lastDay(Calendar.WEDNESDAY);
        // The cast matches the list type named in the Outcome's type argument; the course list is
        // the data of the server's reply.
        @SuppressWarnings("unchecked")
        List<QianDaoItemModel> courses = (List<QianDaoItemModel>) LoginRoutesTest.send(OkHttpTask.get()
                .url("http://api.school.example/tchTask/sign/getdailycourse").param("date", new SimpleDateFormat("yyyy/MM/dd").format(day.getTime())).build(),
                new LoginRoutesTest.Outcome<BaseModel<List<QianDaoItemModel>>>() {});
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuQianActivity.class)
                .putExtra("taskid", courses.get(0).getTask_id()).putExtra("date", date);
        BuQianActivity screen = Robolectric.buildActivity(BuQianActivity.class, intent).setup().get();
        TextView type = screen.findViewById(R.id.buqian_type_name);
        // The course name arrives asynchronously from the server, so the assertions on the loaded
        // fields wait for it first.
        TestServer.await(() -> "英语".equals(text(screen, R.id.buqian_course_value)));
        // The time line is built from the date extra plus the weekday, period and clock range,
        // e.g. the yyyy-MM-dd date followed by " 周三 3-4节, 10:00-11:30".
        assertEquals(date + " 周三 3-4节, 10:00-11:30", text(screen, R.id.buqian_time_value));
        assertEquals("事假", type.getText().toString());

        // Tapping the type row opens a chooser, and pick selects its entry at index 1, which
        // changes the default type to the second one.
        screen.findViewById(R.id.buqian_type).performClick();
        pick(screen, 1);
        assertEquals("病假", type.getText().toString());
        // With a type but no reason and no picture, the reason is the first thing refused.
        assertEquals("请填写补签理由", refusal(screen));
        ((EditText) screen.findViewById(R.id.buqian_et)).setText("发烧就医");
        // The four-character reason leaves a counter of 196.
        assertEquals("还可以输入196字", text(screen, R.id.buqian_et_left));
        // Together with the next refusal, this shows that an empty reason or an empty type is each
        // reported before a missing picture.
        assertEquals("请选择假条图片", refusal(screen));
        type.setText("");
        assertEquals("请选择请假类型", refusal(screen));
        // Picking entry 1 again restores the type cleared just above, so only the picture is still
        // missing.
        pick(screen, 1);
        assertEquals("病假", type.getText().toString());

        File note = new File(screen.getCacheDir(), "note.png");
        // The file holds plain bytes; the picker result below carries only its path.
        Files.write(note.toPath(), "a leave note".getBytes("UTF-8"));
        screen.findViewById(R.id.buqian_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The picture button starts the photo picker for result with request code 233.
        assertEquals(233, picker.requestCode);
        // The result is delivered as the picker would send it: a SELECTED_PHOTOS string list, here
        // with one path.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(note.getPath()))));
        // The delete control becomes visible only after a picture is attached.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buqian_delete).getVisibility());

        screen.findViewById(R.id.buqian_ok).performClick();
        // The submit request runs asynchronously, so the test waits until the screen finishes
        // itself.
        TestServer.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(courses.get(0).getTask_id(), shadowOf(screen).getResultIntent().getStringExtra("taskid"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resets the toast record first, so the returned text belongs to this click and not an earlier
     * one; it is null if this click showed no toast.
     */
    private static String refusal(BuQianActivity screen) {
        ShadowToast.reset();
        screen.findViewById(R.id.buqian_ok).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
