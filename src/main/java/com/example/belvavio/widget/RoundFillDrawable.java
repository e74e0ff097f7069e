/*
 * Draws a rounded rectangle over its bounds with one Paint, whose style (fill or stroke) is fixed
 * at construction. The colour and corner radius can change later, and each setter asks for a
 * redraw.
 */
package com.example.belvavio.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle over the drawable's bounds, filled with one colour, or only outlined when
 * made with stroke set.
 */
public class RoundFillDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * In pixels, used as both the x and the y corner radius.
     */
    private int cornerRadius;

    public RoundFillDrawable(int cornerRadius, boolean stroke) {
        this.cornerRadius = cornerRadius;
        paint.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    /**
     * Until this is called, the Paint's default colour is used.
     */
    public void setFillColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are copied on every draw, so the shape follows setBounds with no other
        // bookkeeping.
        rect.set(getBounds());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSLUCENT because the corners outside the rounded shape are left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
