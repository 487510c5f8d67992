// Stand-in for the device's MediaPlayer under Robolectric: local files play for their real duration, missing ones fail.
package com.slideshowtransition.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** Every setDataSource variant, VideoView's Uri included, comes through setDataSource(DataSource). */
@Implements(MediaPlayer.class)
public class ShadowProbedMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void setDataSource(DataSource source) throws IOException {
        File file = MediaProbe.file(source);
        if (file != null) {
            long duration = file.isFile() ? MediaProbe.durationMs(file) : -1;
            // A file that ffprobe can't read fails here already, where a device's player fails
            // such a file only when preparing.
            if (duration < 0) {
                // Thrown here rather than registered, so a file made later is not refused.
                throw new IOException("setDataSource failed: cannot play " + file);
            }
            addMediaInfo(source, new MediaInfo((int) duration, 0));
        }
        super.setDataSource(source);
    }
}
