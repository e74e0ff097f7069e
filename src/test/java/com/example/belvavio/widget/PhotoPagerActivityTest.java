/*
 * Opens PhotoPagerActivity on two pictures at position 1 and checks the page and its label. It
 * then waits until both pages show an image, saves the current picture through the more menu and
 * looks for the file in the app's image folder.
 */
package com.example.belvavio.widget;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.data.AppInitializer;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPagerActivityTest {

    @Test
    public void showsThePicturesItIsGivenAndSavesOne() throws Exception {
        StandInServer.start();
        // One picture is a full URL and one a bare path; the wait below needs both to end up with
        // a drawable.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(
                "http://service.campus.example/files/s001/answers/p1.png", "s001/answers/p2.png"));
        // list_position 1 selects the second picture, so the pager starts on item 1 and the label
        // reads 2/2, the position plus one over the count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPagerActivity.class)
                .putStringArrayListExtra("lists", pictures).putExtra("list_position", 1);
        final PhotoPagerActivity activity = Robolectric.buildActivity(PhotoPagerActivity.class, intent).setup().get();

        final ViewPager pager = activity.findViewById(R.id.images);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.page_all)).getText().toString());
        TestServer.await(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null);

        activity.findViewById(R.id.pager_more).performClick();
        activity.findViewById(R.id.photopager_save).performClick();
        // The toast text is the only sign that the save has finished, so the file check waits for
        // it.
        TestServer.await(() -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is expected to be five digits, a dash and the current picture's own name,
        // p2.png; exactly one such non-empty file must exist.
        File[] saved = AppInitializer.getInstance().getImageDir().listFiles((dir, name) -> name.matches("\\d{5}-p2\\.png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }
}
