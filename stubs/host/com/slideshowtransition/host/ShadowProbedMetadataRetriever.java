// Stand-in for the device's MediaMetadataRetriever under Robolectric: registers real duration, size, rotation and first frame of local files.
package com.slideshowtransition.host;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

/** setDataSource(String) and setDataSource(Context, Uri) both come through setDataSource(DataSource). */
@Implements(MediaMetadataRetriever.class)
public class ShadowProbedMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Override
    public void setDataSource(DataSource source) {
        File file = MediaProbe.file(source);
        if (file != null && file.isFile()) {
            long duration = MediaProbe.durationMs(file);
            if (duration >= 0) {
                addMetadata(source, METADATA_KEY_DURATION, String.valueOf(duration));
            }
            Map<String, String> video = MediaProbe.video(file);
            if (!video.isEmpty()) {
                addMetadata(source, METADATA_KEY_VIDEO_WIDTH, video.get("width"));
                addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, video.get("height"));
                addMetadata(source, METADATA_KEY_VIDEO_ROTATION, video.get("rotation"));
                Bitmap frame = MediaProbe.firstFrame(file);
                if (frame != null) {
                    // Only times 0 and 1 get a frame, and only the four keys above get values,
                    // where a device decodes a frame near any requested time and reports further
                    // keys.
                    addFrame(source, 0, frame);
                    // getFrameAtTime() with no arguments looks up time 1.
                    addFrame(source, 1, frame);
                }
            }
        }
        super.setDataSource(source);
    }
}
