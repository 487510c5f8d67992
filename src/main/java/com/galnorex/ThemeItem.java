package com.galnorex;

import com.galnorex.b.ThemeConfig;

public class ThemeItem {
    public String previewPath;
    public String videoPath;
    public String videoLink;
    public String musicPath;
    public ThemeConfig config = null;
    public ItemInfo frame;
    public NamedValue aniTheme;

    /**
     * Nulls every field, including config and frame, so the item carries nothing from its
     * previous use.
     */
    public void clear() {
        previewPath = null;
        videoPath = null;
        videoLink = null;
        musicPath = null;
        config = null;
        frame = null;
        aniTheme = null;
    }

}
