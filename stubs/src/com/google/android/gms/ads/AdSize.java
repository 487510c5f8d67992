// Stand-in for the ad service's banner size (width and height in dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** A width that fills the screen. */
    public static final int FULL_WIDTH = -1;

    /** The smart banner: the screen's width, 50 dp high as on a phone. */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int height;

    public AdSize(int width, int height) {
        // The width is dropped, while the library's AdSize keeps it.
        this.height = height;
    }

    /** Height in pixels on the given context's screen. */
    public int getHeightInPixels(Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
