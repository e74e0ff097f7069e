/*
 * Robolectric tests of the screen that changes a teacher's phone number or email address, driven
 * through views looked up by resource name. signIn stores the token and profile as the login
 * screen does, and profile reads the server's current copy. open must get past a wrong and then a
 * right password check. sendCode requests a code for a value and reads it from the StandInServer
 * outbox. submit types a code, taps OK and returns the message of the next alert that is not the
 * progress dialog. The tests cover a phone change, an email change where only the last code works,
 * and refusals that leave the profile unchanged.
 */
package com.example.belvavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravirio.okhttptask.OkHttpTask;
import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.belvavio.data.LoginRoutesTest;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.BaseModel;
import com.example.belvavio.model.TokenModel;
import com.example.belvavio.model.UserInfoModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Changing the phone number or the email address against the stand-in server, through the screen. */
@RunWith(RobolectricTestRunner.class)
public class MeXiugaiPhoneEmailActivityTest {
    /**
     * Set by open; every view helper reads it, so each test must call open before using them.
     */
    private MeXiugaiPhoneEmailActivity activity;

    /** Logs the teacher in and keeps the token and profile as the login screen does; returns the profile. */
    static UserInfoModel signIn(String user) throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TokenModel token = (TokenModel) LoginRoutesTest.send(LoginRoutesTest.login(user, "123456"),
                new LoginRoutesTest.Outcome<BaseModel<TokenModel>>() {});
        // The token is stored before profile() runs, so the profile request runs with it in place.
        UserSession.INSTANCE.saveToken(app, token.getToken(), token.getImid());
        UserInfoModel info = profile();
        UserSession.INSTANCE.saveUserInfo(app, info);
        return info;
    }

    /** The signed-in teacher's profile as the server holds it. */
    static UserInfoModel profile() throws Exception {
        // Reads the profile from the server, not from UserSession, so assertions can compare the
        // two.
        return (UserInfoModel) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/user/getuserinfo").build(),
                new LoginRoutesTest.Outcome<BaseModel<UserInfoModel>>() {});
    }

    private void open(int type, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeXiugaiPhoneEmailActivity.class).putExtra("title", type);
        activity = Robolectric.buildActivity(MeXiugaiPhoneEmailActivity.class, intent).setup().get();
        // A wrong password first must produce the verification error before the right one is
        // tried.
        type("mValue", "wrong");
        click("mOK");
        TestServer.await(() -> "原密码验证失败，请检查后重试".equals(text("mError")));
        type("mValue", password);
        click("mOK");
        // The name label reads 密码 during the password step, and any other text means the screen
        // has moved on to the value step.
        TestServer.await(() -> !text("mName").equals("密码"));
    }

    private TextView view(String id) {
        // Ids are resolved by name at run time, so a renamed id surfaces only when the test runs.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(String id) {
        return view(id).getText().toString();
    }

    private void type(String id, String text) {
        view(id).setText(text);
    }

    private void click(String id) {
        view(id).performClick();
    }

    /** Sends a code to the value typed and reads it from the stand-in's outbox. */
    private String sendCode(String to) throws Exception {
        type("mValue", to);
        click("mCountDown");
        // The toast naming the target confirms the code was sent; the reset lets the next sendCode
        // wait for its own toast.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(to));
        ShadowToast.reset();
        // The outbox is queried by recipient and returns the code sent to that address or number.
        return (String) LoginRoutesTest.send(OkHttpTask.get().url("http://api.school.example/standin/outbox").param("to", to).build(),
                new LoginRoutesTest.Outcome<BaseModel<String>>() {});
    }

    /** Submits the code and returns the message the screen shows for the server's answer (not the waiting dialog). */
    private String submit(String code) throws Exception {
        // The alert showing before the click is remembered, so the wait ignores it. ProgressDialog
        // extends AlertDialog, so the second check skips the waiting dialog.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type("mCode", code);
        click("mOK");
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The same digits with the last one changed. */
    private static String other(String code) {
        int last = code.length() - 1;
        // The last digit is raised by one modulo 10, e.g. "482139" becomes "482130".
        return code.substring(0, last) + (char) ('0' + (code.charAt(last) - '0' + 1) % 10);
    }

    @Test
    public void thePhoneChangesWithTheCodeSentToIt() throws Exception {
        signIn("t002");
        // 10000000 plus a value in [0, 90000000) spans 10000000 to 99999999, always eight digits,
        // giving an 11-digit number starting 139.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        // record collects each request to /user/checkpwd; the assertion below expects two, one for
        // each password try in open.
        List<String> sent = LoginRoutesTest.record("/user/checkpwd");
        open(MeXiugaiPhoneEmailActivity.Companion.getPhoneType(), "123456");
        assertEquals("手机号", text("mName"));
        assertEquals(Collections.nCopies(2, "POST https://onlineapi.school.example/user/checkpwd"), sent);
        String code = sendCode(phone);
        // A wrong code is refused, and so is the right code with a different number, so the code
        // is bound to the value it was sent to.
        assertEquals("验证码输入错误！", submit(other(code)));
        type("mValue", other(phone));
        assertEquals("验证码输入错误！", submit(code));
        type("mValue", phone);
        assertEquals("手机号修改成功！", submit(code));
        assertEquals(phone, UserSession.INSTANCE.getUserInfo(null).getU_phone());

        // After a successful change the OK button reads 完成, and tapping it finishes with the new
        // phone in the result.
        assertEquals("完成", text("mOK"));
        click("mOK");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(phone, shadowOf(activity).getResultIntent().getStringExtra("phone"));
        assertEquals(phone, profile().getU_phone());
    }

    @Test
    public void theEmailChangesWithTheLastCodeSentToIt() throws Exception {
        signIn("t002");
        // A random address keeps repeated runs from reusing one the server already holds.
        String mail = "t002." + new Random().nextInt(1000000) + "@mail.example";
        open(MeXiugaiPhoneEmailActivity.Companion.getEmailType(), "123456");
        assertEquals("邮箱地址", text("mName"));
        String first = sendCode(mail);
        String second = sendCode(mail);
        // Sending a second code makes the first one expired rather than simply wrong.
        assertEquals("验证码已过期，请重新获取验证码！", submit(first));
        assertEquals("验证码不符！", submit(other(second)));
        assertEquals("更新邮箱成功！", submit(second));

        // Leaving with back also returns the new address in the result intent.
        activity.onBackPressed();
        assertEquals(mail, shadowOf(activity).getResultIntent().getStringExtra("email"));
        assertEquals(mail, profile().getU_email());
    }

    @Test
    public void anUnchangedOrTakenNumberIsRefusedAndNotReturned() throws Exception {
        UserInfoModel own = signIn("t002");
        open(MeXiugaiPhoneEmailActivity.Companion.getPhoneType(), "123456");
        type("mValue", own.getU_phone());
        // Submitting the current number is refused with a message naming it.
        assertEquals("您现在使用的手机号码正是此号码：" + own.getU_phone() + "，无需修改！！", submit("123456"));
        type("mValue", "13800000001");
        assertEquals("手机号更新失败！", submit("123456"));

        activity.onBackPressed();
        // After only refusals, back returns an empty phone extra, and the server still holds the
        // original number.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("phone"));
        assertEquals(own.getU_phone(), profile().getU_phone());
    }
}
