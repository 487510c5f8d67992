/*
 * Builds a three-column grid of every JPEG and PNG found recursively under the Pictures and DCIM
 * folders, sorted by path. A tap appends the photo's path to the picked order, or removes it if
 * already picked, and the grid is redrawn so each picked cell shows its current place. Done copies
 * that order into AppConfig.selectedItems and starts MakeVideoTask. The task decodes each photo,
 * scales it to 640x640, encodes a fixed number of frames per photo with the previous photo handed
 * in for the transition, and opens EditVideoActivity on the result. The task reads only the copied
 * list.
 */
package com.galnorex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnorex.slideshow.SlideTransition;
import com.galnorex.slideshow.SlideshowApp;
import com.galnorex.slideshow.VideoEncoder;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the JPEG and PNG photos of the device's picture folders. The user taps photos in the
 * order they should play; Done makes the slideshow video from them and opens the editor on it.
 */
public class GalleryActivity extends Activity {
    FrameLayout root;
    GridView gridView;
    int screenWidth, screenHeight;
    /**
     * Every photo found, sorted by path; the grid position indexes this list.
     */
    ArrayList<File> photos = new ArrayList<File>();
    /**
     * Picked paths in tap order; a path's index plus one is the number on its badge.
     */
    ArrayList<String> picked = new ArrayList<String>();
    PhotoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.WHITE);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        ApiHelperHolder.getInstance(this);

        // The top bar is 8% of the screen height, and the Done button is 70% of that height with a
        // 15% top margin, centring it vertically.
        int barHeight = (int) (screenHeight * 0.08);
        FrameLayout bar = ViewFactory.createTopFrame(this, 0, 0, screenWidth, barHeight);
        bar.setBackgroundColor(Color.parseColor("#fa1581"));
        root.addView(bar);
        TextView title = ViewFactory.createLeftText(this, screenWidth / 30, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        title.setText("Pick photos in order");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        bar.addView(title);
        // The button is a quarter of the width, with its right edge a thirtieth of the width from
        // the screen edge.
        TextView done = ViewFactory.createTextView(this, screenWidth - screenWidth / 4 - screenWidth / 30, (int) (barHeight * 0.15), screenWidth / 4, (int) (barHeight * 0.7));
        done.setGravity(Gravity.CENTER);
        done.setText("Done");
        done.setTextColor(Color.parseColor("#fa1581"));
        done.setBackgroundColor(Color.WHITE);
        bar.addView(done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked.isEmpty()) {
                    Toast.makeText(GalleryActivity.this, "Pick some photos first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The task reads AppConfig.selectedItems, not picked, so the copy keeps later taps
                // from changing the list while it is being encoded.
                AppConfig.selectedItems = new ArrayList<String>(picked);
                new MakeVideoTask().execute();
            }
        });

        gridView = new GridView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenHeight - barHeight);
        params.topMargin = barHeight;
        gridView.setLayoutParams(params);
        gridView.setNumColumns(3);
        root.addView(gridView);
        // Both folders are searched before sorting, so photos from the two trees are interleaved
        // by path; File compares by pathname.
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(photos);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        // A tap adds the photo at the end of the order, a second tap takes it out.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position).getPath();
                // remove returns true only if the path was already picked, e.g. with [a, b, c]
                // picked, tapping b leaves [a, c] and c's badge becomes 2.
                if (!picked.remove(path)) {
                    picked.add(path);
                }
                // All cells are redrawn because removing one path renumbers every badge after it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    void findPhotos(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that is missing or can't be read, which ends that
        // branch of the search.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findPhotos(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                photos.add(file);
            }
        }
    }

    class PhotoAdapter extends BaseAdapter {
        public int getCount() {
            return photos.size();
        }

        public Object getItem(int position) {
            return photos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each cell is newly inflated, so the badge is added only when the photo is currently
         * picked.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.item_list_frame, parent, false);
            FrameLayout layoutRoot = cell.findViewById(R.id.layoutRoot);
            // Cells are a third of the screen width, matching the three columns, with a 2-pixel
            // border around the image.
            int size = screenWidth / 3;
            layoutRoot.getLayoutParams().width = size;
            layoutRoot.getLayoutParams().height = size;
            ImageView image = ViewFactory.createImageView(GalleryActivity.this, 2, 2, size - 4, size - 4);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layoutRoot.addView(image);
            Glide.with(GalleryActivity.this).load(photos.get(position)).into(image);
            // indexOf compares path strings, so the lookup matches the strings stored by the tap
            // handler.
            int order = picked.indexOf(photos.get(position).getPath());
            if (order >= 0) {
                TextView badge = ViewFactory.createTextView(GalleryActivity.this, 6, 6, size / 4, size / 4);
                badge.setGravity(Gravity.CENTER);
                badge.setText(String.valueOf(order + 1));
                badge.setTextColor(Color.WHITE);
                badge.setBackgroundColor(Color.parseColor("#fa1581"));
                layoutRoot.addView(badge);
            }
            return cell;
        }
    }

    /**
     * Draws every picked photo for secondsPerSlide seconds, each brought in by the transition from
     * the one before, and encodes the frames into the temp folder's slideshow.mp4.
     */
    class MakeVideoTask extends AsyncTask<Void, Integer, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Each run writes to the same file in the temp output folder.
         */
        File output = new File(AppPaths.getOutputTempFile("slideshow.mp4"));

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(GalleryActivity.this);
            progressDialog.setTitle("Generating Video..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // The maximum is the number of photos, and doInBackground reports i + 1 before each
            // photo, so the bar fills one step per photo.
            progressDialog.setMax(AppConfig.selectedItems.size());
            progressDialog.show();
            // onPreExecute runs on the UI thread before doInBackground, so the temp output folder
            // exists before the encoder opens its file.
            AppPaths.createDirectories();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            VideoEncoder encoder = new VideoEncoder();
            try {
                encoder.start(output);
                Bitmap previous = null;
                for (int i = 0; i < AppConfig.selectedItems.size(); i++) {
                    publishProgress(i + 1);
                    // A photo that can't be decoded is skipped: its progress step still counts,
                    // but previous keeps the last good photo, so the next transition starts from
                    // that one.
                    Bitmap bitmap = ViewFactory.decodeSampledBitmap(new File(AppConfig.selectedItems.get(i)), 640);
                    if (bitmap == null) {
                        continue;
                    }
                    if (bitmap.getWidth() != bitmap.getHeight()) {
                        bitmap = ViewFactory.rotateBitmap(bitmap);
                    }
                    bitmap = ViewFactory.resizeBitmap(bitmap, 640, 640);
                    // Called once per photo, before that photo's frames are drawn.
                    SlideTransition.reset();
                    // The frame count is seconds times frame rate, e.g. 3 s at 30 fps gives 90
                    // calls; for the first photo previous is null.
                    for (int j = 0; j < SlideshowApp.secondsPerSlide * SlideshowApp.frameRate; j++) {
                        encoder.drawFrame(previous, bitmap);
                    }
                    previous = bitmap;
                }
                // Draining after the last photo finishes the file; release runs in finally, on
                // success and on failure alike.
                encoder.drainEncoder(true);
                return true;
            } catch (Exception e) {
                // Any exception during encoding makes the result false, which the UI turns into a
                // toast.
                return false;
            } finally {
                encoder.release();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean made) {
            progressDialog.dismiss();
            if (!made) {
                Toast.makeText(GalleryActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
            intent.putExtra("KEY_LINK_VIDEO", output.getPath());
            // The duration counts every selected photo, skipped ones too, e.g. 5 photos at 3
            // seconds each give 15.0.
            intent.putExtra("KEY_DURATION", (float) (AppConfig.selectedItems.size() * SlideshowApp.secondsPerSlide));
            startActivity(intent);
        }
    }
}
