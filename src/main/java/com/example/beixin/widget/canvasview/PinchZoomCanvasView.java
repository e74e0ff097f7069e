/*
 * Maps between view and picture coordinates with one scale and offset: a picture point p shows at
 * offset + p × scale, onDraw applies that transform and onTouchEvent inverts it, so marks are
 * stored in picture pixels. Marks sit in one ordered list that drawing walks, undo pops from and
 * clear empties. The picture arrives asynchronously over OkHttp, and fit centres it once the view
 * has a size.
 */
package com.example.beixin.widget.canvasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.bravirio.okhttptask.OkHttpTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A picture to mark up: in move mode (interaction mode 1) it is dragged and pinch-zoomed; in a pen
 * mode (4 free pen, 5 rectangle, 6 text) a touch draws in red. Marks are kept in the picture's own
 * coordinates, so getCanvasBitmap gives the picture with its marks at the picture's size.
 */
public class PinchZoomCanvasView extends View {
    /**
     * Receives the picture-space point of each new text mark, so a host can collect text and pass
     * it back through setInputText.
     */
    public interface OnKeyBoardListener {
        void onShowKeyBoard(float x, float y);
    }

    public static final int MODE_MOVE = 1;
    /**
     * The pen values double as Mark.kind; drawMarks treats any kind other than PEN or RECTANGLE as
     * text.
     */
    public static final int PEN = 4, RECTANGLE = 5, TEXT = 6;

    /** One mark: a pen path, a rectangle or a text at a point. */
    private static class Mark {
        final int kind;
        final Path path = new Path();
        final RectF rect = new RectF();
        String text = "";

        Mark(int kind) {
            this.kind = kind;
        }
    }

