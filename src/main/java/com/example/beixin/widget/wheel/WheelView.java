/*
 * Keeps the wheel's state in currentItem and a pixel offset: a drag adds to offset and, each time
 * it passes half an item, moves currentItem one step and takes one item height back, notifying
 * both listener kinds. A 200 ms animation then returns offset to 0. onDraw places row i at centre
 * + i × itemHeight + offset, so settling slides the rows into place.
 */
package com.example.beixin.widget.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.beixin.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows visibleItems texts of its adapter with the current one in the middle
 * band. Dragging turns it item by item; on release it settles on the item in the band.
 */
public class WheelView extends View {
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40 dp per row; also the step for dragging and for the animated jump in setCurrentItem.
     */
    private final int itemHeight;
    private WheelViewAdapter viewAdapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixel shift of the rows from rest; positive moves them down.
     */
    private float offset;
    private float lastY;
    private ValueAnimator settle;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        paint.setTextSize(17 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Reset directly, so no listener hears about this change.
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
        requestLayout();
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index (kept within the items) the current item; animated turns the wheel to it. */
    public void setCurrentItem(int index, boolean animated) {
        int count = count();
        if (count == 0) return;
        // Clamped: with 10 items, 15 becomes 9 and -3 becomes 0; an index equal to the current one
        // does nothing.
        index = Math.max(0, Math.min(index, count - 1));
        if (index == currentItem) return;
        // Animating from 2 to 5 with 120 px rows adds 360, so item 5 is first drawn where it stood
        // and then slides to the middle as settle runs.
        if (animated) offset += (index - currentItem) * itemHeight;
        change(index);
        // Without animation settle still runs, easing any offset left from a drag.
        settle();
    }

    private int count() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void change(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
        // Both listener kinds hear every single step, so dragging across three items calls each
        // three times, while setCurrentItem calls each once.
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(this, old, index);
        invalidate();
    }

    private void settle() {
        // A running settle is cancelled first so two animators never write offset at once.
        if (settle != null) settle.cancel();
        if (offset == 0) return;
        settle = ValueAnimator.ofFloat(offset, 0f).setDuration(200);
        settle.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        settle.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) settle.cancel();
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With 120 px rows, a 70 px pull down gives offset 70 > 60, so the previous item
                // becomes current and offset becomes -50.
                while (offset > itemHeight / 2f && currentItem > 0) {
                    offset -= itemHeight;
                    change(currentItem - 1);
                }
                // At the first or last item the loops stop and offset keeps following the finger;
                // settle on release pulls it back to 0.
                while (offset < -itemHeight / 2f && currentItem < count() - 1) {
                    offset += itemHeight;
                    change(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for visibleItems rows, e.g. 5 × 40 dp = 200 dp.
        int height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        int count = count();
        // One row past each visible edge is drawn: 5 visible gives half 3, indices current-3 to
        // current+3, so rows sliding in during an offset are painted.
        int half = visibleItems / 2 + 1;
        // ascent is negative, so subtracting this middle from a row's centre centres the text
        // vertically on the row.
        float textMiddle = (paint.ascent() + paint.descent()) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) continue;
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) continue;
            paint.setColor(index == currentItem ? Color.parseColor("#333333") : Color.parseColor("#9B9B9B"));
            canvas.drawText(text.toString(), getWidth() / 2f, centerY + i * itemHeight + offset - textMiddle, paint);
        }
    }
}
