// Stand-in for the spinner library's dot spinner: an orange dot circling the centre.
package com.a.b.a.a.c;

import android.graphics.Canvas;
import android.graphics.Rect;

public class b_2 extends SpinnerDrawable {

    public b_2() {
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