    private final List<Mark> marks = new ArrayList<>();
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap image;
    private int interactionMode = MODE_MOVE;
    private int penMode = PEN;
    /**
     * Decides whether a down in text mode starts a new text mark; setPenMode turns it back on.
     */
    private boolean textExpectTouch = true;
    /**
     * The text mark that setInputText edits; cleared by setInteractionMode, clear and an undo of
     * that mark.
     */
    private Mark textMark;
    private OnKeyBoardListener keyBoardListener;
    /**
     * lastX/lastY hold the previous event in view pixels for panning; startX/startY hold the
     * rectangle's fixed corner in picture pixels.
     */
    private float scale = 1f, offsetX, offsetY, lastX, lastY, startX, startY;
    private boolean fitted;

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke.setColor(Color.RED);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        fill.setColor(Color.RED);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Keeps the picture point under the focus fixed: focus 100, offset 0 and factor 2
                // give offset -100, and picture point 100 then shows at -100 + 100 × 2 = 100.
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * factor;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * factor;
                scale *= factor;
                invalidate();
                return true;
            }
        });
    }

    /** Loads the picture at httpUrl as the background. */
    public void setImageUri(String httpUrl) {
        OkHttpTask.Companion.instance().getClient().newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // Decoding runs on the callback's thread; the fields change only inside the
                // Runnable posted through the task's handler, which also clears fitted so the next
                // draw refits.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                OkHttpTask.Companion.instance().getMHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        image = bitmap;
                        fitted = false;
                        invalidate();
                    }
                });
            }
        });
    }

    public void setOnKeyBoardListener(OnKeyBoardListener listener) {
        keyBoardListener = listener;
    }

    public void setInteractionMode(int mode) {
        interactionMode = mode;
        textMark = null;
    }

    /** Chooses the pen and leaves move mode. */
    public void setPenMode(int mode) {
        penMode = mode;
        // Zero matches no move mode, so onTouchEvent takes its drawing branch.
        interactionMode = 0;
        textExpectTouch = true;
    }

    public void setTextExpectTouch(boolean expect) {
        textExpectTouch = expect;
    }

    public void setInputText(String text) {
        if (textMark != null) {
            textMark.text = text;
            invalidate();
        }
    }

    public void undo() {
        if (!marks.isEmpty()) {
            Mark last = marks.remove(marks.size() - 1);
            // undo removes the newest mark of any kind; dropping the reference stops setInputText
            // writing to a removed mark.
            if (last == textMark) {
                textMark = null;
            }
            invalidate();
        }
    }

    public void clear() {
        marks.clear();
        textMark = null;
        invalidate();
    }

    public boolean isModified() {
        return !marks.isEmpty();
    }

    /** The picture (or a white page the size of the view) with the marks drawn on it. */
    public Bitmap getCanvasBitmap() {
        // The copy is mutable because a Canvas needs one; with no picture a blank page of at least
        // 1 × 1 is made, as a zero size is rejected.
        Bitmap bitmap = image != null ? image.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (image == null) {
            canvas.drawColor(Color.WHITE);
        }
        // Marks are drawn with no offset or scale, so they land at their picture pixels whatever
        // the zoom.
        drawMarks(canvas);
        return bitmap;
    }

    private void fit() {
        // Before layout the width is 0, so fitting waits; fitted makes it run once per picture.
        if (fitted || getWidth() == 0) {
            return;
        }
        fitted = true;
        if (image != null) {
            // Fits the whole picture and centres it: a 1080 × 1920 view and a 2160 × 2160 picture
            // give scale 0.5, offsetX 0 and offsetY 420.
            scale = Math.min(getWidth() / (float) image.getWidth(), getHeight() / (float) image.getHeight());
            offsetX = (getWidth() - image.getWidth() * scale) / 2;
            offsetY = (getHeight() - image.getHeight() * scale) / 2;
        }
        // Divided by the fitted scale so marks look 4 px and 16 dp on screen at that scale; at 0.5
        // the stroke is 8 picture pixels. Set only here, so later pinching changes how thick marks
        // look.
        stroke.setStrokeWidth(4 / scale);
        fill.setTextSize(16 * getResources().getDisplayMetrics().density / scale);
    }

    private void drawMarks(Canvas canvas) {
        for (Mark mark : marks) {
            if (mark.kind == PEN) {
                canvas.drawPath(mark.path, stroke);
            } else if (mark.kind == RECTANGLE) {
                canvas.drawRect(mark.rect, stroke);
            } else {
                canvas.drawText(mark.text, mark.rect.left, mark.rect.top, fill);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fit();
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        if (image != null) {
            canvas.drawBitmap(image, 0, 0, null);
        }
        drawMarks(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fit();
        float x = event.getX(), y = event.getY();
        // Inverse of onDraw's transform: with offset (0, 420) and scale 0.5, a touch at (100, 520)
        // becomes picture point (200, 200).
        float px = (x - offsetX) / scale, py = (y - offsetY) / scale;
        if (interactionMode == MODE_MOVE) {
            scaleDetector.onTouchEvent(event);
            // Only one-finger moves pan, by the change since the previous event; two-finger moves
            // are left to the scale detector.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                offsetX += x - lastX;
                offsetY += y - lastY;
                invalidate();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (penMode == TEXT) {
                if (textExpectTouch) {
                    textMark = new Mark(TEXT);
                    textMark.rect.set(px, py, px, py);
                    marks.add(textMark);
                    if (keyBoardListener != null) {
                        keyBoardListener.onShowKeyBoard(px, py);
                    }
                }
            } else {
                // Pen and rectangle marks both get a path and a rect; kind decides which one
                // drawMarks uses.
                Mark mark = new Mark(penMode);
                mark.path.moveTo(px, py);
                mark.rect.set(px, py, px, py);
                marks.add(mark);
                startX = px;
                startY = py;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && penMode != TEXT && !marks.isEmpty()) {
            Mark mark = marks.get(marks.size() - 1);
            mark.path.lineTo(px, py);
            // Spans the down point and the current one, ordered by min and max so dragging up or
            // left works: start (50, 50) and point (20, 80) give (20, 50, 50, 80).
            mark.rect.set(Math.min(startX, px), Math.min(startY, py), Math.max(startX, px), Math.max(startY, py));
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
