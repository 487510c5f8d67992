// Stand-in for the spinner library's Circle style: an orange dot circling the centre.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one dot, where the library's Circle draws a ring of fading dots.
 */
public class Circle extends SpinnerDrawable {

    public Circle() {
        super(0xFFFF9800);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float dot = Math.min(b.width(), b.height()) / 6f;
        double a = Math.toRadians(angle());
        float orbit = Math.min(b.width(), b.height()) / 2f - dot;
        canvas.drawCircle(b.exactCenterX() + (float) (orbit * Math.cos(a)),
                b.exactCenterY() + (float) (orbit * Math.sin(a)), dot, paint);
    }
}
