/*
 * Drives the gallery from picking photos to the finished slideshow, and checks how the editor
 * opens it. makeSlideshow writes three solid-colour photos and clicks them in a set order. It then
 * presses Done and waits for the editor intent that carries the video path. The test samples the
 * video's colours at each photo's time slot, then opens the editor on that path and on a missing
 * one. The editor must keep the valid video, fill in default theme data, and close with a toast
 * when the file is missing.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnorex.slideshow.SlideshowApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * Writes a width x height bitmap filled with one colour into the public Pictures folder. Names
     * ending in .png are saved as PNG, and all others as JPEG at quality 95.
     */
    static File photo(String name, int width, int height, int colour) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Depth-first search for the first TextView whose text equals text. Returns null if none
     * matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Makes the slideshow of three photos picked in the order blue, red, green.
     */
    static File makeSlideshow() throws IOException {
        File red = photo("a_red.jpg", 800, 600, Color.RED);
        File green = photo("b_green.png", 300, 500, Color.GREEN);
        // The a_, b_, c_ prefixes fix the grid order as red, green, blue, so clicking positions 2,
        // 0, 1 picks blue, red, green.
        File blue = photo("c_blue.jpg", 400, 400, Color.BLUE);
        SlideshowApp.transitionType = 0;
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(3, gallery.photos.size());
        for (int position : new int[]{2, 0, 1}) {
            gallery.gridView.performItemClick(null, position, position);
        }
        assertEquals(Arrays.asList(blue.getPath(), red.getPath(), green.getPath()), gallery.picked);
        findText(gallery.root, "Done").performClick();
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] editor = new Intent[1];
        // Building the slideshow is asynchronous, so this polls until the gallery has started the
        // next activity.
        TestSupport.waitFor(120, () -> (editor[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        assertEquals(EditVideoActivity.class.getName(), editor[0].getComponent().getClassName());
        assertEquals(AppConfig.selectedItems, gallery.picked);
        return new File(editor[0].getStringExtra("KEY_LINK_VIDEO"));
    }

    @Test
    public void pickedPhotosBecomeASlideshowThatOpensInTheEditor() throws Exception {
        TestSupport.grantStorage();
        // Opening the menu copies the bundled themes. The editor later expects theme1, and
        // theme3/.nomedia marks that copying is done.
        Robolectric.buildActivity(MenuActivity.class).setup();
        TestSupport.waitFor(20, () -> new File(AppPaths.getAniThemeFile("theme3/.nomedia")).exists());
        File video = makeSlideshow();
        assertEquals("640,640,30/1\n6.000000", TestSupport.probe(video));
        int[] colours = {0x0000ff, 0xff0000, 0x00ff00};
        for (int i = 0; i < 3; i++) {
            // Samples at seconds 1, 3 and 5, the middle of each two-second slot, over the 200x200
            // square at 220..420, the centre of the 640 frame.
            int colour = TestSupport.colourAt(video, i * 2 + 1, "200:200:220:220");
            assertTrue(Integer.toHexString(colour), TestSupport.near(colours[i], colour));
        }

        Intent intent = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath());
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity editor = controller.get();
        assertFalse(editor.isFinishing());
        assertEquals(video.getPath(), EditVideoActivity.projectData.videoPath);
        // With no theme chosen, the editor falls back to theme1 and its music.mp3.
        assertEquals(AppPaths.getAniThemeFile("theme1"), EditVideoActivity.projectData.aniTheme.name);
        assertEquals(AppPaths.getAniThemeFile("theme1/music.mp3"), EditVideoActivity.projectData.musicPath);

        intent = new Intent().putExtra("KEY_LINK_VIDEO", video.getPath() + ".missing");
        // The first editor is destroyed before a second one is built on a path that does not
        // exist.
        controller.destroy();
        controller = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        // A missing video makes the editor finish and show a toast.
        assertTrue(controller.get().isFinishing());
        assertEquals("Video can't create", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }
}
