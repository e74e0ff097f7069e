/*
 * Robolectric test of the teacher's profile screen and its avatar change. After signing t002 in
 * and collecting bus event codes, it checks the profile's name and school. The first avatar tap
 * goes straight to the photo picker; the second, with an avatar set, opens the large avatar
 * screen, whose replace button opens the picker. pick writes a solid-colour PNG, returns it as the
 * picker's result and, when the picker belongs to the avatar screen, forwards that screen's result
 * to the profile. Each change must show the success toast, update the session and the server, and
 * post one event.
 */
package com.example.belvavio.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beixin.TestServer;
import com.example.beixin.activity.MeTouxiangActvity;
import com.example.beixin.bus.EventType;
import com.example.belvavio.bus.RxBus;
import com.example.belvavio.common.CommonString;
import com.example.belvavio.data.UserSession;
import com.example.belvavio.model.UserInfoModel;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes created bitmaps hold real pixels, which the red-pixel check on the
 * large avatar depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeGerenXinxiActivityTest {

    /** Picks a new picture from the picker the screen opened, and waits until it is the avatar. */
    private static void pick(Activity screen, Intent picker, MeGerenXinxiActivity profile, String name, int color) throws Exception {
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        File picture = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40 by 40 picture of one colour lets the large avatar screen identify which upload
            // it shows from its first pixel.
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reset so that the wait below sees only the toast of this upload.
        ShadowToast.reset();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // When the picker was opened from the avatar screen, that screen must finish, and its
        // result is handed to the profile's pending request as the system would.
        if (screen != profile) {
            ShadowActivity avatar = shadowOf(screen);
            assertTrue(screen.isFinishing());
            // This consumes the avatar screen's start from the profile's queue; the earlier peek
            // left it there for this call.
            shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, avatar.getResultCode(), avatar.getResultIntent());
        }
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像修改成功！", ShadowToast.getTextOfLatestToast());
        // The stored avatar ends with the file name picked, e.g. first.png, which ties the session
        // value to this upload.
        assertTrue(UserSession.INSTANCE.getUserInfo(null).getU_avatar().endsWith(name));
    }

    @Test
    public void theProfileShowsTheTeacherAndTheAvatarIsChangedAndReplaced() throws Exception {
        UserInfoModel info = MeXiugaiPhoneEmailActivityTest.signIn("t002");
        // The profile's file upload token is placed in CommonString.jwtToken before the screen
        // opens.
        CommonString.jwtToken = info.getFile_upload_token();
        // The avatar is emptied on the object signIn returned; the first tap is then expected to
        // open the picker directly.
        info.setU_avatar("");
        List<Integer> events = new ArrayList<>();
        // Collects every MsgEvent code posted from now on.
        RxBus.INSTANCE.ofType(RxBus.MsgEvent.class).subscribe(event -> events.add(event.getCode()));

        MeGerenXinxiActivity profile = Robolectric.buildActivity(MeGerenXinxiActivity.class).setup().get();
        assertEquals("李强", ((TextView) profile.findViewById(R.id.gerenXingming)).getText().toString());
        assertEquals("第一中学", ((TextView) profile.findViewById(R.id.gerenXuexiao)).getText().toString());

        profile.findViewById(R.id.gerenImgLayout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        // The picker is started for result with request code 233.
        assertEquals(233, picker.requestCode);
        pick(profile, picker.intent, profile, "first.png", Color.RED);
        // Exactly one profileChanged event follows the first upload.
        assertEquals(Collections.singletonList(EventType.Codes.profileChanged()), events);
        String first = UserSession.INSTANCE.getUserInfo(null).getU_avatar();
        // The session's avatar and the one the server now holds must be the same value.
        assertEquals(first, MeXiugaiPhoneEmailActivityTest.profile().getU_avatar());

        // With an avatar set, the same tap opens the large avatar screen instead; peek leaves that
        // start queued for pick to consume.
        profile.findViewById(R.id.gerenImgLayout).performClick();
        Intent large = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(MeTouxiangActvity.class.getName(), large.getComponent().getClassName());
        MeTouxiangActvity avatar = Robolectric.buildActivity(MeTouxiangActvity.class, large).setup().get();
        ImageView photo = avatar.findViewById(R.id.touxiangImg);
        // Waits for the asynchronous image load and for the first pixel to be red, i.e. the first
        // upload.
        TestServer.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

        avatar.findViewById(R.id.touxiangGenghuan).performClick();
        pick(avatar, shadowOf(avatar).getNextStartedActivityForResult().intent, profile, "second.png", Color.BLUE);
        assertEquals(UserSession.INSTANCE.getUserInfo(null).getU_avatar(), MeXiugaiPhoneEmailActivityTest.profile().getU_avatar());
        // Two events in total: one for each avatar change.
        assertEquals(2, events.size());
    }
}
