package com.galnorex.slideshow;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Slideshow settings shared by the encoder and the editor.
 */
public class SlideshowApp {
    /**
     * The effect SlideTransition draws, 0..11.
     */
    public static int transitionType = 0;
    /**
     * Frames per second of the made video.
     */
    public static int frameRate = 30;
    /**
     * Seconds each photo stays on screen.
     */
    public static int secondsPerSlide = 2;
    /**
     * Bitmaps decoded for the slides, recycled once the video is made.
     */
    public static ArrayList<Bitmap> slideBitmaps = new ArrayList<Bitmap>();
}
