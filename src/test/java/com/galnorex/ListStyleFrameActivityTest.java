/*
 * Tests the frame styles and frame lists, both from the stub server and from cached files. thumb
 * forces a layout pass and waits for a grid cell's image. styles and openStyle chain the style
 * list into the frame list for one style and wait for a given item count. Downloading a frame
 * stores the frame and its window description. The collage screen then sizes its photo window from
 * that description, and the saved picture is checked pixel by pixel. Other tests cover dropping a
 * cut-short cached description, listing offline, and a cancelled download that must leave no
 * files.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnorex.collagephoto.MainMagazineActivity;
import com.galnorex.collagephoto.SaveActivity;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListStyleFrameActivityTest {

    /**
     * The grid's cell at position, laid out, once its thumbnail shows.
     */
    static ImageView thumb(GridView grid, int position) {
        // One-element array so the polling lambda can hand the found view back.
        ImageView[] view = new ImageView[1];
        TestSupport.waitFor(10, () -> {
            // Without a measure and layout the GridView creates no children, so each poll lays it
            // out at 320x2000 before reading the cell.
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 320, 2000);
            View cell = grid.getChildAt(position);
            // The thumbnail is the first child of the cell's layoutRoot FrameLayout. It counts
            // only once it has a drawable.
            view[0] = cell == null ? null : (ImageView) ((FrameLayout) cell.findViewById(R.id.layoutRoot)).getChildAt(0);
            return view[0] != null && view[0].getDrawable() != null;
        });
        return view[0];
    }

    static ListStyleFrameActivity styles(int count) {
        ListStyleFrameActivity styles = Robolectric.buildActivity(ListStyleFrameActivity.class).setup().get();
        // Styles load asynchronously, so this waits for the expected count.
        TestSupport.waitFor(10, () -> styles.items.size() == count);
        return styles;
    }

    static ListFrameActivity openStyle(ListStyleFrameActivity styles, int position, int frames) {
        // Clicking a style starts ListFrameActivity. Its intent is used to build that activity,
        // which then waits for its frames.
        thumb(styles.gridView, position).performClick();
        Intent intent = shadowOf(styles).getNextStartedActivity();
        ListFrameActivity list = Robolectric.buildActivity(ListFrameActivity.class, intent).setup().get();
        TestSupport.waitFor(10, () -> list.items.size() == frames);
        return list;
    }

    @Test
    public void downloadedFrameFramesAPickedPhotoSavedToTheStudio() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        ListStyleFrameActivity styles = styles(3);
        assertEquals("video_frame", styles.items.get(0).style);
        ListFrameActivity frames = openStyle(styles, 1, 2);
        assertEquals("love1.png", frames.items.get(0).name);

        // The first click on a frame that is not stored starts its download.
        thumb(frames.gridView, 0).performClick();
        TestSupport.waitFor(10, () -> DownloadDialog.cancelText.getText().toString().equals("OK Completed"));
        // The downloaded description holds the window as width:height:left:top fractions of the
        // frame.
        assertEquals("0.6:0.6:0.2:0.2", ViewFactory.readTextFile(frames, AppPaths.getBorderThemeFile("icon_love1_tst")));
        ((View) DownloadDialog.cancelText.getParent()).performClick();
        // Once the frame is stored, the same click opens the collage screen with the frame's path.
        thumb(frames.gridView, 0).performClick();
        Intent intent = shadowOf(frames).getNextStartedActivity();
        assertEquals(AppPaths.getBorderThemeFile("love1.png"), intent.getStringExtra("current_index_frame"));

        MainMagazineActivity collage = Robolectric.buildActivity(MainMagazineActivity.class, intent).setup().get();
        FrameLayout root = collage.findViewById(R.id.layoutRoot);
        FrameLayout preview = (FrameLayout) root.getChildAt(0);
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) preview.getChildAt(0).getLayoutParams();
        int side = preview.getLayoutParams().width;
        // The window's size and offset scale the preview side by 0.6 and 0.2. A side of 500 gives
        // a window 300 wide at a left margin of 100.
        assertEquals((int) (side * 0.6f), window.width);
        assertEquals((int) (side * 0.2f), window.leftMargin);
        // The root's second child asks for a photo, and its third child saves.
        root.getChildAt(1).performClick();
        Intent pick = shadowOf(collage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        root.getChildAt(2).performClick();
        Intent saved = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        String path = saved.getStringExtra("linksave");
        assertTrue(path.startsWith(AppPaths.getPhotoCollageDir() + "/"));
        // The window of love1 is 0.6 x 0.6 at 0.2, 0.2: 128..512 of the 640 square.
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(640, picture.getWidth());
        // x 140 lies inside the window (128..512), so it shows the red photo.
        assertTrue(Color.red(picture.getPixel(140, 320)) > 240 && Color.green(picture.getPixel(140, 320)) < 20);
        // x 120 lies just outside the window, on the frame, so its red channel must be within 8 of
        // the corner's.
        assertEquals(Color.red(picture.getPixel(5, 5)), Color.red(picture.getPixel(120, 320)), 8);
    }

    @Test
    public void cutShortStyleDescriptionIsLeftOut() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        new File(AppPaths.getStyleIconDir()).mkdirs();
        ViewFactory.writeTextFile(null, AppPaths.getStyleIconDir() + "/sea_icon.jpg", "");
        // A cached "sea" style with an empty icon and a cut-short description must be dropped,
        // which leaves love at position 1.
        ViewFactory.writeTextFile(null, AppPaths.getStyleIconDir() + "/sea_icon._ts", "sea::");
        assertEquals("love", styles(3).items.get(1).style);
    }

    @Test
    public void cachedStylesAndStoredFramesListWithoutTheServer() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        ListStyleFrameActivity online = styles(3);
        thumb(online.gridView, 1);
        // Loading thumbnails 1 and 2 caches the style icons for the offline run.
        thumb(online.gridView, 2);
        for (String name : new String[]{"love2.png", "icon_love2.png"}) {
            // Puts love2 and its icon into storage as if they had been downloaded, so they can be
            // listed offline.
            ViewFactory.copyFile("stubs/content/frames/" + name, AppPaths.getBorderThemeDir(), name);
        }

        // The cached styles keep the server's own links, so the server itself goes away.
        TestSupport.server.stop();
        TestSupport.server = null;
        // With no server, the style list comes from the cache alone and reports nothing new.
        TestSupport.useNoServer();
        ListStyleFrameActivity offline = styles(3);
        TestSupport.waitFor(10, () -> "No New Item!".equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the order of the two cached styles is not fixed, so love is found at position 1
        // or 2.
        int love = offline.items.get(1).style.equals("love") ? 1 : 2;
        ListFrameActivity frames = openStyle(offline, love, 1);
        // The frame list gets the same link that the online style carried.
        assertEquals(online.items.get(1).link, frames.getIntent().getStringExtra("link"));
        TestSupport.waitFor(10, () -> ShadowToast.getTextOfLatestToast().startsWith("Update Soon"));
        // Offline, only the stored love2 frame is listed, and its thumbnail still loads.
        assertEquals("love2.png", frames.items.get(0).name);
        assertNotNull(thumb(frames.gridView, 0).getDrawable());
    }

    @Test
    public void cancelledFrameDownloadStoresNothing() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        List<Runnable> held = new ArrayList<>();
        ListFrameActivity frames = openStyle(styles(3), 1, 2);
        // Collects AsyncTask runnables without running them, so the cancel happens before any
        // download work.
        ShadowPausedAsyncTask.overrideExecutor((Executor) held::add);
        thumb(frames.gridView, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The frame's icon already exists when the download dialog opens.
        assertTrue(new File(AppPaths.getBorderThemeFile("icon_love2.png")).exists());
        ((View) DownloadDialog.cancelText.getParent()).performClick();
        TestSupport.waitFor(2, () -> "Download is canceled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // Runs the held download only after the cancel. Neither the frame nor its icon may then be
        // on storage.
        held.forEach(Runnable::run);
        assertFalse(new File(AppPaths.getBorderThemeFile("love2.png")).exists());
        assertFalse(new File(AppPaths.getBorderThemeFile("icon_love2.png")).exists());
    }
}
