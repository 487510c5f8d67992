/*
 * Robolectric tests of ThemeLibrarySticker. It lists sticker groups from the content server, and a
 * tap downloads a group's zip, unpacks it into a folder named after its style, and removes the
 * group from the list. A refused list is reported as "Load Error". Zip names or styles leading out
 * of the sticker folder, and failed downloads, install nothing and keep the item listed.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.galnorex.util.ThemeItem;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;
import com.slideshowtransition.host.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThemeLibraryStickerTest {

    static ThemeLibrarySticker open(int groups) {
        ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
        // Waits for the listing to reach the expected number of groups. open(0) is used where
        // nothing is to be listed, so it returns at once.
        TestSupport.waitFor(10, () -> library.stickers.size() == groups);
        return library;
    }

    static void tap(ThemeLibrarySticker library, int position) {
        FrameLayout root = library.findViewById(R.id.layoutRoot);
        ((ListView) root.getChildAt(1)).performItemClick(null, position, position);
    }

    @Test
    public void tappedGroupIsUnpackedIntoItsStyleFolderAndLeavesTheList() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        ThemeLibrarySticker library = open(2);
        assertEquals("Hearts", library.stickers.get(0).name);
        tap(library, 0);
        // Once the group is unpacked it leaves the list, taking it from two entries to one.
        TestSupport.waitFor(10, () -> library.stickers.size() == 1);
        String[] unpacked = new File(AppPaths.getStickerFile("hearts")).list();
        // File.list gives no fixed order, so the names are sorted before comparing.
        Arrays.sort(unpacked);
        assertEquals("[data.txt, hearts1.png, hearts2.png, hearts3.png, icon_style.png]", Arrays.toString(unpacked));
        assertEquals("Hearts", ViewFactory.readTextFile(library, AppPaths.getStickerFile("hearts/data.txt")));
        // The downloaded zip is deleted after unpacking.
        assertFalse(new File(AppPaths.getStickerFile("hearts.zip")).exists());
        // A fresh library lists only the group not yet installed, style "stars", so installed
        // groups stay out of later lists.
        assertEquals("stars", open(1).stickers.get(0).style);
    }

    @Test
    public void listRefusedByTheServerIsToldAsALoadError() throws Exception {
        TestSupport.grantStorage();
        // The stand-in's lists always say success 1, so the answer here is a file of its own folder:
        // the list address becomes ".../stickers/refused.txt?/stickers/list", served as that file.
        File data = Files.createTempDirectory("refusing").toFile();
        new File(data, "stickers").mkdir();
        Files.write(new File(data, "stickers/refused.txt").toPath(), "{\"success\":0}".getBytes());
        ContentServer refusing = ContentServer.start(data, 0);
        System.setProperty("slideshow.server", refusing.getUrl() + "/stickers/refused.txt?");
        try {
            open(0);
            TestSupport.waitFor(10, () -> "Load Error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so this extra server closes even when the wait times out.
            refusing.stop();
        }
    }

    @Test
    public void namesLeavingTheStickerFolderAreRefused() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        ThemeLibrarySticker library = open(2);
        // A zip name leaving the folder is not written.
        library.stickers.add(new ThemeItem("x.png", "bad", "Bad", "../hearts.zip"));
        tap(library, 2);
        TestSupport.waitFor(10, () -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppPaths.getAppDir(), "hearts.zip").exists());
        // The refused item stays in the list, which still holds three entries.
        assertEquals(3, library.stickers.size());

        // A style leaving the folder gets nothing unpacked, and fails as a download.
        library.stickers.set(2, new ThemeItem("x.png", "../escape", "Bad", "hearts.zip"));
        // Clearing toasts makes the next wait see only this tap's toast.
        ShadowToast.reset();
        tap(library, 2);
        TestSupport.waitFor(10, () -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(AppPaths.getAppDir(), "escape").exists());
        assertEquals(3, library.stickers.size());

        TestSupport.useNoServer();
        ShadowToast.reset();
        // A download that fails installs nothing.
        tap(library, 0);
        TestSupport.waitFor(10, () -> "Can't download".equals(ShadowToast.getTextOfLatestToast()));
        // With the server cut off, the Hearts group gets no icon_style.png in its style folder.
        assertFalse(new File(AppPaths.getStickerFile("hearts/icon_style.png")).exists());
    }
}
