/*
 * Tests choosing frames in the editor and downloading frames from the store. A frame's image and a
 * text file of four fractions decide where the video sits inside the frame, so the tests compare
 * the video view's layout params with the screen width. Store tests use TestSupport's stub server
 * and wait on asynchronous loads with waitFor. When a test must act before a download's background
 * work runs, it swaps the AsyncTask executor for a paused one. DownloadDialog.cancelText is
 * static, so cancelBar only works after a download dialog has been shown.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnorex.util.ViewFactory;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditVideoFrameTest {

    /**
     * Taps the frame of the editor's row whose number is given and returns the video's place.
     */
    static FrameLayout.LayoutParams tapFrame(EditVideoActivity editor, int number) {
        // The first and last rows are "none" and the store, so only the rows between them are
        // tapped, one by one, until the project's frame number matches.
        for (int i = 1; i < editor.themeList.getChildCount() - 1; i++) {
            ((ViewGroup) editor.themeList.getChildAt(i)).getChildAt(1).performClick();
            if (EditVideoActivity.projectData.frame.number == number) {
                // The selected frame must point at bother<number>.png in the border theme folder.
                assertEquals(AppPaths.getBorderThemeFile("bother" + number + ".png"), EditVideoActivity.projectData.frame.path);
                return (FrameLayout.LayoutParams) editor.videoView.getLayoutParams();
            }
        }
        // Reached when no row holds that number.
        throw new AssertionError("no frame " + number);
    }

    /**
     * The store's grid cell of the given position once its thumbnail has loaded.
     */
    static ImageView storeThumbnail(ThemeActivity store, int position) {
        GridView grid = (GridView) ((ViewGroup) store.findViewById(com.slideshowtransition.R.id.layoutRoot)).getChildAt(1);
        ImageView[] thumbnail = new ImageView[1];
        // Polls until the grid has a cell at that position and the cell's nested ImageView has a
        // drawable; the array carries the view out of the lambda.
        TestSupport.waitFor(20, () -> grid.getChildCount() > position
                && (thumbnail[0] = (ImageView) ((ViewGroup) ((ViewGroup) grid.getChildAt(position)).getChildAt(0)).getChildAt(0)).getDrawable() != null);
        return thumbnail[0];
    }

    static View cancelBar() {
        // The bar that cancels or closes the download is the parent of the static cancelText.
        return (View) DownloadDialog.cancelText.getParent();
    }

    @Test
    public void framesFromStorageAndTheStorePlaceTheVideo() throws Exception {
        TestSupport.useServer();
        ActivityController<EditVideoActivity> controller = EditVideoThemeTest.openEditor();
        EditVideoActivity editor = controller.get();
        int w = EditVideoActivity.screenWidth;
        MenuActivityTest.tap(editor.menuBar.getChildAt(2));
        assertEquals(View.VISIBLE, editor.themeListPanel.getVisibility());
        // none, bother1, bother2, store
        assertEquals(4, editor.themeList.getChildCount());
        // Frame 2 places the video at 80% width with a 20% top margin, e.g. a 500 px screen gives
        // 400 px wide and 100 px from the top.
        FrameLayout.LayoutParams place = tapFrame(editor, 2);
        assertEquals(1, editor.overlayLayer.getChildCount());
        assertEquals((int) (w * 0.8), place.width);
        assertEquals((int) (w * 0.2), place.topMargin);
        ((ViewGroup) editor.themeList.getChildAt(0)).getChildAt(0).performClick();
        assertNull(EditVideoActivity.projectData.frame);
        assertEquals(0, editor.overlayLayer.getChildCount());
        assertEquals(w, editor.videoView.getLayoutParams().width);

        // The last row, index 3, opens the store.
        editor.themeList.getChildAt(3).performClick();
        Intent toStore = shadowOf(editor).getNextStartedActivity();
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class, toStore).setup().get();
        // The stub server offers two frames, and the first is bother10.png.
        TestSupport.waitFor(20, () -> store.items.size() == 2);
        assertEquals("bother10.png", store.items.get(0).name);
        storeThumbnail(store, 0).performClick();
        // Tapping a thumbnail downloads the frame; on completion the cancel text reads "OK
        // Completed" and the item leaves the list, so 2 items become 1.
        TestSupport.waitFor(20, () -> "OK Completed".contentEquals(DownloadDialog.cancelText.getText()));
        assertEquals(1, store.items.size());
        cancelBar().performClick();
        // The download writes the image, its icon and the placement file "0.7:0.7:0.15:0.15".
        assertTrue(new File(AppPaths.getBorderThemeFile("bother10.png")).length() > 0);
        assertTrue(new File(AppPaths.getBorderThemeFile("icon_bother10.png")).exists());
        assertEquals("0.7:0.7:0.15:0.15", ViewFactory.readTextFile(store, AppPaths.getBorderThemeFile("icon_bother10_tst")));
        store.onBackPressed();
        // Going back returns RESULT_OK, which is the result the editor receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());

        // Delivering that result adds a row, so 4 rows become 5, and frame 10 places the video
        // from its file at 70% width with a 15% left margin.
        shadowOf(editor).receiveResult(toStore, Activity.RESULT_OK, shadowOf(store).getResultIntent());
        assertEquals(5, editor.themeList.getChildCount());
        place = tapFrame(editor, 10);
        assertEquals((int) (w * 0.7), place.width);
        assertEquals((int) (w * 0.15), place.leftMargin);
        controller.destroy();
    }

    @Test
    public void cancellingAStoreDownloadRemovesItsFiles() throws Exception {
        TestSupport.useServer();
        TestSupport.grantStorage();
        MenuActivity.screenWidth = 320;
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ImageView thumbnail = storeThumbnail(store, 1);
        // The paused executor holds the download's background work until runAll, so cancel is
        // pressed while that work is pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        thumbnail.performClick();
        // The icon is already written at the tap, before any background work runs.
        assertTrue(new File(AppPaths.getBorderThemeFile("icon_bother11.png")).exists());
        cancelBar().performClick();
        // Idling the main looper delivers the cancel toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
        // Even after the background work runs following the cancel, both files must be gone and
        // the store must still list 2 items.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(AppPaths.getBorderThemeFile("icon_bother11.png")).exists());
        assertFalse(new File(AppPaths.getBorderThemeFile("bother11.png")).exists());
        assertEquals(2, store.items.size());
    }

    @Test
    public void withoutTheServerTheStoreHasNoNewItem() throws Exception {
        TestSupport.useNoServer();
        TestSupport.grantStorage();
        ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        TestSupport.waitFor(20, () -> "No New Item!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, store.items.size());
    }

    @Test
    public void theFiguresFilePlacesTheVideo() {
        TestSupport.grantStorage();
        AppPaths.createDirectories();
        // "0.8:0.6:0.1:0.2" on 640x640 gives width 0.8×640 = 512, height 0.6×640 = 384, left
        // 0.1×640 = 64 and top 0.2×640 = 128.
        ViewFactory.writeTextFile(null, AppPaths.getBorderThemeFile("icon_bother5_tst"), "0.8:0.6:0.1:0.2");
        FramePlacement place = IconLayouts.getFrameIconParams(RuntimeEnvironment.getApplication(), 5, 640, 640);
        assertEquals(512, place.layoutParams.width);
        assertEquals(384, place.layoutParams.height);
        assertEquals(64, place.layoutParams.leftMargin);
        assertEquals(128, place.layoutParams.topMargin);
        // With all zeros the video keeps the full 640 width and no top margin.
        ViewFactory.writeTextFile(null, AppPaths.getBorderThemeFile("icon_bother5_tst"), "0:0:0:0");
        place = IconLayouts.getFrameIconParams(RuntimeEnvironment.getApplication(), 5, 640, 640);
        assertEquals(640, place.layoutParams.width);
        assertEquals(0, place.layoutParams.topMargin);
        // Frame 6, for which no figures file is written here, still gets the full 640 height.
        place = IconLayouts.getFrameIconParams(RuntimeEnvironment.getApplication(), 6, 640, 640);
        assertEquals(640, place.layoutParams.height);
    }
}
