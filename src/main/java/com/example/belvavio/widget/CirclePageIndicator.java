/*
 * Draws one circle per adapter page in a row centred across the view, and redraws when the pager
 * reports a page selection. setViewPager must be called first, because it registers this view as
 * the pager's listener and supplies the page count and current item.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.belvavio.adapter.fragmentadapter.ViewPager;

/** One dot per page of the pager it is set to, the current page's dot filled in. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; for example, at density 2 it is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter the count is 0, so the loop never runs and never touches the
        // null viewPager.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = radius * 4;
        // The left centre that puts the row in the middle, with circles step = 4 × radius apart.
        // For example, 3 pages, radius 8 and width 200 give x = (200 − 32 × 2) / 2 = 68, so the
        // centres are 68, 100 and 132.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? 0xFF007AFF : 0xFFCCCCCC);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
