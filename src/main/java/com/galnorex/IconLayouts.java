/*
 * Works out where the video sits inside a square preview of a given size, returned as
 * FramePlacement: layout params with matching margins plus left, top, right and bottom edges.
 * Border frames read their window fractions from a small figures file stored next to the frame.
 * Animated themes and any unreadable figures give the whole square.
 */
package com.galnorex;

import android.content.Context;
import android.widget.FrameLayout;

import com.galnorex.util.ViewFactory;

/**
 * Where the video sits in the preview square under a frame or an animated theme.
 */
public class IconLayouts {

    /**
     * The window of border frame bother{number}: its figures file icon_bother{number}_tst holds
     * "size_w:size_h:pad_x:pad_y" as fractions of the square. Without figures, or with a zero
     * size, the video fills the whole width x height square.
     */
    public static FramePlacement getFrameIconParams(Context context, int number, int width, int height) {
        return getFramePlacement(context, "bother" + number + ".png", width, height);
    }

    /**
     * The same for any stored frame file: its figures are in icon_{name without .png}_tst.
     */
    public static FramePlacement getFramePlacement(Context context, String frameName, int width, int height) {
        // For "bother12.png" the figures file is icon_bother12_tst in the border frame folder.
        String figures = ViewFactory.readTextFile(context, AppPaths.getBorderThemeFile("icon_" + frameName.replace(".png", "_tst")));
        try {
            // Any runtime failure leaves the whole square: missing figures (a null from
            // readTextFile would throw on trim), fewer than four parts, or a part that isn't a
            // number.
            String[] parts = figures.trim().split(":");
            float sizeW = Float.parseFloat(parts[0]);
            float sizeH = Float.parseFloat(parts[1]);
            if (sizeW > 0 && sizeH > 0) {
                // Fractions become pixels by truncation, e.g. "0.8:0.8:0.1:0.1" on 640x640 gives a
                // 512x512 window at left 64, top 64.
                return place((int) (width * sizeW), (int) (height * sizeH),
                        (int) (width * Float.parseFloat(parts[2])), (int) (height * Float.parseFloat(parts[3])));
            }
        } catch (RuntimeException e) {
        }
        return place(width, height, 0, 0);
    }

    /**
     * An animated theme is drawn over the whole preview, so the video keeps the whole square.
     */
    public static FramePlacement getIconParams(Context context, int theme, int width, int height) {
        return place(width, height, 0, 0);
    }

    private static FramePlacement place(int width, int height, int left, int top) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        // Right and bottom are left plus width and top plus height, e.g. 64 + 512 = 576.
        return new FramePlacement(params, left, top, left + width, top + height);
    }
}
