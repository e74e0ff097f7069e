/*
 * Adds drag-to-dismiss on top of PhotoView. When the photo is at scale 1 or below and only one
 * finger is down, it tracks the vertical drag itself; otherwise PhotoView handles the event. The
 * drag state lives in downY and dragging across the events of one gesture.
 */
package com.example.belvavio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * A zoomable photo that, while not zoomed, follows a downward drag and closes its screen when let
 * go more than a quarter of its height down; a shorter drag springs back.
 */
public class DragPhotoView extends PhotoView {
    private float downY;
    private boolean dragging;

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScale() > 1f || event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // A drag starts only after the finger moves down more than a twentieth of the
                // height, for example 50 px on a 1000 px view. Once set, it stays set until the
                // finger lifts or the gesture is cancelled.
                dragging |= dy > getHeight() / 20f;
                if (dragging) {
                    // Movement above the starting point is clamped to 0, so the photo never moves
                    // up.
                    setTranslationY(Math.max(0, dy));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The screen is dismissed past a quarter of the height, for example 250 px of
                    // 1000. In a context that is not an Activity, the photo always springs back.
                    if (getTranslationY() > getHeight() / 4f && getContext() instanceof Activity) {
                        ((Activity) getContext()).onBackPressed();
                    } else {
                        animate().translationY(0).start();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
