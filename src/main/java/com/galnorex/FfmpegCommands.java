/*
 * Builds ffmpeg argument lists as plain strings and runs nothing itself. The trim and merge
 * commands come back as arrays with one argument per element. The export command is a single
 * string that the caller splits on spaces. It reads the frame chosen in
 * EditVideoActivity.projectData, so that frame must be set before exportVideo is called.
 */
package com.galnorex;

import android.content.Context;

import java.util.ArrayList;

/**
 * ffmpeg argument lists for trimming music, laying music under a video and laying the chosen
 * border frame over a video.
 */
public class FfmpegCommands {
    /**
     * Side of the square export canvas in pixels; the frame window from IconLayouts is computed
     * for this size.
     */
    static final int SIZE = 640;

    /**
     * Keeps the audio from start to end seconds.
     */
    public static String[] buildTrimCommand(String audio, String output, String start, String end) {
        // -y overwrites an existing output file, and -vn drops any picture stream such as cover
        // art.
        return new String[]{"-y", "-i", audio, "-ss", start, "-to", end, "-vn", output};
    }

    /**
     * The video's picture with the music as its sound, cut to the shorter of the two durations
     * (milliseconds).
     */
    public static String[] buildMergeAudioCommand(String video, String audio, String output, long videoDuration, long musicDuration) {
        // Takes the shorter duration in seconds, e.g. a 12000 ms video with 30000 ms of music
        // gives "12.0".
        String seconds = String.valueOf(Math.min(videoDuration, musicDuration) / 1000.0);
        return new String[]{"-y", "-i", video, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-t", seconds, output};
    }

    /**
     * One command, its parts split by single spaces: the project's frame (projectData.frame)
     * over the video on a 640x640 square, the video scaled into the frame's window as
     * IconLayouts places it. The video's sound is copied.
     */
    public static ArrayList<String> exportVideo(Context context, String video, String output) {
        ItemInfo frame = EditVideoActivity.projectData.frame;
        // For a frame whose figures are 0.8:0.8:0.1:0.1, the window is left 64, top 64, right 576
        // and bottom 576, so the video is scaled to 512:512 and overlaid at 64:64.
        FramePlacement window = IconLayouts.getFrameIconParams(context, frame.number, SIZE, SIZE);
        ArrayList<String> commands = new ArrayList<String>();
        // The filter first puts the scaled video on a black 640x640 canvas at 30 frames per
        // second, where shortest=1 ends it with the video, and then lays the frame image, scaled
        // to the full square, on top.
        commands.add("-y -i " + video + " -i " + frame.path + " -filter_complex color=c=black:s=" + SIZE + "x" + SIZE
                + ":r=30[base];[0:v]scale=" + (window.right - window.left) + ":" + (window.bottom - window.top)
                + "[video];[base][video]overlay=" + window.left + ":" + window.top + ":shortest=1[tmp];[1:v]scale="
                + SIZE + ":" + SIZE + "[frame];[tmp][frame]overlay=0:0 -vcodec mpeg4 -q:v 3 -acodec copy " + output);
        return commands;
    }
}
