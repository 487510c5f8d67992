/*
 * Builds a full-screen white screen with a title bar and a list, then starts StickerGroupLoadTask
 * to fill the rows. The stickers list and adapter are created once here and handed by reference to
 * the load task and to every download task. Because of this, the row a tap reads is the one the
 * load task filled. A tap builds a progress dialog that can't be cancelled and passes it, with the
 * tapped position, to a ThemeDownloadTask.
 */
package com.galnorex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galnorex.adapter.ThemeListAdapter;
import com.galnorex.util.ThemeItem;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.util.ArrayList;

/**
 * The server's sticker groups not installed yet; a tap downloads and unpacks one.
 */
public class ThemeLibrarySticker extends Activity {
    /**
     * Backs the adapter; the load task and each download task receive this same list object.
     */
    ArrayList<ThemeItem> stickers = new ArrayList<ThemeItem>();
    ThemeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why the window setup runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        FrameLayout root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        ListView listView = new ListView(this);
        // The title bar height is width*219/1440 and the list takes the remaining height; see
        // addLibraryList.
        ViewFactory.addLibraryList(root, listView, screenWidth, display.getHeight());
        adapter = new ThemeListAdapter(this, stickers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgressDialog dialog = new ProgressDialog(ThemeLibrarySticker.this);
                dialog.setMessage("Downloading file. Please wait...");
                // With a maximum of 100, the dialog's progress values count as a percentage.
                dialog.setMax(100);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back presses can't close the dialog while the download runs.
                dialog.setCancelable(false);
                // position indexes the same list the adapter shows, so this is the tapped group's
                // zip file name.
                String link = stickers.get(position).link;
                new ThemeDownloadTask(ThemeLibrarySticker.this, adapter, stickers, position, dialog,
                        AppPaths.getGroupStickerUrl(link), link, link).execute();
            }
        });
        // Started last, so the adapter and the click listener already exist before any rows
        // arrive.
        new StickerGroupLoadTask(this, adapter, stickers, listView, true).execute((Object[]) new String[0]);
    }
}
