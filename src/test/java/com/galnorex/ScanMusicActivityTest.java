/*
 * Robolectric tests of ScanMusicActivity, a folder picker over emulated external storage. Each
 * test seeds real files, opens the picker, waits for its list to fill, then taps rows, the path
 * bar or back. It then checks the path text, toasts, the result intent and whether the activity
 * finishes. ScanMusicActivity.currentDirectory is static and outlives each activity and test, so
 * every test sets it before building a picker; null starts at the storage root. The helpers expect
 * the list to be the third child of rootLayout, and each row to wrap a layout whose first two
 * TextViews hold the kind and the name.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {
    /** Waits until the picker lists the folder's entries, and checks the path bar shows it. */
    static ScanMusicActivity shows(ScanMusicActivity picker, File dir) {
        // The list is found by its position in rootLayout, so moving it from index 2 breaks every
        // helper and test here.
        ListView list = (ListView) picker.rootLayout.getChildAt(2);
        int entries = dir.listFiles().length;
        // Listing finishes off the main thread, so both the data list and the laid-out rows are
        // polled until each holds as many items as listFiles returns. For example, Music holding
        // calm_tone.mp3 and notes.txt needs 2 of each.
        TestSupport.waitFor(5, () -> picker.fileList.size() == entries && list.getChildCount() == entries);
        assertEquals(dir.getPath(), picker.pathText.getText().toString());
        return picker;
    }

    /** Taps the file's row and returns what it showed: kind and name. */
    static String tap(ScanMusicActivity picker, File file) {
        ListView list = (ListView) picker.rootLayout.getChildAt(2);
        // The row is found by the file's index in fileList, but ListView.getChildAt counts only
        // rows now laid out. This therefore relies on shows having waited for every row and on the
        // list not being scrolled.
        int i = picker.fileList.indexOf(file);
        ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
        list.performItemClick(row, i, 0);
        // Joins the row's two texts, giving for example "Folder Music" or "File notes.txt".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void browsesIntoFolderAndReturnsPickedAudio() throws Exception {
        TestSupport.grantStorage();
        File root = Environment.getExternalStorageDirectory();
        // Clearing the static folder left by an earlier test makes the picker open at the storage
        // root.
        ScanMusicActivity.currentDirectory = null;
        File music = new File(root, "Music");
        music.mkdirs();
        File song = new File(music, "calm_tone.mp3");
        // A real mp3 is copied in so the picker meets playable audio; notes.txt is added beside it
        // to be rejected.
        Files.copy(new File("stubs/content/music/calm_tone.mp3").toPath(), song.toPath());
        File notes = new File(music, "notes.txt");
        Files.write(notes.toPath(), "not audio".getBytes());

        ScanMusicActivity picker = shows(Robolectric.buildActivity(ScanMusicActivity.class).setup().get(), root);
        assertEquals("Folder Music", tap(picker, music));
        // Tapping a folder re-lists the picker into it, and shows waits for that new listing
        // before the next tap finds its rows.
        assertEquals("File notes.txt", tap(shows(picker, music), notes));
        // A non-audio file only raises a toast, and the picker stays open for another choice.
        assertEquals("Don't support format", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals("File calm_tone.mp3", tap(picker, song));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the full path as link_audio and the bare file name as name_audio.
        assertEquals(song.getPath(), shadowOf(picker).getResultIntent().getStringExtra("link_audio"));
        assertEquals("calm_tone.mp3", shadowOf(picker).getResultIntent().getStringExtra("name_audio"));
        assertTrue(picker.isFinishing());

        // A new picker opens in Music because the static currentDirectory still holds the folder
        // of the last pick.
        ScanMusicActivity again = shows(Robolectric.buildActivity(ScanMusicActivity.class).setup().get(), music);
        // Tapping the path bar (the parent of pathText) goes up one folder here, from Music to the
        // root.
        MenuActivityTest.tap((View) again.pathText.getParent());
        shows(again, root);
        assertFalse(again.isFinishing());
    }

    @Test
    public void upAtTheRootCloses() {
        TestSupport.grantStorage();
        File root = Environment.getExternalStorageDirectory();
        ScanMusicActivity.currentDirectory = new File(root, "Music");
        ScanMusicActivity.currentDirectory.mkdirs();
        ScanMusicActivity picker = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // From Music, back goes up to the root rather than closing the picker.
        picker.onBackPressed();
        shows(picker, root);
        assertFalse(picker.isFinishing());
        // At the root there is no folder to go up to, so back finishes the activity.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());

        ScanMusicActivity bar = shows(Robolectric.buildActivity(ScanMusicActivity.class).setup().get(), root);
        MenuActivityTest.tap((View) bar.pathText.getParent());
        assertTrue(bar.isFinishing());
        // Leaving through the path bar at the root returns RESULT_CANCELED and no picked file.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bar).getResultCode());
    }

    @Test
    public void openingAFolderDropsTheEntriesStillComingFromTheLastOne() throws Exception {
        TestSupport.grantStorage();
        File folders = new File(Environment.getExternalStorageDirectory(), "Folders");
        for (int i = 0; i < 5; i++) {
            new File(folders, "f" + i).mkdirs();
            new File(folders, "f" + i + "/song.mp3").createNewFile();
        }
        ScanMusicActivity.currentDirectory = folders;
        // The paused executor holds AsyncTask background work until runAll, so the test decides
        // when each listing completes relative to the tap.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ScanMusicActivity picker = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        background.runAll();
        // Listing results are posted to the main looper. Running one task at a time stops as soon
        // as the Folders entries arrive, before any later posted work runs.
        while (picker.fileList.isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((ListView) picker.rootLayout.getChildAt(2)).performItemClick(null, 0, 0);
        File opened = ScanMusicActivity.currentDirectory;
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The list must hold only the opened folder's song.mp3. Any result still arriving from the
        // earlier Folders listing, with its five f entries, must not reach fileList.
        assertEquals(Arrays.asList(new File(opened, "song.mp3")), picker.fileList);
    }
}
