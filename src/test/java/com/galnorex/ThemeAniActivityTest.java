/*
 * Robolectric tests of the ThemeAniActivity theme library against the content server. The first
 * test lists two themes, loads their covers, downloads a theme on the first tap and chooses it on
 * the second. It then follows the choice through MenuActivity into EditVideoActivity by way of the
 * static ThemeAniActivity.selectedTheme and EditVideoActivity.projectData. The second test checks
 * that without a server, or with the server gone before a tap, nothing is listed, added or
 * written.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeAniActivityTest {

    /**
     * The grid cell of the given position once its cover has loaded.
     */
    static ViewGroup cover(ThemeAniActivity library, int position) {
        ViewGroup[] cell = new ViewGroup[1];
        // The one-element array lets the lambda hand back the cell, since it cannot assign a
        // local. The wait needs the grid to have the position, and the cell's first child, the
        // cover ImageView, to have its drawable.
        TestSupport.waitFor(20, () -> library.gridView.getChildCount() > position
                && ((ImageView) (cell[0] = (ViewGroup) ((ViewGroup) library.gridView.getChildAt(position)).getChildAt(0)).getChildAt(0)).getDrawable() != null);
        return cell[0];
    }

    static void tap(ThemeAniActivity library, int position) {
        // The position is passed as the item id as well.
        library.gridView.performItemClick(library.gridView.getChildAt(position), position, position);
    }

    @Test
    public void aLibraryThemeIsDownloadedThenChosenForTheNextSlideshow() throws Exception {
        TestSupport.useServer();
        TestSupport.grantStorage();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu's third button starts the library. Its intent is reused to build the library,
        // so the test can later answer the menu with the same intent.
        MenuActivityTest.tap(menu.buttonLayout.getChildAt(2));
        Intent toLibrary = shadowOf(menu).getNextStartedActivity();
        ThemeAniActivity library = Robolectric.buildActivity(ThemeAniActivity.class, toLibrary).setup().get();
        TestSupport.waitFor(20, () -> library.items.size() == 2);
        ViewGroup cell = cover(library, 0);
        // The cell's second child is invisible while the theme is not downloaded.
        assertEquals(View.INVISIBLE, cell.getChildAt(1).getVisibility());
        // The child count is recorded so the download's extra child can be detected.
        int children = cell.getChildCount();

        tap(library, 0);
        String theme = AppPaths.getAniThemeFile(library.items.get(0).name);
        // The first tap downloads. The test waits for d4.png in the theme folder and for one child
        // added to the cell.
        TestSupport.waitFor(20, () -> new File(theme, "d4.png").exists() && cell.getChildCount() == children + 1);
        // A second tap on a downloaded theme chooses it and closes the library with RESULT_OK.
        tap(library, 0);
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        assertEquals(theme, ThemeAniActivity.selectedTheme.name);
        // selectedTheme keeps the theme folder's path as its name and the number of entries in
        // that folder as its value.
        assertEquals(new File(theme).list().length, ThemeAniActivity.selectedTheme.value);

        // Handing RESULT_OK back to the menu makes it start GalleryActivity next.
        shadowOf(menu).receiveResult(toLibrary, Activity.RESULT_OK, null);
        assertEquals(GalleryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        File slideshow = GalleryActivityTest.makeSlideshow();
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", slideshow.getPath())).setup();
        EditVideoActivity editor = controller.get();
        // The new editor's project takes the chosen theme and the theme folder's music.mp3.
        assertEquals(theme, EditVideoActivity.projectData.aniTheme.name);
        assertEquals(theme + "/music.mp3", EditVideoActivity.projectData.musicPath);
        TestSupport.waitFor(10, () -> editor.framePaths.size() == 4);
        // The editor is destroyed so it does not outlive this test.
        controller.destroy();
    }

    @Test
    public void withoutTheServerNothingIsListedOrDownloaded() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useNoServer();
        ThemeAniActivity empty = Robolectric.buildActivity(ThemeAniActivity.class).setup().get();
        // With no server, listing ends in the "No New Item!" toast, with its progress dialog
        // closed and no items.
        TestSupport.waitFor(20, () -> "No New Item!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, empty.items.size());

        TestSupport.useServer();
        ThemeAniActivity library = Robolectric.buildActivity(ThemeAniActivity.class).setup().get();
        ViewGroup cell = cover(library, 1);
        int children = cell.getChildCount();
        // The list has already loaded from the server, so cutting it off here makes only the
        // download fail.
        TestSupport.useNoServer();
        tap(library, 1);
        // The progress dialog shown by this tap is taken at once, so the wait watches this
        // download and not an earlier dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor(20, () -> !dialog.isShowing());
        assertEquals("Can't download", ShadowToast.getTextOfLatestToast());
        // A failed download adds no child to the cell and leaves no theme folder behind.
        assertEquals(children, cell.getChildCount());
        assertFalse(new File(AppPaths.getAniThemeFile(library.items.get(1).name)).exists());
    }
}
