package com.galnorex;

/**
 * The border frame chosen in the editor: label is the frame file's path, number the frame's
 * number (bother12.png is 12) and type the kind of effect.
 */
public class ItemInfo {
    public String label;
    public int number;
    public int type;

    public ItemInfo(String label, int number, int type) {
        this.label = label;
        this.number = number;
        this.type = type;
    }
}
