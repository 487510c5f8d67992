/*
 * A plain holder with public fields. ThemeLibrarySticker reads link to build the download URL and
 * hands link to the download task.
 */
package com.galnorex.util;

/**
 * A sticker group of the server: its icon, the style folder it unpacks into, its name and the
 * file name of its zip.
 */
public class ThemeItem {
    public String icon;
    public String style;
    public String name;
    public String link;

    public ThemeItem(String icon, String style, String name, String link) {
        this.icon = icon;
        this.style = style;
        this.name = name;
        this.link = link;
    }
}
