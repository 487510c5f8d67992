/*
 * Holds one lazily made instance and a shared static FFmpeg handle. The first getInstance call
 * creates the instance and runs initialize, which stores FFmpeg.getInstance(context) in ffmpeg and
 * then calls load.
 */
package com.galnorex;

import android.content.Context;

import ffmpeg.command.FFmpeg;

public class ApiHelperHolder {
    /**
     * Null until the first getInstance call; it is the only signal that initialize has already
     * run.
     */
    private static ApiHelperHolder instance;
    public static FFmpeg ffmpeg;

    /**
     * Only the first call runs initialize. Calling initialize directly replaces ffmpeg again.
     */
    public static ApiHelperHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ApiHelperHolder();
            initialize(context);
        }
        return instance;
    }

    public static void initialize(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
        // load is called on a fresh getInstance result rather than on the stored field.
        FFmpeg.getInstance(context).load();
    }
}
