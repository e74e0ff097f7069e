/*
 * A TextView that paints its own text string, kept apart from TextView's text, centered over a
 * rounded rectangle drawn by RoundFillDrawable. The setData overloads store the text, the text
 * size in sp and the colours, then request a new layout. onMeasure then sizes the view from the
 * text width and the font height, plus padding and a small margin, and sets the drawable's bounds
 * to match. onDraw paints the fill first and then the text, so the text sits on top.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.example.belvavio.data.CommonUtils;
import com.example.zhangyi.bxzx_tob_android.R;

public class RoundFillTextView extends TextView {

    private Paint paint;
    private RoundFillDrawable fillDrawable;
    private int cornerRadius = 0;  //圆角的半径
    private RectF bounds = new RectF();
    private String text = "";
    /**
     * Kept in sp; each use converts it to pixels with spToPx.
     */
    private int textSize = 15;

    public RoundFillTextView(Context context) {
        this(context, null);
    }

    public RoundFillTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundFillTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initDrawable();
    }

    @Override
    protected void onDraw(Canvas canvas) {  //画出 当前个圆角矩形
        super.onDraw(canvas);
        int textWidth = (int) paint.measureText(text, 0, text.length());//先测量出文字的宽度
        // Centers the text inside the padding. Width 100, left padding 10, right padding 0 and
        // text width 40 give (110)/2 - 20 = 35.
        int left = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2 - textWidth / 2; //在画布中间画文字
        int baseline = getPaddingTop()
                + (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2); //画布的中间是这么计算的

        // The fill must be drawn before the text, or it would cover it.
        fillDrawable.draw(canvas);
        canvas.drawText(text, left, baseline, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = measureWidth(widthMeasureSpec);  //自己计算自己的合适的宽度
        int desiredHeight = measureHeight(heightMeasureSpec);  //自己计算自己的合适的高度

        setMeasuredDimension(desiredWidth, desiredHeight);

        bounds.left = 0;
        bounds.right = desiredWidth;
        bounds.top = 0;
        // The fill spans the full width but leaves out the vertical padding, so its height is the
        // content height.
        bounds.bottom = desiredHeight - getPaddingTop() - getPaddingBottom();
        fillDrawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setData(String text, int color) {
        // Reuses the current corner radius and sp text size, so only the text and the fill colour
        // change.
        setData(text, color, cornerRadius, textSize);
    }

    public void setData(String text, int color, int cornerRadius, int textSize) {
        this.text = text;
        this.textSize = textSize;  //保存sp值，避免重复调用时被再次换算
        // This overload always draws white text; use the five-argument form for another text
        // colour.
        paint.setColor(getResources().getColor(R.color._ffffff));
        paint.setTextSize(CommonUtils.spToPx(getContext(), textSize));
        this.fillDrawable.setCornerRadius(cornerRadius);
        this.fillDrawable.setFillColor(getResources().getColor(color));  //传进来的可能是个资源ID，这样转为真实的值

        requestLayout();
        invalidate();
    }

    public void setData(String text, int color, int cornerRadius, int textSize, int textColor) {
        this.text = text;
        this.textSize = textSize;  //保存sp值，避免重复调用时被再次换算
        paint.setColor(getResources().getColor(textColor));
        paint.setTextSize(CommonUtils.spToPx(getContext(), textSize));
        this.fillDrawable.setCornerRadius(cornerRadius);
        this.fillDrawable.setFillColor(getResources().getColor(color));  //传进来的可能是个资源ID，这样转为真实的值

        requestLayout();
        invalidate();
    }

    /**
     * Unlike setData, the colour is used as given, with no resource lookup, and the text size
     * stays unchanged.
     */
    public void setDataByQingJiaState(String text, int color) {
        this.text = text;
        paint.setColor(getResources().getColor(R.color._ffffff));
        this.fillDrawable.setFillColor(color);

        requestLayout();
        invalidate();
    }

    private void initDrawable() {
        // initPaint runs first in the constructor, so cornerRadius is already set when the
        // drawable is made.
        fillDrawable = new RoundFillDrawable(cornerRadius, false);
    }

    private void initPaint() {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);  //设置画笔的样式为：绘制的填充效果
        paint.setStrokeWidth(CommonUtils.dipToPx(getContext(), 1.0F));  //画笔宽度为1dp
        paint.setAntiAlias(true);  //是否抗锯齿化（使用的地方非常的多，就是为了画的更加的丝滑）
        paint.setTextSize(CommonUtils.spToPx(getContext(), textSize));  //设置文字大小（sp转为px）
        cornerRadius = CommonUtils.dipToPx(getContext(), 0.0F);  //圆角半径为0
    }

    private int measureWidth(int widthMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);

        // Text width plus 6 dp and the horizontal padding.
        int desiredWidth = (int) paint.measureText(text, 0, text.length()) + CommonUtils.dipToPx(getContext(), 6.0F) + getPaddingLeft() + getPaddingRight();

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        switch (modeWidth) {
            case MeasureSpec.AT_MOST:
                desiredWidth = Math.min(desiredWidth, sizeWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                // Under EXACTLY the larger value wins, so text wider than the given size is not
                // clipped. Desired 80 with an exact 60 gives 80.
                desiredWidth = Math.max(desiredWidth, sizeWidth);
                break;
            default:
                desiredWidth = sizeWidth;
                break;
        }
        return desiredWidth;
    }

    private int measureHeight(int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // Font height from top to bottom, plus the vertical padding and 4 dp.
        int desiredHeight = Math.abs(paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top)     //通过画笔获取字体的高度
                + getPaddingTop() + getPaddingBottom() + CommonUtils.dipToPx(getContext(), 4.0F);

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        switch (modeHeight) {
            case MeasureSpec.AT_MOST:
                desiredHeight = Math.min(desiredHeight, sizeHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.EXACTLY:
                desiredHeight = Math.max(desiredHeight, sizeHeight);
                break;
            default:
                desiredHeight = sizeHeight;
                break;
        }
        return desiredHeight;
    }
}
