/*
 * Reaches the other-apps list from the studio screen and checks that tapping an entry opens the
 * link stored for that name in the stub content. It then checks that without a server the list
 * stays empty and a connection toast appears. TestSupport switches between the stub server and no
 * server, so the order of useServer and useNoServer decides what each activity loads.
 */
package com.galnorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorex.ladyload.AllProductsActivity;
import com.slideshowtransition.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllProductsActivityTest {

    /**
     * The list is the first child of the layout root.
     */
    static ListView list(AllProductsActivity apps) {
        return (ListView) ((ViewGroup) apps.findViewById(R.id.layoutRoot)).getChildAt(0);
    }

    @Test
    public void listsOtherAppsFromServerAndOpensLink() throws Exception {
        TestSupport.grantStorage();
        TestSupport.useServer();
        MyVideoActivity studio = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        // The third child of the studio's first row must start AllProductsActivity.
        MenuActivityTest.tap(((ViewGroup) studio.rootLayout.getChildAt(0)).getChildAt(2));
        Intent opened = shadowOf(studio).getNextStartedActivity();
        assertEquals(AllProductsActivity.class.getName(), opened.getComponent().getClassName());

        AllProductsActivity apps = Robolectric.buildActivity(AllProductsActivity.class, opened).setup().get();
        ListView list = list(apps);
        // Entries load asynchronously, so the row count is polled until both rows exist.
        TestSupport.waitFor(10, () -> list.getChildCount() == 2);
        String name = ((TextView) list.getChildAt(1)).getText().toString();
        // The expected link is the stub file named after the shown text, trimmed of surrounding
        // whitespace.
        String link = new String(Files.readAllBytes(new File("stubs/content/apps/" + name + ".txt").toPath())).trim();
        // Position 1 matches the row read above, so the ACTION_VIEW intent must carry that file's
        // link.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());

        TestSupport.useNoServer();
        // A fresh activity is built so that it loads with no server.
        AllProductsActivity offline = Robolectric.buildActivity(AllProductsActivity.class).setup().get();
        TestSupport.waitFor(20, () -> "Can't Connect Internet!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list(offline).getCount());
    }
}
