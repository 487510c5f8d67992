// Stand-in for the ad service's banner size (width and height in dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The standard banner, 320 x 50 dp. */
    public static final AdSize g = new AdSize(320, 50);

    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    /** Height in pixels on the given context's screen. */
    public int a(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
