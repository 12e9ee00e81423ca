/*
 * Draws a filled, anti-aliased circle in the view's current color, gray until setColor changes it.
 */
package com.zenrefen.xbcleaner.ui.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class CircleView extends View {
    public int color;
    public final Paint paint;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        color = Color.GRAY;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    public final int getColor() {
        return this.color;
    }

    /**
     * Keeps the field and the paint in step, and invalidates so the new color is drawn.
     */
    public final void setColor(int value) {
        this.color = value;
        this.paint.setColor(value);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            float cx = (float)getWidth() / 2.0f;
            float cy = (float)getHeight() / 2.0f;
            // The radius is taken from the width alone. A 100x60 view gets radius 50 centered at
            // (50,30), so the circle runs past the top and bottom edges.
            float radius = (float)getWidth() / 2.0f;
            canvas.drawCircle(cx, cy, radius, this.paint);
        }
    }
}
