/*
 * Tests animated themes in the editor: bundled ones copied by MenuActivity, and extra ones listed
 * by the stub server and downloaded as archives by DownloadTask. openEditor prepares the state the
 * other editor tests also use: storage permission, the copied themes and a 2 s 640x640 clip made
 * by ffmpeg. Each item in aniThemeList is a ViewGroup whose first child is the tappable icon; a
 * server theme not yet downloaded also has a second child as its mark. Downloads run through
 * AsyncTask, so cancel tests pause its executor to act before the background work.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnorex.adapter.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditVideoThemeTest {

    /**
     * The editor on a plain video, after the menu copied the bundled themes.
     */
    static ActivityController<EditVideoActivity> openEditor() throws Exception {
        TestSupport.grantStorage();
        // The menu copies the bundled themes in the background; theme3's .nomedia file is the sign
        // that the copy has finished.
        Robolectric.buildActivity(MenuActivity.class).setup();
        TestSupport.waitFor(20, () -> new File(AppPaths.getAniThemeFile("theme3/.nomedia")).exists());
        File video = new File(AppPaths.getWorkingDir(), "start.mp4");
        // Makes a 2 s, 640x640, 30 fps mpeg4 clip from a solid colour source, overwriting any
        // earlier file (-y).
        TestSupport.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=gray:s=640x640:r=30", "-t", "2",
                "-vcodec", "mpeg4", video.getPath());
        return Robolectric.buildActivity(EditVideoActivity.class, new Intent().putExtra("KEY_LINK_VIDEO", video.getPath())).setup();
    }

    /**
     * The row item whose icon shows the given theme's cover; server items also hold a mark.
     */
    static ViewGroup item(EditVideoActivity editor, int index) {
        return (ViewGroup) editor.aniThemeList.getChildAt(index);
    }

    static Bitmap preview(EditVideoActivity editor) {
        // Null when there is no preview view or it has no drawable yet; otherwise the bitmap being
        // shown.
        return editor.previewImage == null || editor.previewImage.getDrawable() == null ? null
                : ((BitmapDrawable) editor.previewImage.getDrawable()).getBitmap();
    }

    @Test
    public void localAndDownloadedThemesPlayOverThePreview() throws Exception {
        TestSupport.useServer();
        ActivityController<EditVideoActivity> controller = openEditor();
        EditVideoActivity editor = controller.get();
        // more, none, theme1..3, then the server's theme4 and theme5
        TestSupport.waitFor(20, () -> editor.aniThemeList.getChildCount() == 7);
        // Item 5 is theme4 from the server, so it carries the extra mark child.
        assertEquals(2, item(editor, 5).getChildCount());

        item(editor, 2).getChildAt(0).performClick();
        String folder = EditVideoActivity.projectData.aniTheme.name;
        // Only checks that the folder is one of theme1 to theme3, without assuming their order.
        assertTrue(folder, folder.matches(".*/theme[123]"));
        assertEquals(7, EditVideoActivity.projectData.aniTheme.value);
        // Choosing a theme also sets its music and starts playing it.
        assertEquals(folder + "/music.mp3", EditVideoActivity.projectData.musicPath);
        assertEquals("music.mp3", editor.musicNameText.getText().toString());
        assertTrue(editor.musicPlayer.isPlaying());
        TestSupport.waitFor(10, () -> preview(editor) != null);
        Bitmap first = preview(editor);
        // A different bitmap reference shows that the preview moves on through the frames.
        TestSupport.waitFor(10, () -> preview(editor) != first);

        ImageView mark = (ImageView) item(editor, 5).getChildAt(1);
        // The first tap on a theme not yet downloaded starts its download. The mark turns
        // INVISIBLE when the download is done, and the archive is removed after extraction while
        // d4.png and .nomedia remain.
        item(editor, 5).getChildAt(0).performClick();
        String theme = AppPaths.getAniThemeFile("theme4");
        TestSupport.waitFor(20, () -> mark.getVisibility() == View.INVISIBLE);
        assertTrue(new File(theme, "d4.png").exists());
        assertTrue(new File(theme, ".nomedia").exists());
        assertFalse(new File(theme, "theme4.ip").exists());
        // The second tap selects the downloaded theme, which loads its four frames.
        item(editor, 5).getChildAt(0).performClick();
        assertEquals(theme, EditVideoActivity.projectData.aniTheme.name);
        TestSupport.waitFor(10, () -> editor.framePaths.size() == 4 && preview(editor) != null);

        // "None" clears the theme, the music and the frame container.
        item(editor, 1).getChildAt(0).performClick();
        assertNull(EditVideoActivity.projectData.aniTheme);
        assertNull(EditVideoActivity.projectData.musicPath);
        assertEquals(0, editor.frameContainer.getChildCount());

        // "More" opens ThemeAniActivity; after its RESULT_OK the row is rebuilt, and theme4, now
        // local, loses its mark.
        item(editor, 0).getChildAt(0).performClick();
        Intent more = shadowOf(editor).getNextStartedActivity();
        assertEquals(ThemeAniActivity.class.getName(), more.getComponent().getClassName());
        shadowOf(editor).receiveResult(more, Activity.RESULT_OK, new Intent());
        // theme4 is now on storage: four local themes and theme5 from the server
        TestSupport.waitFor(20, () -> editor.aniThemeList.getChildCount() == 7);
        assertEquals(1, item(editor, 5).getChildCount());
        controller.destroy();
    }

    @Test
    public void withoutTheServerTheLocalThemesStay() throws Exception {
        TestSupport.useNoServer();
        ActivityController<EditVideoActivity> controller = openEditor();
        EditVideoActivity editor = controller.get();
        TestSupport.waitFor(20, () -> !editor.framePaths.isEmpty());
        // Two more seconds of main-looper time give a late server reply the chance to add items
        // before the count of five is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(5, editor.aniThemeList.getChildCount());
        controller.destroy();
    }

    @Test
    public void aCancelledDownloadLeavesNothing() throws Exception {
        TestSupport.useServer();
        ActivityController<EditVideoActivity> controller = openEditor();
        EditVideoActivity editor = controller.get();
        TestSupport.waitFor(20, () -> editor.aniThemeList.getChildCount() == 7);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Item 6 is theme5; dismissing its dialog cancels the download while the background work
        // is still paused.
        item(editor, 6).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
        // After the paused work runs, neither the archive nor any extracted frame may exist.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AppPaths.getAniThemeFile("theme5/theme5.ip")).exists());
        assertFalse(new File(AppPaths.getAniThemeFile("theme5/d1.png")).exists());
        controller.destroy();
    }

    @Test
    public void anArchiveReachingOutsideTheThemeFolderIsRefused() throws Exception {
        TestSupport.grantStorage();
        File archive = new File(AppPaths.getWorkingDir(), "bad.ip");
        archive.getParentFile().mkdirs();
        // The archive holds one normal entry and one whose name climbs out of the theme folder
        // with "../".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("theme8/d1.png"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("../escaped.png"));
            zip.write(1);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new ProgressDialog(activity);
        // DownloadTask is given a file: URI, so no server is needed.
        DownloadTask task = new DownloadTask(activity, (ProgressDialog) dialog, archive.toURI().toString(), "theme8");
        task.execute();
        TestSupport.waitFor(10, () -> !dialog.isShowing() && task.isFinished());
        // The whole archive is refused: the escaping entry is not written to the app folder, and
        // even the valid entry is not kept.
        assertEquals("Can't download", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppPaths.getAppDir(), "escaped.png").exists());
        assertFalse(new File(AppPaths.getAniThemeFile("theme8/d1.png")).exists());
    }
}
