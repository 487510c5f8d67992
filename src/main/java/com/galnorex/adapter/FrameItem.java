/*
 * A plain holder of one server list entry. Its fields are public and set only by the constructors;
 * the six-argument constructor leaves lock null.
 */
package com.galnorex.adapter;

/**
 * One downloadable frame or theme of a server list: its file, its icon, the four placement
 * figures of the video window (size_w, size_h, pad_x, pad_y, in that order) and its lock flag.
 */
public class FrameItem {
    public String name;
    public String imageName;
    /**
     * Placement figures, in the order the constructors take them.
     */
    public float sizeW, sizeH, padX, padY;
    /**
     * Null when the entry was built without a lock value.
     */
    public String lock;

    public FrameItem(String name, String imageName, float sizeW, float sizeH, float padX, float padY) {
        this(name, imageName, sizeW, sizeH, padX, padY, null);
    }

    public FrameItem(String name, String imageName, float sizeW, float sizeH, float padX, float padY, String lock) {
        this.name = name;
        this.imageName = imageName;
        this.sizeW = sizeW;
        this.sizeH = sizeH;
        this.padX = padX;
        this.padY = padY;
        this.lock = lock;
    }
}
