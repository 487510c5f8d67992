/*
 * Shows a full-screen two-column grid of frame images found in the border-theme directory, below a
 * title strip sized from the screen width and above a banner ad pinned to the bottom. onCreate
 * builds the views and creates the static adapter over the items list. It then fills that list
 * from local files: every frame image when the "style" extra is "video_frame", otherwise only
 * files whose names contain that style. With a "link" extra it also starts BirthdayMusicLoadTask
 * or ThemeMusicLoadTask on the same list. Frames whose icon cannot be decoded are deleted instead
 * of listed.
 */
package com.galnorex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.slideshowtransition.R;
import com.galnorex.adapter.FrameGridAdapter;
import com.galnorex.adapter.FrameItem;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class ListFrameActivity extends Activity {

    FrameLayout root;
    GridView gridView;
    int screenWidth;

    int screenHeight;
    /**
     * Public and static so other classes can reach the grid's adapter; each onCreate replaces it,
     * and onDestroy here leaves it set.
     */
    public static FrameGridAdapter adapter;
    /**
     * The adapter and the load tasks get this same list, so an add followed by
     * notifyDataSetChanged shows up in the grid.
     */
    ArrayList<FrameItem> items = new ArrayList<FrameItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.parseColor("#ffffff"));
        // Width and height are in pixels, and every size below is derived from them.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The title height is width * 219 / 1440 in integer math; a 720 px wide screen gives
        // 157680 / 1440 = 109 px.
        FrameLayout title = ViewFactory.createTopFrame(this, 0, 0, screenWidth, screenWidth * 219 / 1440);
        title.setBackgroundResource(R.drawable.title_library);
        root.addView(title);

        gridView = new GridView(this);
        // The grid fills what is left under the title, so a 720 x 1280 screen gives 1280 - 109 =
        // 1171 px.
        FrameLayout.LayoutParams paramAction = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 219 / 1440);
        paramAction.gravity = Gravity.TOP;
        paramAction.topMargin = screenWidth * 219 / 1440;
        gridView.setLayoutParams(paramAction);
        // Two columns, matching the adapter's cells of half the screen width.
        gridView.setNumColumns(2);
        root.addView(gridView);


        adView = new AdView(this);
        // The 80 dp height is what onAdLoaded later subtracts from the grid.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
        adView.setAdUnitId(AppConfig.adUnitIdBanner);
        FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Bottom gravity with wrap-content size puts the banner over the grid's lower edge until
        // onAdLoaded shrinks the grid.
        parameter.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(parameter);
        root.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("7316AA2B1AC6DF2A8EBC67AA9E5CB6D6")
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shrink the grid so the loaded banner does not cover it
                FrameLayout.LayoutParams paramAction = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 219 / 1440 - dpToPx(80));
                // The top margin stays the title's height (1080 * 219 / 1440 = 164 px), and the
                // height also loses dpToPx(80) for the banner.
                paramAction.gravity = Gravity.TOP;
                paramAction.topMargin = screenWidth * 219 / 1440;
                // Setting new layout params makes the grid lay out again at the shorter height.
                gridView.setLayoutParams(paramAction);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the grid keeps its full height, so no space is lost to an empty
                // banner.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
        // "style" is dereferenced below without a null check, so callers must always pass it;
        // "link" may be null and only decides whether a load task runs.
        String style = getIntent().getStringExtra("style");
        String link = getIntent().getStringExtra("link");
        // The adapter must exist before loading starts, since both loaders call
        // notifyDataSetChanged on it.
        adapter = new FrameGridAdapter(this, style, items, screenWidth / 2,
                screenWidth / 2);
        gridView.setAdapter(adapter);
        if (style.equals("video_frame"))
            loadIcons();
        else loadIconsByStyle(style);
        if (link != null && style.equals("video_frame")) {
            // An empty String array cast to Object[] hands execute zero parameters rather than one
            // null element.
            new BirthdayMusicLoadTask(this, link, items).execute((Object[]) new String[0]);
        }
        if (link != null && !style.equals("video_frame")) {
            new ThemeMusicLoadTask(this, style, link, items).execute((Object[]) new String[0]);
        }

    }

    AdView adView;


    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    /**
     * Rounds to the nearest pixel: 80 dp at density 2.75 gives 220 + 0.5, which truncates to 220,
     * and at density 1.5 gives 120.5, which truncates to 120.
     */
    public int dpToPx(float dp) {
        float density = this.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Works like loadIcons except that a frame's name must also contain the style string anywhere
     * within it.
     */
    public void loadIconsByStyle(String style) {
        String dir = AppPaths.getBorderThemeDir();
        File dirBorderTheme = new File(dir);
        // mkdir creates the directory on first use; listFiles returns null if the path is not a
        // readable directory, which the null check covers.
        dirBorderTheme.mkdir();
        File[] contents = dirBorderTheme.listFiles();
        int maxWidth = screenWidth;
        // Capping the width at 1080 limits icon decoding to 216 px (0.2 * 1080); a 720 px screen
        // gives 144 px.
        if (maxWidth > 1080)
            maxWidth = 1080;
        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                String name = contents[i].getName();
                // Names containing "icon" are skipped so the icon files are not listed as frames;
                // extensions match by substring, not by suffix.
                if (!name.contains("icon") && (name.contains(".png") || name.contains(".jpg")) && name.contains(style)) {
                    File iconFile = new File(AppPaths.getBorderThemeFile("icon_"
                            + name));
                    double iconSize = 0.2 * maxWidth;
                    // The decoded bitmap only serves as a check that the icon file exists and
                    // decodes.
                    Bitmap icon = ViewFactory.decodeSampledBitmap(iconFile, (int) iconSize);
                    if (icon != null) {
                        items.add(new FrameItem(contents[i].getName(),
                                "icon_" + contents[i].getName(), 0, 0, 0, 0));
                        // Notified after each add, so the grid grows while the directory is
                        // scanned.
                        adapter.notifyDataSetChanged();
                    } else {
                        // Icon can't be loaded: remove the frame and its icon files
                        String baseName = contents[i].getName().replace(".png", "")
                                .replace(".jpg", "");
                        ViewFactory.deleteFile(new File(contents[i].getPath()));
                        ViewFactory.deleteFile(new File(AppPaths
                                .getBorderThemeFile("icon_" + name)));
                        ViewFactory.deleteFile(new File(AppPaths
                                .getBorderThemeFile("icon_" + baseName + "_tst")));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same scan as loadIconsByStyle with no style filter, so every frame image in the directory is
     * listed.
     */
    public void loadIcons() {
        String dir = AppPaths.getBorderThemeDir();
        File dirBorderTheme = new File(dir);
        dirBorderTheme.mkdir();
        File[] contents = dirBorderTheme.listFiles();
        int maxWidth = screenWidth;
        if (maxWidth > 1080)
            maxWidth = 1080;
        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                String name = contents[i].getName();
                if (!name.contains("icon")
                        && (name.contains(".png") || name.contains(".jpg"))) {
                    File iconFile = new File(AppPaths.getBorderThemeFile("icon_"
                            + name));
                    double iconSize = 0.2 * maxWidth;
                    Bitmap icon = ViewFactory.decodeSampledBitmap(iconFile, (int) iconSize);
                    if (icon != null) {
                        items.add(new FrameItem(contents[i].getName(),
                                "icon_" + contents[i].getName(), 0, 0, 0, 0));
                        adapter.notifyDataSetChanged();
                    } else {
                        // Icon can't be loaded: remove the frame and its icon files
                        String baseName = contents[i].getName().replace(".png", "")
                                .replace(".jpg", "");
                        ViewFactory.deleteFile(new File(contents[i].getPath()));
                        ViewFactory.deleteFile(new File(AppPaths
                                .getBorderThemeFile("icon_" + name)));
                        ViewFactory.deleteFile(new File(AppPaths
                                .getBorderThemeFile("icon_" + baseName + "_tst")));
                    }
                }
            }
        }
    }

}
