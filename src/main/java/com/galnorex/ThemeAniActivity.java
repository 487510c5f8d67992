/*
 * Lists the library's animated themes in a two-column grid of 3:4 covers, filled by
 * AnimatorLoadTask into the shared items list. A tap checks whether the theme folder already holds
 * d1.png. If it does, the static selectedTheme and selectedMusic are set and the screen closes
 * with RESULT_OK. Otherwise an IpDownloadTask fetches the theme's ".ip" archive behind a
 * cancelable progress dialog, and closing that dialog before isDownloaded is true cancels the
 * download.
 */
package com.galnorex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.galnorex.adapter.CoverAdapter;
import com.galnorex.adapter.FrameItem;
import com.galnorex.adapter.IpDownloadTask;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The library of animated themes on the server. A cover not on storage is downloaded; one on
 * storage is chosen: selectedTheme and selectedMusic are set for the next editor and the screen
 * returns RESULT_OK.
 */
public class ThemeAniActivity extends Activity {
    public static CoverAdapter themeAdapter;
    /**
     * The chosen theme's folder and entry count, and its music; the editor takes them once.
     */
    public static NamedValue selectedTheme;
    /**
     * Path of music.mp3 inside the chosen theme folder; whether the file exists is not checked
     * here.
     */
    public static String selectedMusic;
    ArrayList<FrameItem> items = new ArrayList<FrameItem>();
    GridView gridView;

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
        gridView = new GridView(this);
        gridView.setNumColumns(2);
        ViewFactory.addLibraryList(root, gridView, screenWidth, display.getHeight());
        // Cells are half the width and four thirds of that tall, e.g. a 1080-pixel screen gives
        // 540x720.
        themeAdapter = new CoverAdapter(this, items, screenWidth / 2, screenWidth / 2 * 400 / 300);
        gridView.setAdapter(themeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell's layout_item view goes to the download task, so it can update that
                // cell.
                openTheme(position, (FrameLayout) view.findViewById(R.id.layout_item));
            }
        });
        ProgressHelper.showProgress(this);
        new AnimatorLoadTask(this, items, gridView, true).execute();
    }

    void openTheme(int position, FrameLayout cell) {
        String link = items.get(position).name;
        File folder = new File(AppPaths.getAniThemeFile(link));
        // d1.png in the theme folder marks the theme as already on storage.
        if (ViewFactory.fileExists(folder.getPath() + "/d1.png")) {
            // The count is every entry in the folder, music.mp3 and other files included.
            selectedTheme = new NamedValue(folder.getPath(), folder.listFiles().length);
            selectedMusic = folder.getPath() + "/music.mp3";
            setResult(RESULT_OK);
            finish();
            return;
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Downloading file. Please wait...");
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        final IpDownloadTask task = new IpDownloadTask(this, items, position, dialog,
                AppPaths.getLibAnimatorUrl(link, link + ".ip"), link, cell);
        task.execute();
        // The dialog is cancelable, so pressing back during the download dismisses it; a dismissal
        // when isDownloaded is already true shows no toast and cancels nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!task.isDownloaded()) {
                    task.cancelDownload();
                    Toast.makeText(ThemeAniActivity.this, "Download is canceled", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
