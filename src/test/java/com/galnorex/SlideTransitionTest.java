/*
 * Robolectric checks of SlideTransition.drawFrame: a red 640x640 slide gives way to a blue one on
 * a 640x640 canvas, and chosen pixels are read back. The transition kind comes from the static
 * SlideshowApp.transitionType. Progress is kept in SlideTransition's static state between
 * drawFrame calls, so every test calls reset before drawing. Tests that check slide directions
 * first set direction to -1 so the cycle starts from a known point.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galnorex.slideshow.SlideTransition;
import com.galnorex.slideshow.SlideshowApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideTransitionTest {
    final Bitmap red = solid(Color.RED);
    final Bitmap blue = solid(Color.BLUE);
    /**
     * The canvas matches the slides' size, so a pixel of a slide lands on the same canvas pixel
     * when nothing moves.
     */
    final Bitmap canvasBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(canvasBitmap);

    static Bitmap solid(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /**
     * Draws the given number of frames of the red slide giving way to the blue one, the canvas
     * still showing the red slide as the encoder's does.
     */
    void draw(int type, int frames) {
        SlideshowApp.transitionType = type;
        // Refilling with red before each run means any pixel the transition leaves alone reads as
        // red.
        canvasBitmap.eraseColor(Color.RED);
        for (int i = 0; i < frames; i++) {
            SlideTransition.drawFrame(canvas, red, blue);
        }
    }

    @Test
    public void circleGrowsFromTheBottomLeftCorner() {
        SlideTransition.reset();
        // Type 9 after 15 frames has turned the bottom-left point (20, 620) blue while the far
        // corner (620, 20) is still red. Fifteen more frames reach (639, 0), the farthest pixel.
        draw(9, 15);
        assertEquals(Color.BLUE, canvasBitmap.getPixel(20, 620));
        assertEquals(Color.RED, canvasBitmap.getPixel(620, 20));
        draw(9, 15);
        assertEquals(Color.BLUE, canvasBitmap.getPixel(639, 0));
    }

    @Test
    public void slideDirectionsCycleThroughReset() {
        SlideTransition.direction = -1;
        // left, up, down, right: the point the red slide has left shows blue, the other is red.
        int[][] uncovered = {{600, 320}, {320, 600}, {320, 20}, {20, 320}};
        int[][] covered = {{20, 320}, {320, 20}, {320, 600}, {600, 320}};
        for (int round = 0; round < 5; round++) {
            // From direction -1, each reset moves to the next of four directions and wraps around:
            // rounds 0 to 4 give 0, 1, 2, 3, 0.
            SlideTransition.reset();
            int d = round % 4;
            assertEquals(d, SlideTransition.direction);
            draw(11, 10);
            // For example, direction 0 slides the red slide left, so after 10 frames the
            // right-hand point (600, 320) is blue and the left-hand point (20, 320) is still red.
            assertEquals(Color.BLUE, canvasBitmap.getPixel(uncovered[d][0], uncovered[d][1]));
            assertEquals(Color.RED, canvasBitmap.getPixel(covered[d][0], covered[d][1]));
        }
    }

    @Test
    public void aWideSlideLeavesFromItsCentredPlace() {
        SlideTransition.direction = -1;
        SlideTransition.reset();
        SlideshowApp.transitionType = 11;
        Bitmap wide = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        SlideTransition.drawFrame(canvas, wide, blue);
        // centred, the 480 px high slide spans 80..560
        assertEquals(Color.BLUE, canvasBitmap.getPixel(320, 40));
        assertEquals(Color.RED, canvasBitmap.getPixel(320, 540));
    }

    @Test
    public void fadesReachFullAlpha() {
        // Types 1 and 6 are checked as fades. After 8 frames the centre is not yet blue, while
        // after frameRate * 2 frames it is fully blue.
        for (int type : new int[]{1, 6}) {
            SlideTransition.reset();
            draw(type, 8);
            assertNotEquals(Color.BLUE, canvasBitmap.getPixel(320, 320));
            SlideTransition.reset();
            draw(type, SlideshowApp.frameRate * 2);
            assertEquals(Color.BLUE, canvasBitmap.getPixel(320, 320));
        }
    }

    @Test
    public void everyTypeDrawsItsOwnFrames() {
        Set<Integer> frames = new HashSet<Integer>();
        for (int type = 0; type < 12; type++) {
            SlideTransition.reset();
            draw(type, 8);
            int[] pixels = new int[640 * 640];
            canvasBitmap.getPixels(pixels, 0, 640, 0, 0, 640, 640);
            // Each of the 12 types leaves its 8th frame as a pixel hash. Two types drawing the
            // same picture would leave the set with fewer than 12 entries.
            frames.add(Arrays.hashCode(pixels));
        }
        assertEquals(12, frames.size());
    }
}
