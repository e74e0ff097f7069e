/*
 * Checks the wheel picker popup. A builder given a start index, an adapter over five items, a
 * title and a listener builds the popup, and toggle shows it over the window. The content view is
 * found through the application shadow's latest popup window. A drag of two item heights moves the
 * selection from index 1 to 3, and setCurrentItem clamps past the end. Confirm then reports the
 * current index to the listener and closes the popup.
 */
package com.example.beixin.widget.wheel;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.beixin.widget.wheel.adapter.WheelListAdapter;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerPopupTest {

    @Test
    public void draggingTurnsTheWheelAndConfirmReportsTheItemInTheBand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> items = Arrays.asList("一", "二", "三", "四", "五");
        final List<Integer> confirmed = new ArrayList<>();
        // The start index 1 is what the first assertion reads back as the current item.
        WheelPickerPopup<String> popup = new WheelPickerPopup.Builder<String>(activity).setIndex(1)
                .setAdapter(new WheelListAdapter<String>(activity, items) {
                    @Override
                    public CharSequence getItemText(int index) {
                        return getItem(index);
                    }
                }).setTitle("请选择").setListener(new WheelPickerPopup.WheelPickerListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm(int position) {
                        confirmed.add(position);
                    }
                }).build();
        // The looper is idled after toggling so the popup is showing before its content is looked
        // up.
        popup.toggle(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = content.findViewById(R.id.id_wheel);
        assertEquals("请选择", ((TextView) content.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, wheel.getCurrentItem());

        // Two items' height upwards (each item is 40dp) brings the fourth item into the band.
        float item = 40 * activity.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        // Moving up two item heights plus 5 pixels, well under half an item more, makes the wheel
        // settle on index 3 (1 + 2) rather than 4.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 300 - 2 * item - 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300 - 2 * item - 5, 0));
        assertEquals(3, wheel.getCurrentItem());
        // Past the last item the wheel stops at it.
        wheel.setCurrentItem(9, false);
        assertEquals(4, wheel.getCurrentItem());
        // Returns to index 3 with animation before confirming, so the listener receives 3.
        wheel.setCurrentItem(3, true);
        content.findViewById(R.id.tv_confirm).performClick();

        assertEquals(Arrays.asList(3), confirmed);
        assertFalse(popup.isShowing());
    }
}
