/*
 * Checks that the main menu copies the bundled themes and frames to storage, that each of its
 * seven buttons opens the expected screen or link, and that leaving takes two back presses. The
 * buttons are pressed with tap, which sends raw touch events.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnorex.ladyload.AllProductsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Sends a down event and then an up event 50 ms later at (1,1). Views that react to touches,
     * and not only to clicks, then see a full press.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void menuCopiesBundledThemesAndOpensEachScreen() {
        TestSupport.grantStorage();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        // Theme copying and loading the button images run asynchronously. theme3/.nomedia and the
        // first button's drawable mark both as done.
        TestSupport.waitFor(20, () -> new File(AppPaths.getAniThemeFile("theme3/.nomedia")).exists()
                && ((ImageView) menu.buttonLayout.getChildAt(0)).getDrawable() != null);
        assertTrue(new File(AppPaths.getBorderThemeFile("bother1.png")).exists());
        assertTrue(new File(AppPaths.getAniThemeFile("theme1/d1.png")).exists());
        assertTrue(new File(AppPaths.getAniThemeFile("theme2/music.mp3")).exists());

        FrameLayout buttons = menu.buttonLayout;
        // Buttons 0 to 2 open these activities, 3 to 5 open ACTION_VIEW links, and 6 opens
        // AllProductsActivity.
        Class<?>[] opened = {GalleryActivity.class, MyVideoActivity.class, ThemeAniActivity.class};
        for (int i = 0; i < opened.length; i++) {
            tap(buttons.getChildAt(i));
            assertEquals(opened[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        for (int i = 3; i < 6; i++) {
            tap(buttons.getChildAt(i));
            assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
        }
        tap(buttons.getChildAt(6));
        assertEquals(AllProductsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows a toast. The second finishes the menu.
        menu.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
