/*
 * Exercises the picture annotation screen with native graphics, so bitmaps hold real pixels. open
 * starts the server, launches the screen with a picture URL and a request code, and waits until
 * the picture fills the canvas. The tests then press tool buttons and draw one stroke with the
 * shared draw helper. They check the panels, the canvas's modified flag and the saved file. The
 * request code decides whether the text tool is shown.
 */
package com.example.beixin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.example.beixin.StandInServer;
import com.example.beixin.TestServer;
import com.example.beixin.widget.canvasview.PinchZoomCanvasView;
import com.example.zhangyi.bxzx_tob_android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The annotation tools over an answer picture, and the saved copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LianxiPiZhuActivityTest {

    /**
     * Returns only once the canvas bitmap is 48 pixels tall, the picture's height, so later
     * strokes land on the loaded picture rather than on an empty canvas.
     */
    private static LianxiPiZhuActivity open(int requestCode) throws Exception {
        StandInServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LianxiPiZhuActivity.class)
                .putExtra("URL", "http://service.campus.example/files/s001/answers/p2.png").putExtra("REQUEST_CODE", requestCode);
        LianxiPiZhuActivity activity = Robolectric.buildActivity(LianxiPiZhuActivity.class, intent).setup().get();
        PinchZoomCanvasView canvas = activity.findViewById(R.id.canvas_view);
        TestServer.await(() -> canvas.getCanvasBitmap().getHeight() == 48);
        return activity;
    }

    /**
     * Borrows the drag helper from another test with fixed coordinates, so every tool receives the
     * same stroke.
     */
    private static void draw(View view) {
        com.example.belvavio.activity.TaskPiyueActivityTest.draw(view, 120, 120, 200, 180);
    }

    @Test
    public void textRectangleUndoAndResetThenAPenMarkSavedAtThePicturesSize() throws Exception {
        LianxiPiZhuActivity activity = open(112);
        PinchZoomCanvasView canvas = activity.findViewById(R.id.canvas_view);

        // With the text tool, a stroke opens the input panel and hides the bottom toolbar;
        // confirming closes the panel again.
        activity.findViewById(R.id.text_layout).performClick();
        draw(canvas);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.input)).setText("步骤不全");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_layout).getVisibility());

        activity.findViewById(R.id.rectangle_layout).performClick();
        draw(canvas);
        // Undo removes only the rectangle, so the text mark still leaves the canvas modified.
        activity.findViewById(R.id.undo_layout).performClick();
        assertTrue(canvas.isModified());
        activity.findViewById(R.id.reset_layout).performClick();
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reset asks first; the main looper is idled after confirming so any work queued by the
        // click runs before the modified flag is checked.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(canvas.isModified());

        activity.findViewById(R.id.pen_layout).performClick();
        draw(canvas);
        activity.findViewById(R.id.finish).performClick();
        // The result carries a file URI, so the scheme prefix is cut off to get a plain path; the
        // saved image has the picture's 48 by 48 size, not the view's.
        String path = shadowOf(activity).getResultIntent().getStringExtra("path").substring("file://".length());
        byte[] jpeg = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(48, saved.getWidth());
        assertEquals(48, saved.getHeight());
    }

    @Test
    public void withoutTheMarkingRequestCodeThereIsNoTextToolAndAnUntouchedCanvasCancelsAtOnce() throws Exception {
        // With -1 rather than the marking request code the text tool is hidden, and with nothing
        // drawn, cancel finishes the screen without asking.
        LianxiPiZhuActivity activity = open(-1);
        assertEquals(View.GONE, activity.findViewById(R.id.text_layout).getVisibility());
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
