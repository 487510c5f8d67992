/*
 * Call start, then drawFrame once per frame, then drainEncoder(true), then release. start makes a
 * fresh frame folder and one 640 canvas that every frame reuses. drawFrame draws onto that canvas
 * and saves it as a numbered JPEG. drainEncoder(true) runs ffmpeg over the numbered files into the
 * output and blocks until it finishes. release deletes the frame folder, so calling it before
 * encoding would lose the frames.
 */
package com.galnorex.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.galnorex.ApiHelperHolder;
import com.galnorex.AppPaths;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

import ffmpeg.command.exec.ExecuteResponseHandler;

/**
 * Makes an MP4 of 640x640 frames drawn by SlideTransition, at SlideshowApp.frameRate. Each frame
 * is kept as a picture in the working folder; the last drain encodes them with ffmpeg and waits
 * for it, so it must run off the main thread.
 */
public class VideoEncoder {
    static final int SIZE = 640;
    File output;
    File frameDir;
    Bitmap frame;
    Canvas canvas;
    int frameCount;

    public void start(File output) throws IOException {
        this.output = output;
        // nanoTime keeps the folders of separate runs apart.
        frameDir = new File(AppPaths.getWorkingDir(), "frames_" + System.nanoTime());
        if (!frameDir.mkdirs()) {
            throw new IOException("Can't create " + frameDir);
        }
        frame = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        // Starting from black gives the first frame a background wherever the transition leaves
        // the canvas uncovered.
        canvas.drawColor(Color.BLACK);
        frameCount = 0;
    }

    /**
     * Draws the next frame over the last one, as some transitions leave the previous photo on
     * the canvas.
     */
    public void drawFrame(Bitmap previous, Bitmap current) throws IOException {
        SlideTransition.drawFrame(canvas, previous, current);
        frameCount++;
        // Numbering starts at 00001 with five digits, matching the %05d.jpg pattern handed to
        // ffmpeg.
        try (OutputStream out = new FileOutputStream(new File(frameDir, String.format("%05d.jpg", frameCount)))) {
            // Saves the canvas as it stands after this draw, at JPEG quality 90.
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Frames are written as they are drawn, so only the end has work: encoding them all.
     */
    public void drainEncoder(boolean end) throws IOException {
        // Calls with end false do nothing.
        if (!end) {
            return;
        }
        if (ApiHelperHolder.ffmpeg == null) {
            throw new IOException("ffmpeg is not loaded");
        }
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the handler, an inner class, set a flag that the waiting thread
        // reads after the latch.
        final boolean[] failed = {false};
        // -y overwrites any existing output, and the input is the numbered frames at
        // SlideshowApp.frameRate. For example, 60 frames at 30 fps make a 2 s video. -q:v 3 sets
        // the mpeg4 quality and yuv420p sets the pixel format.
        String[] args = {"-y", "-framerate", String.valueOf(SlideshowApp.frameRate), "-i", frameDir + "/%05d.jpg",
                "-vcodec", "mpeg4", "-q:v", "3", "-pix_fmt", "yuv420p", output.getPath()};
        ApiHelperHolder.ffmpeg.execute(args, new ExecuteResponseHandler() {
            public void onStart() {
            }

            public void onProgress(String message) {
            }

            public void onSuccess(String message) {
            }

            public void onFailure(String message) {
                failed[0] = true;
            }

            public void onFinish() {
                // onFinish releases the wait; the failure flag is read only after this.
                done.countDown();
            }
        });
        try {
            // Blocks the calling thread until ffmpeg reports that it has finished.
            done.await();
        } catch (InterruptedException e) {
            // An interrupt ends the wait and is reported as an IOException.
            throw new IOException(e);
        }
        if (failed[0]) {
            throw new IOException("ffmpeg could not encode " + output);
        }
    }

    public void release() {
        if (frameDir != null) {
            // Deletes every frame file and then the folder itself.
            ViewFactory.deleteRecursive(frameDir);
        }
    }
}
