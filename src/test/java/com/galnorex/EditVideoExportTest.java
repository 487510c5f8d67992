/*
 * Tests EditVideoActivity's export. Each case sets up the project (frame, music, theme), starts
 * saving, waits for SaveActivity to start and inspects the written file with ffprobe through
 * TestSupport. The helpers stage music the way a download would, pass it in through
 * onActivityResult as the music picker would, and read the exported path from the started intent.
 * The second test reuses one editor for many export paths, so each step depends on the state the
 * previous step left behind.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditVideoExportTest {

    /**
     * A server tone copied into the music folder, as a download leaves it.
     */
    static String music(String name) {
        // The folders must exist before the copy; the returned path is what the picker's result
        // carries.
        AppPaths.createDirectories();
        ViewFactory.copyFile("stubs/content/music/" + name, AppPaths.getMusicDir(), name);
        return AppPaths.getMusicFile(name);
    }

    static void setMusic(EditVideoActivity editor, String path) {
        // Calls onActivityResult directly with the editor's own request code and a "linkAudio"
        // extra, so the picker screen is never opened.
        editor.onActivityResult(editor.musicRequestCode, Activity.RESULT_OK, new Intent().putExtra("linkAudio", path));
    }

    /**
     * Waits for the export to open SaveActivity and returns the file it shows.
     */
    static File exported(EditVideoActivity editor) {
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] save = new Intent[1];
        // getNextStartedActivity consumes the intent, so polling stops on the first non-null one.
        TestSupport.waitFor(60, () -> (save[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveActivity.class.getName(), save[0].getComponent().getClassName());
        File file = new File(save[0].getStringExtra("KEY_LINK_VIDEO"));
        // Every export must land in the photo collage folder.
        assertEquals(AppPaths.getPhotoCollageDir(), file.getParent());
        return file;
    }

    static String audioDuration(File video) throws Exception {
        // With csv=p=0, ffprobe prints the first audio stream's codec_type and then the format
        // duration, one per line, e.g. "audio\n6.000000"; a file without audio prints only the
        // duration.
        return TestSupport.run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries", "stream=codec_type",
                "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath());
    }

    @Test
    public void aFramedSlideshowWithMusicExportsWithBothStreams() throws Exception {
        ActivityController<EditVideoActivity> controller = EditVideoThemeTest.openEditor();
        // The first editor only prepares themes and folders and is destroyed before a second
        // editor opens on the slideshow.
        controller.destroy();
        File slideshow = GalleryActivityTest.makeSlideshow();
        controller = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", slideshow.getPath())).setup();
        EditVideoActivity editor = controller.get();
        // Frame 1 is chosen before the music, so both are in the project when saving starts.
        EditVideoFrameTest.tapFrame(editor, 1);
        // 5 s of music under 6 s of video: the music is repeated
        setMusic(editor, music("bright_tone.mp3"));

        // The first button of the top bar opens the save dialog, and its fourth child starts the
        // export.
        MenuActivityTest.tap(((ViewGroup) editor.topBar.getChildAt(0)).getChildAt(0));
        ViewGroup dialog = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
        MenuActivityTest.tap(dialog.getChildAt(3));
        File video = exported(editor);
        // The output is 640x640 at 30 fps and lasts 6 s, the slideshow's length.
        assertEquals("640,640,30/1\n6.000000", TestSupport.probe(video));
        assertEquals("audio\n6.000000", audioDuration(video));
        // The reference colour is read at (20,20) of the frame image; & 0xffffff drops alpha to
        // match the RGB value probed from video frame 1. The frame's colour must appear in the
        // outer region and 0x0000ff in the centre region.
        int frameColour = BitmapFactory.decodeFile(AppPaths.getBorderThemeFile("bother1.png")).getPixel(20, 20) & 0xffffff;
        assertTrue(TestSupport.near(frameColour, TestSupport.colourAt(video, 1, "40:40:10:10")));
        assertTrue(TestSupport.near(0x0000ff, TestSupport.colourAt(video, 1, "100:100:270:270")));
        controller.destroy();
    }

    @Test
    public void everyExportPathEndsInAPlayableVideo() throws Exception {
        ActivityController<EditVideoActivity> controller = EditVideoThemeTest.openEditor();
        EditVideoActivity editor = controller.get();
        ApiHelperHolder.getInstance(RuntimeEnvironment.getApplication());
        // no theme, frame or music: the video is copied into the studio
        ((ViewGroup) editor.aniThemeList.getChildAt(1)).getChildAt(0).performClick();
        editor.startSaving();
        File copy = exported(editor);
        // Equal byte length shows the file was written without re-encoding.
        assertEquals(new File(EditVideoActivity.projectData.videoPath).length(), copy.length());

        // music only, longer than the video
        setMusic(editor, music("low_tone.mp3"));
        editor.startSaving();
        // The result stays 2 s long: the video's length caps the longer music.
        assertEquals("audio\n2.000000", audioDuration(exported(editor)));

        // a frame without music
        editor.deleteMusicIcon.performClick();
        EditVideoFrameTest.tapFrame(editor, 2);
        editor.startSaving();
        File framed = exported(editor);
        assertEquals("640,640,30/1\n2.000000", TestSupport.probe(framed));
        // With the duration stripped nothing is left, so the file has no audio stream.
        assertEquals("", audioDuration(framed).replace("2.000000", "").trim());

        // an animated theme with its music, then without
        ((ViewGroup) editor.aniThemeList.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(EditVideoActivity.projectData.musicPath.endsWith("/music.mp3"));
        editor.startSaving();
        File themed = exported(editor);
        assertEquals("audio\n2.000000", audioDuration(themed));
        // Only width and height are checked: the first 7 characters of the first probe line.
        assertEquals("640,640", TestSupport.probe(themed).split("\n")[0].substring(0, 7));
        // Deleting the music keeps the theme but exports without its track.
        editor.deleteMusicIcon.performClick();
        editor.startSaving();
        assertEquals("640,640", TestSupport.probe(exported(editor)).split("\n")[0].substring(0, 7));

        // music whose duration can't be read exports nothing
        ((ViewGroup) editor.aniThemeList.getChildAt(1)).getChildAt(0).performClick();
        File notMusic = new File(AppPaths.getMusicDir(), "broken.mp3");
        ViewFactory.writeTextFile(editor, notMusic.getPath(), "not music");
        setMusic(editor, notMusic.getPath());
        editor.startSaving();
        TestSupport.waitFor(5, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can't use this music, please choice again!", ShadowToast.getTextOfLatestToast());
        // The export stops before saving: no SaveActivity, isSaving is false and the dialog is
        // closed.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isSaving);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a step that fails ends the export on the editor
        editor.deleteMusicIcon.performClick();
        EditVideoFrameTest.tapFrame(editor, 2);
        // Deleting the frame image makes a later export step fail.
        new File(EditVideoActivity.projectData.frame.path).delete();
        editor.startSaving();
        // Waits until isSaving drops, then expects the failure toast and no SaveActivity.
        TestSupport.waitFor(30, () -> !editor.isSaving);
        assertEquals("Can't export video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // leaving while an export runs releases the music and stops the progress updates
        setMusic(editor, music("low_tone.mp3"));
        // Kept before destroy so the player's state can be checked afterwards.
        MediaPlayer player = editor.musicPlayer;
        // Fires the video's onPrepared listener so the editor treats the video as ready.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        editor.startSaving();
        controller.pause().stop().destroy();
        // Destroying during the export must leave the music player in END, i.e. released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The seek bar is set after destroy; if progress updates were still running, they would
        // overwrite 50 before saving ends.
        editor.seekBar.setProgress(50);
        TestSupport.waitFor(30, () -> !editor.isSaving);
        assertEquals(50, editor.seekBar.getProgress());
    }
}
