/*
 * Blocks the pager's own touch handling while the attached BottomSheetBehavior is expanded. Then
 * both intercept and touch return false, so the gesture stays with the child views and paging is
 * off. With no sheet set, or with the sheet in any other state, the pager behaves as usual.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that stops paging while its bottom sheet is open, so touches reach the sheet.
 */
public class BottomSheetDispatchViewPager extends ViewPager {
    private BottomSheetBehavior bottomSheet;

    public BottomSheetDispatchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomSheet(BottomSheetBehavior bottomSheet) {
        this.bottomSheet = bottomSheet;
    }

    private boolean sheetOpen() {
        return bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !sheetOpen() && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !sheetOpen() && super.onTouchEvent(event);
    }
}
