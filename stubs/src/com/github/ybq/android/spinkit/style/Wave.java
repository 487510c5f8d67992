// Stand-in for the spinner library's Wave style: a blue three-quarter arc that turns.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a turning arc, where the library's Wave draws stretching vertical bars.
 */
public class Wave extends SpinnerDrawable {

    public Wave() {
        super(0xFF2196F3);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float stroke = Math.min(b.width(), b.height()) / 8f;
        paint.setStrokeWidth(stroke);
        RectF oval = new RectF(b);
        oval.inset(stroke, stroke);
        canvas.drawArc(oval, angle(), 270, false, paint);
    }
}
