/*
 * Draws a horizontal row of progress steps: each step is a dot with its label below, and a line
 * links each pair of neighbouring dots. setData stores the ProgressItem list, and computeLayout
 * splits the content width into count plus one equal parts, putting the dots at whole multiples of
 * stepWidth on the vertical middle. A step's state chooses its colour: 142 and 143 use
 * selectedColor and any other value uses defaultColor, while 143 also adds an outer ring. One
 * Paint does all the drawing, with its stroke width and text size fixed at construction and its
 * style and colour changed before each shape.
 */
package com.example.belvavio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.belvavio.data.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressView extends View  //时间线进度视图
{
    private int selectedColor = Color.WHITE;
    private int defaultColor = Color.parseColor("#87C2F2");

    private int contentWidth;

    private int count = 0;
    /**
     * Horizontal gap between neighbouring dots, in pixels.
     */
    private int stepWidth;

    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;
    private int textSize, centerY;

    private List<ProgressItem> items = new ArrayList<>();
    /**
     * All in pixels, converted once in initDimens. contentHeight is filled in by computeLayout.
     */
    private int dotRadius, ringRadius, strokeWidth, lineMargin, textOffset, contentHeight;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
        initPaint();
    }

    private int getItemColor(int index) {  //获取某一步状态的颜色
        ProgressItem item = items.get(index);
        // Both 142 and 143 map to selectedColor; every other state value falls to defaultColor.
        return item.state == 142 ? selectedColor
                : item.state == 143 ? selectedColor
                : defaultColor;
    }

    private void initDimens() {  //将不同的尺寸全部转为px（文字尺寸为sp）
        dotRadius = CommonUtils.dipToPx(getContext(), 4.0F);
        ringRadius = CommonUtils.dipToPx(getContext(), 9.0F);
        strokeWidth = CommonUtils.dipToPx(getContext(), 2.0F);
        lineMargin = CommonUtils.dipToPx(getContext(), 6.0F);
        textOffset = CommonUtils.dipToPx(getContext(), 10.0F);
        textSize = CommonUtils.spToPx(getContext(), 14.0F);
    }

    private void drawLine(Canvas canvas, int start, int stop, int color) {  //画两点间连线。 start 开始点x坐标，stop 结束点x坐标，color 线条颜色
        // Trims the line at both ends by ring radius, stroke width and margin (9, 2 and 6 dp), so
        // it stops short of the ring. At one pixel per dp, dots at x=100 and x=200 give a line
        // from 117 to 183.
        int startX = start + ringRadius + strokeWidth + lineMargin;  //计算得到 一个有效线段的起点x坐标
        int stopX = stop - strokeWidth - ringRadius - lineMargin;  //计算得到 一个有效线段的终点x坐标
        // Same value as centerY, so the line runs through the dot centers.
        int height = contentHeight / 2;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        canvas.drawLine(startX, height, stopX, height, paint);
    }

    private void drawDot(Canvas canvas, int centerX, int centerY,
                         boolean isFilled, int color, String text) {  //画小点（可能是实心，也可能是空心点）
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        //画一个点
        canvas.drawCircle(centerX, centerY, dotRadius, paint);
        //在圈下面画一段文字（paint是文字画笔，即-画笔的字体尺寸、画笔的颜色都决定了画出来的字的大小尺寸和具体长什么样子）
        canvas.drawText(text, centerX - (int) paint.measureText(text, 0, text.length()) / 2,
                centerY + textOffset + Math.abs(Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top)) / 2 + (ringRadius + strokeWidth), paint);

        if (isFilled) {
            paint.setStyle(Paint.Style.STROKE);
            // The ring uses the same colour as the dot and the paint's stroke width, so it
            // outlines the dot at ringRadius.
            canvas.drawCircle(centerX, centerY, ringRadius, paint);  //画一个空心点
        }
    }

    private void initPaint() {  //初始化画笔，画笔默认的时候就是黑色的 2dp粗细的画笔，文字的尺寸就是14sp
        paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetricsInt();  //获取paint画出来的文字 的 字体度量
    }

    /**
     * Only state 143 gets the outer ring.
     */
    private boolean isHighlighted(int index) {
        return items.get(index).state == 143;
    }

    @Override
    protected void onDraw(Canvas canvas) {  //最终画实心点、空心点、线、字
        super.onDraw(canvas);
        // With no items, nothing is drawn.
        if (count == 0) return;   //若没有数据，则什么都不画
        for (int i = 0; i < count; i++) {
            int color = getItemColor(i);  //这一步的颜色：状态为142或143时是白色，否则是蓝色
            boolean isH = isHighlighted(i);  //是否在点外再画一个圆圈
            drawDot(canvas, stepWidth * (i + 1), centerY //画点
                    , isH, color, items.get(i).text);
            // The last dot has no neighbour to its right, so the loop ends before drawing a line.
            if (i == count - 1) return;
            // Each line takes the colour of the step it leads to.
            drawLine(canvas, stepWidth * (i + 1), stepWidth * (i + 2) //画连线
                    , getItemColor(i + 1));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {  //获取宽和高改变之后
        super.onSizeChanged(w, h, oldw, oldh);
        // stepWidth depends on count, so setData recomputes the layout as well.
        computeLayout();  //重新计算尺寸
    }

    private void computeLayout() {
        contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        centerY = contentHeight / 2;  //获取这个View的中心点的y坐标
        // Example: content width 400 and count 3 give stepWidth 100, so the dots sit at x=100, 200
        // and 300. With count 0 the divisor is 1 and stepWidth is the full width.
        stepWidth = contentWidth / (count + 1);   //每一步的宽度为内容宽度的 1/(count+1)
    }

    private void updateCount() {
        count = items.size();
    }

    public void setData(List<ProgressItem> datas) {
        // Keeps the caller's list itself, but count is only refreshed here, so later changes to
        // that list show up only after another setData call.
        items = datas;
        updateCount();
        // Uses the measured size; before the first measure that is 0, and onSizeChanged recomputes
        // once a real size arrives.
        computeLayout();
        invalidate();
    }

    /**
     * A step's label and its state code, read by onDraw and getItemColor.
     */
    public static class ProgressItem {
        String text;
        public int state;

        public ProgressItem(String name, int state) {
            text = name;
            this.state = state;
        }
    }
}
