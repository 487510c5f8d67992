/*
 * Checks that choosing a transition in the video editor asks for confirmation and, once confirmed,
 * rebuilds the slideshow from the selected photos. The test first makes a starting video and three
 * photos, then opens the editor on that video. Declining the dialog leaves the transition type and
 * video path unchanged. Confirming row 8 sets type 10 and writes a new six-second clip, which is
 * then sampled for colour in the middle of a photo and at its corners during the transition.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.galnorex.slideshow.SlideshowApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditVideoTransitionTest {

    /**
     * Clicks the first child of the row at position in transitionList, checks the confirmation
     * text of the newest AlertDialog, and presses the given button.
     */
    static void chooseTransition(EditVideoActivity editor, int position, int button) {
        ((ViewGroup) editor.transitionList.getChildAt(position)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please wait 2 minute or more?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the work that the button click posted to the main looper, so the caller's asserts
        // see the result of the choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTransitionRemakesTheSlideshow() throws Exception {
        TestSupport.grantStorage();
        ApiHelperHolder.getInstance(RuntimeEnvironment.getApplication());
        File start = new File(AppPaths.getWorkingDir(), "start.mp4");
        start.getParentFile().mkdirs();
        // Makes a two-second grey 640x640 clip at 30 fps as the video the editor opens with.
        TestSupport.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=640x640:r=30", "-t", "2",
                "-vcodec", "mpeg4", start.getPath());
        AppConfig.selectedItems = new ArrayList<String>(Arrays.asList(
                GalleryActivityTest.photo("one.jpg", 640, 640, Color.RED).getPath(),
                GalleryActivityTest.photo("two.jpg", 480, 640, Color.GREEN).getPath(),
                GalleryActivityTest.photo("three.png", 640, 400, Color.BLUE).getPath()));
        // transitionType is static and outlives each test, so it is reset before the editor reads
        // it.
        SlideshowApp.transitionType = 0;
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", start.getPath())).setup().get();

        // Declining must change nothing: the type stays 0 and the editor keeps the starting video.
        chooseTransition(editor, 3, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, SlideshowApp.transitionType);
        assertEquals(start.getPath(), EditVideoActivity.projectData.videoPath);

        // two_corner: circles grow from the bottom-left and top-right corners
        chooseTransition(editor, 8, AlertDialog.BUTTON_POSITIVE);
        assertEquals(10, SlideshowApp.transitionType);
        File made = new File(AppPaths.getOutputTempFile("temp_basic1.mp4"));
        // Polls until the editor's project points at the rebuilt clip, because the rebuild
        // finishes asynchronously.
        TestSupport.waitFor(120, () -> made.getPath().equals(EditVideoActivity.projectData.videoPath));
        assertNull(EditVideoActivity.projectData.aniTheme);
        assertNull(EditVideoActivity.projectData.musicPath);
        // Three photos give 6.000000 seconds, two per photo.
        assertEquals("640,640,30/1\n6.000000", TestSupport.probe(made));
        // At 3 s the middle 100x100 square (270..370) shows the second photo, which is green.
        assertTrue(TestSupport.near(0x00ff00, TestSupport.colourAt(made, 3, "100:100:270:270")));
        // At 2.25 s the bottom-left corner is already green while the top-left is still red, which
        // is how the corner circles show up in the frame.
        assertTrue(TestSupport.near(0x00ff00, TestSupport.colourAt(made, 2.25, "20:20:0:620")));
        assertTrue(TestSupport.near(0xff0000, TestSupport.colourAt(made, 2.25, "20:20:0:0")));
    }
}
