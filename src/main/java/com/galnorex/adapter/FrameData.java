package com.galnorex.adapter;

public class FrameData {
    public String style;
    public String icon;
    public String link;

    /**
     * Parameter order is style, link, icon, unlike the field order.
     */
    public FrameData(String style, String link, String icon) {
        this.icon = icon;
        this.link = link;
        this.style = style;
    }
}
