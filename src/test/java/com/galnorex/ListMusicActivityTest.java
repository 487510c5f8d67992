/*
 * Tests the music list against the stub server: downloading a track, trimming it, handing it to
 * the editor, and refusing bad or cancelled input. setUp wipes the app folder before each test, so
 * the server's tracks start out not downloaded. openList builds the list and waits for the server
 * rows. A track's download state is read from the width of its icon. The trim result travels from
 * CutMusicActivity to the list and then to the editor. The test passes each result on by hand with
 * receiveResult, in the order the activities were started.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorex.util.ViewFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListMusicActivityTest {

    /**
     * Deletes and recreates the app folders so downloads, trims and copied tracks from an earlier
     * test cannot affect this one.
     */
    @Before
    public void setUp() throws IOException {
        TestSupport.grantStorage();
        TestSupport.useServer();
        ViewFactory.deleteRecursive(new File(AppPaths.getAppDir()));
        AppPaths.createDirectories();
    }

    /**
     * Like GalleryActivityTest.findText, but compares the CharSequence with contentEquals, and the
     * loop condition handles views that are not groups.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    ListMusicActivity openList(Intent intent) {
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class, intent).setup().get();
        // The screen size statics are copied from ListMusicActivity onto MenuActivity before any
        // code reads them there.
        MenuActivity.screenWidth = ListMusicActivity.screenWidth;
        MenuActivity.screenHeight = ListMusicActivity.screenHeight;
        // The low_tone.mp3 row appears only after the server list has loaded, so this wait marks
        // the list as ready.
        TestSupport.waitFor(10, () -> findText(list.root, "low_tone.mp3") != null);
        return list;
    }

    /** Width of the download icon in the row of that track: 0 once the track is on storage. */
    static int downloadIconWidth(ListMusicActivity list, String track) {
        // The track's text and its download icon share a row, and the icon is the row's second
        // child.
        ViewGroup row = (ViewGroup) findText(list.root, track).getParent();
        return row.getChildAt(1).getLayoutParams().width;
    }

    @Test
    public void serverTrackDownloadedTrimmedAndAddedToTheEditor() throws Exception {
        String video = AppPaths.getWorkingDir() + "/in.mp4";
        // Makes a three-second 640x640 test-pattern clip for the editor.
        TestSupport.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=640x640:rate=30", "-t", "3",
                "-vcodec", "mpeg4", video);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", video).putExtra("KEY_DURATION", 3f)).setup().get();
        MenuActivityTest.tap(editor.musicIcon);
        assertEquals(View.VISIBLE, editor.musicPanel.getVisibility());
        assertEquals("Tap to add music", editor.musicNameText.getText().toString());
        MenuActivityTest.tap(editor.musicNameText);
        Intent toList = shadowOf(editor).getNextStartedActivity();
        assertEquals(ListMusicActivity.class.getName(), toList.getComponent().getClassName());
        // The editor passes on the KEY_DURATION of 3 seconds as DURATION_FRAME.
        assertEquals(3f, toList.getFloatExtra("DURATION_FRAME", 0), 0);

        ListMusicActivity list = openList(toList);
        assertEquals(3, ListMusicActivity.musicFiles.size());
        // A nonzero icon width means calm_tone.mp3 is on the server but not yet on storage.
        assertTrue(downloadIconWidth(list, "calm_tone.mp3") > 0);
        MenuActivityTest.tap(findText(list.root, "calm_tone.mp3"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The download dialog closes and the icon shrinks to 0 once the file is stored.
        TestSupport.waitFor(10, () -> !dialog.isShowing() && downloadIconWidth(list, "calm_tone.mp3") == 0);
        String track = AppPaths.getMusicFile("calm_tone.mp3");
        // The stored file must be exactly as long as the stub, so a partial download fails here.
        assertEquals(new File("stubs/content/music/calm_tone.mp3").length(), new File(track).length());
        ListView listView = (ListView) ((ViewGroup) list.root.getChildAt(3)).getChildAt(0);
        int position = ListMusicActivity.musicFiles.indexOf("calm_tone.mp3");
        // Clicking a downloaded row starts CutMusicActivity with the stored path as "audio".
        listView.performItemClick(null, position, 0);
        Intent toCut = shadowOf(list).getNextStartedActivity();
        assertEquals(track, toCut.getStringExtra("audio"));

        CutMusicActivity cut = Robolectric.buildActivity(CutMusicActivity.class, toCut).setup().get();
        assertEquals(6, cut.endBar.getMax());
        cut.endBar.setProgress(5);
        // The range 2..5 on bars whose maximum is 6 spans 3 seconds. That matches the 3000 ms
        // (±100) and the 3.0 s (±0.1) checked below.
        cut.startBar.setProgress(2);
        findText(cut.root, "OK").performClick();
        assertTrue(cut.isFinishing());
        // Robolectric does not return results between activities, so the cut result is handed to
        // the list here.
        shadowOf(list).receiveResult(toCut, Activity.RESULT_OK, shadowOf(cut).getResultIntent());
        // The list trims in the background and finishes once the trimmed file is ready.
        TestSupport.waitFor(20, list::isFinishing);
        Intent result = shadowOf(list).getResultIntent();
        String trimmed = result.getStringExtra("linkAudio");
        assertEquals(3000, result.getLongExtra("duration", 0), 100);
        assertTrue(trimmed, trimmed.startsWith(AppPaths.getMusicBackgroundDir() + "/"));
        assertEquals(3.0, Double.parseDouble(TestSupport.run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", trimmed)), 0.1);

        // Passes the list's result to the editor under the request that opened the list.
        shadowOf(editor).receiveResult(toList, Activity.RESULT_OK, result);
        assertEquals(trimmed, EditVideoActivity.projectData.musicPath);
        String name = new File(trimmed).getName();
        // The label shows only the last 20 characters of the trimmed file's name.
        assertEquals(name.substring(name.length() - 20), editor.musicNameText.getText().toString());
        assertTrue(editor.musicPlayer.isPlaying());
        // Removing music clears both the label and musicPath.
        editor.deleteMusicIcon.performClick();
        assertEquals("Tap to add music", editor.musicNameText.getText().toString());
        assertNull(EditVideoActivity.projectData.musicPath);
    }

    @Test
    public void everyServerTrackOnStorageIsNothingNew() throws Exception {
        for (String track : new File("stubs/content/music").list()) {
            // Every server track is copied to storage first, so the list has nothing new to offer.
            Files.copy(new File("stubs/content/music", track).toPath(), new File(AppPaths.getMusicFile(track)).toPath());
        }
        openList(new Intent());
        TestSupport.waitFor(10, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No New Item!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTrimIsNotReturned() throws Exception {
        File voice = new File(AppPaths.getWorkingDir(), "voice_note");
        // A valid track copied under a name with no extension; trimming it is expected to fail.
        Files.copy(new File("stubs/content/music/calm_tone.mp3").toPath(), voice.toPath());
        // projectData is static, so a fresh ThemeItem keeps state from earlier tests out of this
        // one.
        EditVideoActivity.projectData = new ThemeItem();
        ListMusicActivity list = openList(new Intent());
        list.cutAudio(voice.getPath(), "0", "3");
        // Waits for either outcome, then requires the toast without the list finishing or setting
        // a result.
        TestSupport.waitFor(20, () -> list.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getResultIntent());
    }

    @Test
    public void dismissingTheDownloadDialogCancelsTheDownload() throws Exception {
        ListMusicActivity list = openList(new Intent());
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTask work is held in this executor, so the dialog can be dismissed before any
        // download runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        MenuActivityTest.tap(findText(list.root, "low_tone.mp3"));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
        // Running the held download after the cancel must still leave no file and the icon
        // unchanged.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AppPaths.getMusicFile("low_tone.mp3")).exists());
        assertTrue(downloadIconWidth(list, "low_tone.mp3") > 0);
    }

    @Test
    public void phoneTrackWithoutDurationIsRefused() throws Exception {
        File bad = new File(AppPaths.getWorkingDir(), "notes.mp3");
        // A text file with an .mp3 name, so it has no audio duration.
        try (FileWriter out = new FileWriter(bad)) {
            out.write("not audio");
        }
        ListMusicActivity list = openList(new Intent());
        // The list root's third child opens the phone's audio picker through a chooser.
        list.root.getChildAt(2).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        Intent toCut = shadowOf(list).getNextStartedActivity();
        assertEquals(CutMusicActivity.class.getName(), toCut.getComponent().getClassName());
        assertEquals(bad.getPath(), toCut.getStringExtra("audio"));

        // Stands in for the cut screen's reply: the file path and a 0..3 second range.
        shadowOf(list).receiveResult(toCut, Activity.RESULT_OK, new Intent().putExtra("trim_link", bad.getPath())
                .putExtra("start_sec", 0).putExtra("end_sec", 3));
        TestSupport.waitFor(5, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getResultIntent());
        // Nothing may be left in the background music folder after the refusal.
        assertEquals(0, new File(AppPaths.getMusicBackgroundDir()).list().length);
    }
}
