package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A question number on a round badge whose colour tells its state: answered (zuo), not answered
 * (meizuo), right or wrong. The current question's badge is filled, the others are a ring.
 */
public class NumView extends AppCompatTextView {

    public enum Status {
        zuo(0xFF007AFF), meizuo(0xFF9B9B9B), right(0xFF51D76A), wrong(0xFFF5222D);

        final int color;

        Status(int color) {
            this.color = color;
        }
    }

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setStatus(Status.meizuo, false);
    }

    public void setStatus(Status status, boolean current) {
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setStroke((int) (getResources().getDisplayMetrics().density * 1.5f), status.color);
        badge.setColor(current ? status.color : Color.WHITE);
        setBackground(badge);
        setTextColor(current ? Color.WHITE : status.color);
    }
}
