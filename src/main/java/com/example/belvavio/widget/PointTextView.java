package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.example.belvavio.data.CommonUtils;
import com.example.zhangyi.bxzx_tob_android.R;

/**
 * A TextView that can draw a small dot in its top-right corner.
 */
public class PointTextView extends AppCompatTextView {  //右上角可以显示一个小圆点的TextView
    private int dotRadius;
    private boolean showDot;
    private Paint dotPaint;
    public void setDotVisible(boolean visible) {
        showDot = visible;
        // The radius and paint are created lazily on the first call; until then onDraw draws no dot.
        if (dotRadius == 0) {
            dotRadius = CommonUtils.dipToPx(getContext(),2.0F);  //将dp转换为px
        }
        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setColor(ContextCompat.getColor(getContext(),R.color._007AFF));
            dotPaint.setStyle(Paint.Style.FILL);
        }
        if(showDot)
            dotPaint.setColor(ContextCompat.getColor(getContext(),R.color._007AFF));
        else{
            // Hiding the dot paints it transparent rather than skipping the draw.
            dotPaint.setColor(ContextCompat.getColor(getContext(),R.color.transparent));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The x position is the full width less the right padding. Example: width 100, padding 0,
        // radius 4 gives a center at x=96, with the dot touching the right edge.
        if (dotPaint != null)
            canvas.drawCircle(getWidth()-getPaddingRight()-dotRadius, getPaddingTop()+dotRadius*2, dotRadius, dotPaint);
    }

    public PointTextView(Context context) {
        super(context);
    }
    public PointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
