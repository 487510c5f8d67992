/*
 * Tests the studio screen, which lists saved videos and collage pictures and opens them, and the
 * video save screen. studioFile writes a real clip or picture with ffmpeg into the collage folder.
 * The first test opens each kind from the grid and checks the video preview's size and playback,
 * and that both the home button and back lead to a cleared MenuActivity. The second test checks
 * sharing through the file provider, the Instagram route with and without the package installed,
 * and delete confirmation. The last test covers an empty studio and a missing video.
 */
package com.galnorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.slideshowtransition.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    /** A real file in the studio folder, made by Debian's ffmpeg from its test pattern. */
    static File studioFile(String name, String... output) throws Exception {
        File file = new File(AppPaths.getPhotoCollageDir(), name);
        file.getParentFile().mkdirs();
        // The command is split on single spaces, so the name and the options must contain none.
        TestSupport.run(("ffmpeg -y -v error -f lavfi -i testsrc=size=320x240:rate=10 " + String.join(" ", output)
                + " " + file.getPath()).split(" "));
        return file;
    }

    static SaveActivity openVideo(File video) {
        return Robolectric.buildActivity(SaveActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", video.getPath())).setup().get();
    }

    @Test
    public void studioListsFilesAndOpensVideoAndCollage() throws Exception {
        TestSupport.grantStorage();
        File video = studioFile("slide_1.mp4", "-t 1 -pix_fmt yuv420p");
        File photo = studioFile("collage_1.jpg", "-frames:v 1");
        MyVideoActivity studio = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // Files are listed asynchronously. The wait lasts until both are known and the grid shows
        // both tiles.
        TestSupport.waitFor(10, () -> studio.videoFiles.size() == 2 && studio.gridView.getChildCount() == 2);
        android.widget.GridView grid = studio.gridView;
        for (int i = 0; i < 2; i++) {
            ViewGroup tile = (ViewGroup) ((ViewGroup) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getChildAt(0);
            // The video tile holds an extra play mark, so it has two children and the picture tile
            // has one.
            assertEquals("play mark on videos only", studio.videoFiles.get(i).equals(video) ? 2 : 1, tile.getChildCount());
        }

        int v = studio.videoFiles.indexOf(video);
        grid.performItemClick(grid.getChildAt(v), v, 0);
        Intent opened = shadowOf(studio).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), opened.getComponent().getClassName());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, opened).setup().get();
        FrameLayout.LayoutParams preview = (FrameLayout.LayoutParams) save.videoContainer.getLayoutParams();
        assertEquals(SaveActivity.screenWidth, preview.width);
        // Height keeps the clip's 320x240 shape. A width of 480 gives 480*240/320 = 360.
        assertEquals(SaveActivity.screenWidth * 240 / 320, preview.height);
        MediaPlayer player = new MediaPlayer();
        // The prepared callback is called by hand with a fresh player to check that it turns on
        // looping and starts playback.
        shadowOf(save.videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertTrue(save.videoView.isPlaying());
        ((ViewGroup) save.contentLayout.getChildAt(0)).getChildAt(0).performClick();
        save.onBackPressed();
        // The home button and the back press each start MenuActivity with CLEAR_TASK, so two such
        // intents are queued.
        for (int i = 0; i < 2; i++) {
            Intent menu = shadowOf(save).getNextStartedActivity();
            assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
            assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }

        int p = studio.videoFiles.indexOf(photo);
        grid.performItemClick(grid.getChildAt(p), p, 0);
        opened = shadowOf(studio).getNextStartedActivity();
        assertEquals(photo.getPath(), opened.getStringExtra("linksave"));
        com.galnorex.collagephoto.SaveActivity collage = Robolectric.buildActivity(
                com.galnorex.collagephoto.SaveActivity.class, opened).setup().get();
        ViewGroup root = collage.findViewById(R.id.layoutRoot);
        // The collage screen shows the picture at its full 320-pixel width.
        assertEquals(320, ((BitmapDrawable) ((ImageView) root.getChildAt(1)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shareSendsFileProviderUriAndDeleteRemovesVideo() throws Exception {
        TestSupport.grantStorage();
        File video = studioFile("slide_2.mp4", "-t 1 -pix_fmt yuv420p");
        SaveActivity save = openVideo(video);
        ViewGroup buttons = (ViewGroup) save.contentLayout.getChildAt(1);

        // The second button shares through a chooser that wraps ACTION_SEND. The stream is a
        // content URI under the app's file provider authority, and reading it back gives the
        // file's bytes.
        buttons.getChildAt(1).performClick();
        Intent send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + " content://" + save.getString(R.string.file_provider_authority),
                send.getAction() + " " + uri.getScheme() + "://" + uri.getAuthority());
        assertArrayEquals(Files.readAllBytes(video.toPath()), save.getContentResolver().openInputStream(uri).readAllBytes());

        buttons.getChildAt(0).performClick();
        // Without the Instagram package, the first button shows an alert. Once it is installed,
        // the same URI is sent to that package.
        assertEquals("Instagram App not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(save.getPackageManager()).installPackage(instagram);
        buttons.getChildAt(0).performClick();
        send = shadowOf(save).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        buttons.getChildAt(2).performClick();
        ViewGroup box = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root_dialog);
        assertEquals("Are you sure delete this video?", ((TextView) box.getChildAt(1)).getText().toString());
        assertTrue(video.exists());
        // The dialog's fourth child confirms: the video is deleted and the screen finishes.
        MenuActivityTest.tap(box.getChildAt(3));
        assertFalse(video.exists());
        assertTrue(save.isFinishing());
    }

    @Test
    public void emptyStudioAndMissingVideoSaySo() {
        TestSupport.grantStorage();
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        // An empty studio shows a toast, and a save screen whose video is missing shows one and
        // finishes.
        TestSupport.waitFor(10, () -> "No Video Create".equals(ShadowToast.getTextOfLatestToast()));
        SaveActivity save = openVideo(new File(AppPaths.getPhotoCollageDir(), "gone.mp4"));
        assertEquals("Video can't load", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isFinishing());
    }
}
