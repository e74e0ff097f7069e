/*
 * Draws a filled rounded badge behind the text: onDraw sizes one reused rectangle to the whole
 * view on each pass and fills it with the constructor's colour and radius.
 */
package com.example.beixin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;

/** A TextView drawn on a rounded rectangle of one colour. */
public class CornerTextView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int radius;

    public CornerTextView(Context context, int color, int radius) {
        super(context);
        this.radius = radius;
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Called after the shape, so the text is painted on top of it.
        super.onDraw(canvas);
    }
}
