/*
 * Lets the user browse external storage and pick an audio file, then returns its path and name to
 * the caller as the activity result. The current folder is held in a static field, so a new
 * instance reopens where the last file was picked, or at the storage root if that folder no longer
 * exists. Moving into a folder from the list, or up through the path bar or back, clears the
 * shared list, starts a new FileScanTask and updates the path text. The task lists the folder off
 * the UI thread and hands each entry to the UI thread, which appends it only if no newer scan has
 * started. Going up from the root closes the screen without a result.
 */
package com.galnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.slideshowtransition.R;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class ScanMusicActivity extends Activity
{
    /**
     * Shared by the adapter and the scan tasks; it is changed only on the UI thread, cleared by
     * the navigation handlers and appended to from onProgressUpdate.
     */
    ArrayList<File> fileList = new ArrayList<File>();
    FileListAdapter fileAdapter;
    /** The latest scan; entries still coming from an earlier one are dropped. */
    FileScanTask scanTask;
    TextView pathText;
    File rootDirectory;
    /**
     * Static, so the last browsed folder outlives this activity instance for as long as the
     * process lives.
     */
    static File currentDirectory;
    FrameLayout rootLayout;
    public static int screenHeight;
    public static int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scan_music);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = (FrameLayout) findViewById(R.id.layout_root);

        // setup header
        setupHeader();

        // setup list file
        setupFileList();

    }

    public void setupHeader() {
        // Tạo thanh tiêu đề
        FrameLayout titlePanel = ViewFactory.createCenteredFrameLayout(this , 0 , -screenHeight/2 + screenHeight/36 , screenWidth , screenHeight/18);
        titlePanel.setBackgroundColor(Color.parseColor("#282828"));

        rootLayout.addView(titlePanel);

        // Tạo thanh chứa đường dẫn thư mục hiện tại
        FrameLayout pathPanel = ViewFactory.createCenteredFrameLayout(this , 0 , -screenHeight/2 + screenHeight/18 + screenHeight/30 , screenWidth , screenHeight/15);
        pathPanel.setBackgroundColor(Color.parseColor("#dde7eb"));
        rootLayout.addView(pathPanel);

        // Tạo dòng text hiển thị đường dẫn
        pathText = ViewFactory.createTextView(this , 0 , 0 , FrameLayout.LayoutParams.WRAP_CONTENT ,FrameLayout.LayoutParams.WRAP_CONTENT);
        pathText.setTextColor(Color.parseColor("#7f8688"));
        pathText.setTextSize(18);
        pathPanel.addView(pathText);

        pathPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pathPanel.setBackgroundColor(Color.parseColor("#d6f893"));
                        break;
                    case MotionEvent.ACTION_UP:
                        pathPanel.setBackgroundColor(Color.parseColor("#dde7eb"));
                        // Paths are compared as strings. At the root the screen finishes with no
                        // result set; anywhere else the listing moves up to the parent folder.
                        if (rootDirectory.getPath().equals(currentDirectory.getPath())) {
                            finish();
                        } else {
                            currentDirectory = currentDirectory.getParentFile();
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            new FileScanTask(currentDirectory).execute();
                            pathText.setText(currentDirectory.getPath());
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (rootDirectory.getPath().equals(currentDirectory.getPath())) {
            super.onBackPressed();
        } else {
            currentDirectory = currentDirectory.getParentFile();
            fileList.clear();
            fileAdapter.notifyDataSetChanged();
            new FileScanTask(currentDirectory).execute();
            pathText.setText(currentDirectory.getPath());
        }
    }

    public void setupFileList()
    {
        ListView fileListView = new ListView(this);
        // The list height is the screen minus both bar heights, with a 6% top margin; on a 1920 px
        // screen that gives 1920 - 106 - 128 = 1686 px and a 115 px margin.
        FrameLayout.LayoutParams fileListViewParam = new FrameLayout.LayoutParams(1 * screenWidth , screenHeight - screenHeight/18 - screenHeight/15);
        fileListViewParam.gravity = Gravity.CENTER;
        fileListViewParam.topMargin = (int)(0.06*screenHeight);
        fileListView.setLayoutParams(fileListViewParam);
        rootLayout.addView(fileListView);

        rootDirectory = new File(Environment.getExternalStorageDirectory().getPath());

        // Restores the folder from an earlier visit, and falls back to the root when there is none
        // or when it no longer exists.
        if (currentDirectory == null)
        {
            currentDirectory = rootDirectory;
        }
        else if (!ViewFactory.fileExists(currentDirectory.getPath()))
        {
            currentDirectory = rootDirectory;
        }

        pathText.setText(currentDirectory.getPath());
        fileAdapter = new FileListAdapter(this , fileList , true);
        fileListView.setAdapter(fileAdapter);

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (fileList.get(i).isDirectory())
                {
                    currentDirectory = fileList.get(i);
                    fileList.clear();
                    fileAdapter.notifyDataSetChanged();
                    new FileScanTask(currentDirectory).execute();
                    pathText.setText(currentDirectory.getPath());
                }
                else
                {
                    // Remembers the picked file's folder for the next visit. The format test is
                    // case-sensitive and accepts a name containing any of the listed extensions
                    // anywhere in it.
                    currentDirectory = fileList.get(i).getParentFile();
                    String fileName = fileList.get(i).getName();
                    if(fileName.contains(".mp3") || fileName.contains(".aac") || fileName.contains(".m4a") || fileName.contains(".3gp") || fileName.contains(".ogg") || fileName.contains(".wav"))
                    {
                        Intent intent = new Intent();
                        // The caller reads the result under the keys "link_audio" for the full
                        // path and "name_audio" for the file name.
                        intent.putExtra("link_audio" , fileList.get(i).getPath());
                        intent.putExtra("name_audio" , fileList.get(i).getName());
                        setResult(Activity.RESULT_OK , intent);
                        finish();
                    }
                    else
                    {
                        Toast.makeText(ScanMusicActivity.this , "Don't support format" , Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        new FileScanTask(currentDirectory).execute();
    }

    /**
     * Scans the folder given to the constructor and ignores the arguments passed to execute(). The
     * constructor runs on the UI thread and makes the newest task the current scanTask.
     */
    public class FileScanTask extends AsyncTask<File, File, Void> {
        File directory;

        @Override
        protected Void doInBackground(File... arg) {
            return scanDirectory(arg);
        }

        @Override
        protected void onProgressUpdate(File... values) {
            addFileItem(values);
        }

        public FileScanTask(File directory) {
            this.directory = directory;
            scanTask = this;
        }

        protected void addFileItem(File... files) {
            super.onProgressUpdate(files);
            // scanTask is both written and checked on the UI thread, so no locking is needed to
            // drop entries from a scan that has been replaced.
            if (scanTask != this)
                return;
            fileList.add(files[0]);
            fileAdapter.notifyDataSetChanged();
        }

        protected Void scanDirectory(File... arg) {
            // listFiles returns null for an unreadable folder; then nothing is published and the
            // list stays empty. Entries arrive unsorted, in the order listFiles returns them.
            File[] list = directory.listFiles();

            if (list != null && list.length > 0)
                for (int i = 0; i<list.length; i++)
                    publishProgress(list[i]);

            return null;
        }
    }
}
