/*
 * Pairs a FrameLayout.LayoutParams with four public edge values.
 */
package com.galnorex;

import android.widget.FrameLayout;

public class FramePlacement {
    public int top, left, right, bottom;
    public FrameLayout.LayoutParams layoutParams;

    /**
     * Arguments come in left, top, right, bottom order.
     */
    public FramePlacement(FrameLayout.LayoutParams layoutParams, int left, int top, int right, int bottom) {
        this.top = top;
        this.left = left;
        this.layoutParams = layoutParams;
        this.right = right;
        this.bottom = bottom;
    }
}
