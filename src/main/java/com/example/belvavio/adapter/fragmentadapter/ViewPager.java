/*
 * Keeps one adapter object per position in items, so list index equals page position: populate
 * makes or replaces them whenever the adapter reports a change, and positionOf maps a child view
 * back to its index. Pages sit at multiples of the pager width and the pager scrolls by whole
 * widths, so currentItem alone decides which page shows.
 */
package com.example.belvavio.adapter.fragmentadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.example.beixin.adapter.fragmentadapter.BasePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal pager driven by the project's BasePagerAdapter (the adapters of platform fragments):
 * every page is made when the adapter is set or changes, each as wide as the pager times its page
 * width, and a horizontal swipe of a quarter of the width moves one page.
 */
public class ViewPager extends ViewGroup {
    /** getItemPosition's answer for a page that no longer exists; -1 keeps it. */
    public static final int POSITION_NONE = -2;

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    private BasePagerAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private int currentItem;
    private OnPageChangeListener listener;
    private float downX, downY;
    /**
     * Platform distance a move must pass before it counts as a drag.
     */
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Each change the adapter reports rebuilds the pages through populate.
            populate();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Pages of the previous adapter are destroyed; the new one starts at its first page. */
    public void setAdapter(BasePagerAdapter adapter) {
        // The old adapter is detached and all its pages destroyed inside one
        // startUpdate/finishUpdate pair before the new one is used.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, i, items.get(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamped: with 3 pages, 5 becomes 2. The scroll jumps with no animation.
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        scrollTo(currentItem * getWidth(), 0);
        if (listener != null) {
            listener.onPageSelected(currentItem);
        }
    }

    private void populate() {
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= count; i--) {
            // Pages past the new count go first, from the end: count 5 to 3 destroys pages 4 and
            // 3.
            adapter.destroyItem(this, i, items.remove(i));
        }
        for (int i = 0; i < items.size(); i++) {
            // Pages reported as POSITION_NONE are destroyed and made again at the same index; any
            // other answer keeps them.
            if (adapter.getItemPosition(items.get(i)) == POSITION_NONE) {
                adapter.destroyItem(this, i, items.get(i));
                items.set(i, adapter.instantiateItem(this, i));
            }
        }
        for (int i = items.size(); i < count; i++) {
            items.add(adapter.instantiateItem(this, i));
        }
        // With no pages min gives -1, which max raises to 0; setPrimaryItem is then skipped.
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        if (count > 0) {
            adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            // Linear search; -1 for a child no adapter object owns.
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            // getPageWidth is a fraction of the pager width: 0.5 on a 1080 px pager gives a 540 px
            // child; a child not from the adapter gets full width.
            float pageWidth = position < 0 ? 1f : adapter.getPageWidth(position);
            // An exact height is passed on; otherwise children measure freely and the pager takes
            // the tallest plus its padding.
            child.measure(MeasureSpec.makeMeasureSpec((int) (width * pageWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts at i × width whatever its page width; unknown children sit at 0.
            int left = Math.max(positionOf(child), 0) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // Scrolling again after layout keeps the current page in view when the width changes.
        scrollTo(currentItem * width, 0);
    }

    /** A horizontal move beyond the touch slop belongs to the pager, not to the page. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            return false;
        }
        float dx = Math.abs(ev.getX() - downX);
        // Takes the gesture once horizontal travel from the down point passes the slop and beats
        // the vertical: dx 30, dy 10 with slop 24 intercepts.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            float dx = ev.getX() - downX;
            // Needs more than a quarter of the width: on 1080 px, dx -300 moves to the next page
            // and +200 does nothing; setCurrentItem clamps at the ends.
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
