/*
 * Draws a filled, anti-aliased circle whose color can change at runtime. setColor keeps the color
 * field and the paint in step and triggers a redraw; the starting color is gray.
 */
package com.zenrefen.xbcleaner.ui.activities.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

//自定义圆圈
public final class CircleView extends View {
    public final Paint paint;
    public int color = Color.GRAY; // 初始颜色

    public int getColor() {
        return color;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // The radius comes from the width alone. For a 100×60 view the radius is 50 around y=30,
        // so the circle runs 20 past both the top and the bottom edge.
        float radius = getWidth() / 2.0f;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
        // invalidate schedules onDraw so the new paint color appears.
        invalidate(); // 重新绘制
    }
}
