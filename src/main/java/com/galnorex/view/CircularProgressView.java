/*
 * Draws a download ring: a full circle in the background colour, then an arc from the top whose
 * sweep follows progress. setProgress stores the value and invalidates, so onDraw repaints with
 * it.
 */
package com.galnorex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring that fills clockwise with the download progress, 0 to 100.
 */
public class CircularProgressView extends View {
    float progress;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RectF bounds = new RectF();

    public CircularProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width but at least 4 px, e.g. 200 px wide gives 20 and 30
        // px wide gives 4.
        float stroke = Math.max(4, getWidth() / 10f);
        paint.setStrokeWidth(stroke);
        // Inset by half the stroke so the thick line stays inside the view.
        bounds.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#d8e6e4"));
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1cb39b"));
        // -90 degrees is the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees clockwise.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, paint);
    }
}
