// Stand-in for the spinner library's drawable base: turns with the level the ProgressBar animates.
package com.github.ybq.android.spinkit.style;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Has no animator of its own, unlike the library's sprites; it turns only as the ProgressBar steps
 * its level, 2500 giving 90 degrees.
 */
public abstract class SpinnerDrawable extends Drawable {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected SpinnerDrawable(int color) {
        paint.setColor(color);
    }

    /** Rotation in degrees, one turn over the level range 0..10000. */
    protected float angle() {
        return getLevel() * 360f / 10000;
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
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
        return PixelFormat.TRANSLUCENT;
    }
}
