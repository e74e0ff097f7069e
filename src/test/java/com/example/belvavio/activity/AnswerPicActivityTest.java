/*
 * Robolectric test of the answer-picture screen. It starts the screen with a title and two picture
 * paths joined by a comma, and checks that the title shows and that the list holds one row per
 * path. It then taps the second row and checks that the photo viewer starts with the whole list,
 * positioned on the tapped picture.
 */
package com.example.belvavio.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.belvavio.widget.PhotoPagerActivity;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.example.belvavio.activity.TaskIndexActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's answer pictures of a course item, each opening the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class AnswerPicActivityTest {

    @Test
    public void theAnswerPicturesOpenTheViewerAtTheTappedOne() {
        // The answer_url extra carries every path in one comma-separated string; the two entries
        // here are expected to become the two rows counted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerPicActivity.class)
                .putExtra("answer_url", "s001/answers/p1.png,s001/answers/p2.png").putExtra("type", "练习答案");
        AnswerPicActivity activity = Robolectric.buildActivity(AnswerPicActivity.class, intent).setup().get();
        assertEquals("练习答案", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // rows comes from TaskIndexActivityTest and gives the list's row views in order, so index
        // 1 is the second picture.
        List<View> pictures = rows((RecyclerView) activity.findViewById(R.id.answer_pic_rv));
        assertEquals(2, pictures.size());
        pictures.get(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the full path list, not only the tapped one; index 1 of that list
        // must be the second path.
        assertEquals("s001/answers/p2.png", viewer.getStringArrayListExtra("lists").get(1));
        // A position of 1 matches the tapped row; -1 is only the default returned when the extra
        // is absent.
        assertEquals(1, viewer.getIntExtra("list_position", -1));
    }
}
