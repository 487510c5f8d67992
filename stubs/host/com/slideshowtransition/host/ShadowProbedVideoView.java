// Stand-in for the device's VideoView under Robolectric: a local video reports its real duration.
package com.slideshowtransition.host;

import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** Robolectric's VideoView never opens a MediaPlayer, so the duration is set here; 0 for what can't be read. */
@Implements(VideoView.class)
public class ShadowProbedVideoView extends ShadowVideoView {

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        probe(path);
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        probe(uri == null ? null : uri.toString());
    }

    private void probe(String source) {
        File file = MediaProbe.file(source);
        long duration = file != null && file.isFile() ? MediaProbe.durationMs(file) : -1;
        // The duration is set at once, and is 0 when unreadable, where a device's VideoView gives
        // -1 until its player has prepared.
        setDuration((int) Math.max(duration, 0));
    }
}
