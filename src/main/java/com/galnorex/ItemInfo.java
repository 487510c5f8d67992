/*
 * Holds the border frame chosen in the editor; IconLayouts uses its number to find the frame's
 * window figures file.
 */
package com.galnorex;

/**
 * The border frame chosen in the editor: path is the frame file's path, number the frame's
 * number (bother12.png is 12) and type the kind of effect.
 */
public class ItemInfo {
    public String path;
    public int number;
    public int type;

    public ItemInfo(String path, int number, int type) {
        this.path = path;
        this.number = number;
        this.type = type;
    }
}
