package com.galnorex;

import com.galnorex.b.ThemeConfig;

public class ThemeItem {
    public String title;
    public String iconPath;
    public String linkUrl;
    public String lockState;
    public ThemeConfig config = null;
    public ItemInfo effect;
    public NamedValue info;

    /**
     * Nulls every field, including config and effect, so the item carries nothing from its
     * previous use.
     */
    public void clear() {
        title = null;
        iconPath = null;
        linkUrl = null;
        lockState = null;
        config = null;
        effect = null;
        info = null;
    }

}
