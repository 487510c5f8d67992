// Stand-in for the device's media parsers under Robolectric: real figures from Debian's ffprobe and ffmpeg.
package com.slideshowtransition.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

final class MediaProbe {

    private MediaProbe() {
    }

    /** The file a source names (a plain path or a file:// uri, whether or not it exists); null for other sources. */
    static File file(DataSource source) {
        return file((String) ReflectionHelpers.getField(source, "dataSource"));
    }

    static File file(String s) {
        if (s != null && s.startsWith("/")) {
            return new File(s);
        }
        return s != null && s.startsWith("file:") ? new File(Uri.parse(s).getPath()) : null;
    }

    /** Duration in ms, or -1 when ffprobe reads none. */
    static long durationMs(File file) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        try {
            return Math.round(Double.parseDouble(out.trim()) * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** width, height and rotation (clockwise degrees, as the device reports it) of the first video stream; empty without one. */
    static Map<String, String> video(File file) {
        Map<String, String> info = new HashMap<>();
        String out = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:stream_side_data=rotation", "-of", "default=nw=1", file.getPath());
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                info.put(line.substring(0, eq), line.substring(eq + 1).trim());
            }
        }
        if (!info.containsKey("width")) {
            return new HashMap<>();
        }
        // ffprobe gives the display matrix turn counter-clockwise; the device gives it clockwise.
        long turn = info.containsKey("rotation") ? Math.round(Double.parseDouble(info.get("rotation"))) : 0;
        info.put("rotation", String.valueOf(((-turn) % 360 + 360) % 360));
        return info;
    }

    /** The first video frame, upright as the device returns it; null when ffmpeg can't decode one. */
    static Bitmap firstFrame(File file) {
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            run("ffmpeg", "-v", "error", "-y", "-i", file.getPath(), "-frames:v", "1", png.getPath());
            try (InputStream in = new FileInputStream(png)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    /** Standard output of the command; empty when it can't run. */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toString();
        } catch (IOException | InterruptedException e) {
            return "";
        }
    }
}
