/*
 * Shows a one-column grid of frame styles under a title image. The list starts with a fixed
 * "video_frame" entry pointing to the theme list URL. Entries read from description files in the
 * style icon directory follow, and then StyleFrameLoadTask runs on the same list. The static
 * adapter is created in onCreate and set back to null in onDestroy.
 */
package com.galnorex;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.adapter.FrameData;
import com.galnorex.adapter.StyleGridAdapter;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class ListStyleFrameActivity extends Activity {
   GridView gridView;
    FrameLayout root;
    public static StyleGridAdapter adapter;
    ArrayList<FrameData> items = new ArrayList<FrameData>();
    int screenWidth;
    int screenHeight;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.parseColor("#ffffff"));
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The title height is width * 168 / 960, so a 1080 px screen gives 189 px.
        ImageView imgTitle = ViewFactory.createTopImage(this, 0, 0, screenWidth, screenWidth*168/960);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/title_edit.png"))
                .into(imgTitle);
        root.addView(imgTitle);

        // Half the screen width, with a quarter of that as its height: 540 x 135 px on a 1080 px
        // screen.
        ImageView textLib = ViewFactory.createCenterImage(this, 0,0, (int) (screenWidth*0.5),
                (int) ((screenWidth*0.5)*(200.0/800)));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/text_library.png"))
                .into(textLib);
        root.addView(textLib);

        gridView = new GridView(this);
        FrameLayout.LayoutParams paramAction = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 168 / 960);
        paramAction.gravity = Gravity.TOP;
        // The top margin equals the title's height, so the grid starts just below it.
        paramAction.topMargin = screenWidth * 168 / 960;
        gridView.setLayoutParams(paramAction);
        gridView.setNumColumns(1);
        // Rows are 1% of the screen height apart.
        gridView.setVerticalSpacing((int) (screenHeight*0.01));
        root.addView(gridView);

        // Cells take the full width and half of it as their height, matching the single column.
        adapter = new StyleGridAdapter(this, items, screenWidth,
                screenWidth / 2);
        gridView.setAdapter(adapter);
        // Added first so it stays at position 0; no notify is needed because the grid has not laid
        // out yet.
        addVideoFrame();
        loadStyleFrames();
        new StyleFrameLoadTask(this, items).execute();


    }

    public void loadStyleFrames() {
        String dir = AppPaths.getStyleIconDir();
        File dirStyleTheme = new File(dir);
        dirStyleTheme.mkdir();
        File[] contents = dirStyleTheme.listFiles();
        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                String name = contents[i].getName();
                if (name.contains("_icon.jpg")){
                    // Each icon has a "style::link::icon" description file next to it
                    String tsName = name.replace("jpg","_ts");
                    if (ViewFactory.fileExists(AppPaths.getStyleIconDir()+"/"+tsName)){
                        String theme = ViewFactory.readTextFile(ListStyleFrameActivity.this, AppPaths.getStyleIconDir()+"/"+tsName);
                        // A description with fewer than three "::" parts (cut short or empty) is
                        // left out.
                        String[] component = theme.split("::");
                        if (component.length < 3) {
                            continue;
                        }
                        // Only the first three parts are used; any further "::" parts are ignored.
                        String style = component[0];
                        String link = component[1];
                        String icon = component[2];
                        items.add(new FrameData(style, link, icon));
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }
    public void addVideoFrame(){
        items.add(new FrameData("video_frame",AppPaths.getThemeListUrl(),"video_frame_icon.jpg"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, any other class reading ListStyleFrameActivity.adapter finds null until the
        // next onCreate.
        adapter = null;
    }


}
