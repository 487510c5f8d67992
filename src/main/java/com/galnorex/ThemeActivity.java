/*
 * Shows the server's border frames in a two-column grid of square cells. The loading dialog is
 * shown before SlideshowThemeLoadTask starts, and the task fills the shared items list that the
 * adapter reads. The adapter is kept in a static field, so one shared adapter is reachable outside
 * this activity while the screen is open.
 */
package com.galnorex;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galnorex.adapter.FrameAdapter;
import com.galnorex.adapter.FrameItem;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.util.ArrayList;

/**
 * The frame store: the server's border frames not on storage yet. A tap downloads one (see
 * FrameAdapter); back returns RESULT_OK so the editor lists the new frames.
 */
public class ThemeActivity extends Activity {
    public static FrameAdapter themeAdapter;
    ArrayList<FrameItem> items = new ArrayList<FrameItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        FrameLayout root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        GridView gridView = new GridView(this);
        gridView.setNumColumns(2);
        ViewFactory.addLibraryList(root, gridView, screenWidth, display.getHeight());
        // Cells are half the screen width on both sides, so each frame thumbnail is square.
        themeAdapter = new FrameAdapter(this, items, screenWidth / 2, screenWidth / 2);
        gridView.setAdapter(themeAdapter);
        // Showing the dialog before starting the task means the task's dismissal always finds it.
        ProgressHelper.showProgress(this);
        new SlideshowThemeLoadTask(this, items, gridView, true).execute((Object[]) new String[0]);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity and sends
        // the result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
