// Starts the app in its host, Robolectric: the content server on stubs/content, AppPaths pointed at it, MenuActivity
// shown, then the screen asked for with -Dscreen if any, as the launcher always runs first on a device.
package com.slideshowtransition.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Run with: mvn -B test -Dtest=AppStart (-Dscreen=com.galnorex.SomeActivity shows another
 * screen after the menu). Leaves target/screenshots/<screen>.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/content"), 0);
        System.setProperty("slideshow.server", server.getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Class<? extends Activity> screen = Class.forName(System.getProperty("screen", "com.galnorex.MenuActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(com.galnorex.MenuActivity.class).setup().get();
        if (screen != activity.getClass()) {
            activity = Robolectric.buildActivity(screen).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // Lists load and images arrive off the main thread; the screen is drawn once its progress
        // dialog is gone, its lists have rows and its images are all in, or after 15 s.
        long end = System.currentTimeMillis() + 15000;
        List<View> views = new ArrayList<>();
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            views.clear();
            collect(root, views);
        } while (System.currentTimeMillis() < end && (loading(views) || views.stream().anyMatch(v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() == null && v.getBackground() == null)));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshots/" + screen.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getName() + " (" + root.getWidth() + "x" + root.getHeight() + "), content server " + server.getUrl());
        System.out.println("Screenshot: " + file.getAbsolutePath());
        long images = views.stream().filter(v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null).count();
        System.out.println("Images shown: " + images);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                System.out.println("Text: " + ((TextView) view).getText());
            }
        }
        server.stop();
    }

    private static boolean loading(List<View> views) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing() || views.stream().anyMatch(v -> v instanceof AdapterView
                && v.isShown() && (((AdapterView<?>) v).getAdapter() == null || ((AdapterView<?>) v).getAdapter().isEmpty()));
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
