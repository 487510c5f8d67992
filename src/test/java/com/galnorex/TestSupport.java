/*
 * Helpers shared by the Robolectric tests. They choose the content server through the global
 * slideshow.server property, grant storage permission, run ffmpeg and ffprobe on made videos,
 * compare colours, and pump the main looper while background work finishes. The server is a static
 * started on first use and never stopped here. Whichever of useServer or useNoServer ran last
 * decides where every later request in the JVM goes.
 */
package com.galnorex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.slideshowtransition.host.ContentServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the content server, storage access, and waiting for background work.
 */
public class TestSupport {
    static ContentServer server;

    /**
     * Points AppPaths at the content server of stubs/content, started once.
     */
    static void useServer() throws IOException {
        // Later calls reuse the same server but still rewrite the property, since an earlier
        // useNoServer may have changed it.
        if (server == null) {
            server = ContentServer.start(new File("stubs/content"), 0);
        }
        System.setProperty("slideshow.server", server.getUrl());
    }

    /**
     * Points AppPaths at a closed port of this machine.
     */
    static void useNoServer() {
        System.setProperty("slideshow.server", "http://127.0.0.1:9");
    }

    static Application grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /**
     * Runs a tool such as ffprobe and returns what it printed, failing when it fails.
     */
    static String run(String... command) throws IOException, InterruptedException {
        // Merging stderr into stdout puts the tool's error messages into the failure text. It also
        // means only one stream has to be drained, so the process cannot stall on an unread pipe.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // The exit code is read only after all output is drained; any non-zero code fails the test
        // with the command line and what it printed.
        if (process.waitFor() != 0) {
            throw new AssertionError(String.join(" ", command) + " failed:\n" + out);
        }
        return out.toString().trim();
    }

    /**
     * Width, height, frame rate and duration of a video's first stream, as ffprobe reads them,
     * e.g. "640,640,30/1" and "6.000000" on two lines.
     */
    static String probe(File video) throws IOException, InterruptedException {
        // -v error keeps ffprobe's banner and warnings out, so only the requested values come
        // back.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height,r_frame_rate:format=duration", "-of", "csv=p=0", video.getPath());
    }

    /**
     * The mean colour (0xRRGGBB) of a video's picture at the given second, or of a region of it
     * given as an ffmpeg crop "w:h:x:y".
     */
    static int colourAt(File video, double second, String crop) throws IOException, InterruptedException {
        // Every call writes a fresh temporary file for the single frame.
        File pixel = File.createTempFile("pixel", ".rgb");
        // -ss before -i seeks the input to the given second. The optional crop (for example
        // "320:640:0:0" for the left half of a 640x640 frame) is applied before scaling to one
        // pixel. rgb24 raw output then leaves exactly three bytes in the file.
        run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1",
                "-vf", (crop == null ? "" : "crop=" + crop + ",") + "scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", pixel.getPath());
        byte[] rgb = java.nio.file.Files.readAllBytes(pixel.toPath());
        // Masking with 0xff turns Java's signed bytes into 0..255, so bytes -1, 0, 0 give
        // 0xFF0000.
        return (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
    }

    /**
     * True when each of red, green and blue is within 40 of the expected colour's.
     */
    static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, and alpha is ignored. For example,
        // near(0xFF0000, 0xE61E14) sees differences 25, 30 and 20, all within 40, so it returns
        // true.
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 40) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the main looper until the condition holds, failing after the given seconds.
     */
    static void waitFor(int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before any waiting, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            // Advancing the main looper 20 ms of Robolectric time runs the tasks that fall due.
            // The real 10 ms sleep lets background threads move on between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
