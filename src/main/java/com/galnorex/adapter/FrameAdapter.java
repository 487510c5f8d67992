/*
 * Shows one tile per FrameItem with a Glide-loaded preview and turns a tap on that preview into a
 * theme download. A tap opens a progress dialog and starts a ThemeDownloadTask for the item. In
 * the same step it writes the item's size and padding to a text file and saves the displayed
 * preview bitmap under the border theme directory. Dismissing the dialog either cancels an
 * unfinished download and removes files, or refreshes the list so rows are rebuilt.
 */
package com.galnorex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.DownloadDialog;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;
import com.galnorex.view.CircularProgressView;

import java.io.File;
import java.util.ArrayList;

public class FrameAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FrameItem> frames;
    /**
     * Static, so every FrameAdapter shares it; each constructor replaces it with the inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    int width, height;

    public FrameAdapter(Context context, ArrayList<FrameItem> frames, int width, int height) {
        this.context = context;
        this.frames = frames;
        this.width = width;
        this.height = height;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return frames.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is not reused: each call inflates a new row, starts a new Glide request and
     * attaches a new click listener.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_frame1, null);
        final FrameLayout layout = (FrameLayout) vi.findViewById(R.id.layout_item);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.getLayoutParams().width = this.width;
        layout.getLayoutParams().height = this.height;
        layout.setBackgroundResource(R.drawable.item_background_photo);

        final ImageView imageView = new ImageView(context);
        // The preview is a centred square at 85% of the tile width; width 200 gives 170 by 170,
        // and the spinner below 54 by 54.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * 0.85), (int) (width * 0.85));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        String url = AppPaths.getThemeUrl(this.frames.get(position).imageName);
        final SpinKitView progress = new SpinKitView(context);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams((int) (width * 0.27), (int) (width * 0.27));
        progressLayoutParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(progressLayoutParams);
        Wave indeterminateDrawable = new Wave();
        progress.setIndeterminateDrawable(indeterminateDrawable);
        layout.addView(progress);

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.priority(Priority.HIGH);
        options.dontAnimate();
        options.skipMemoryCache(false);
        // Both callbacks return false, so Glide still sets the bitmap through into(); after a
        // failed load the spinner stays visible.
        Glide.with(this.context).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setImageBitmap(resource);
                progress.setVisibility(View.INVISIBLE);
                return false;
            }
        }).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CircularProgressView circularProgressView = new CircularProgressView(context);
                // The dialog is 90% of the screen width with a 3:4.5 height ratio; a 1000 pixel
                // wide screen gives 900 by 600.
                final Dialog dialog = DownloadDialog.createDialog(context, circularProgressView, (int) (MenuActivity.screenWidth * 0.9), (int) (MenuActivity.screenWidth * 0.9 * 3 / 4.5));
                dialog.show();
                circularProgressView.setProgress(0.0F);
                final String url = AppPaths.getThemeFileUrl(frames.get(position).name);

                final ThemeDownloadTask downloadTask = new ThemeDownloadTask(context, frames, position, imageView, dialog, circularProgressView, url, frames.get(position).name);
                // execute() returns at once, so the file writes below run on the UI thread while
                // the download is still under way.
                downloadTask.execute();
                String file = frames.get(position).imageName;
                // Every ".png" in the name is replaced, so "frame1.png" becomes "frame1_tst", the
                // name of the frame-info file.
                file = file.replace(".png", "_tst");
                // Stored as "sizeW:sizeH:padX:padY", for example "10:20:30:40".
                String frameInfo = frames.get(position).sizeW + ":" + frames.get(position).sizeH + ":" + frames.get(position).padX + ":" + frames.get(position).padY;
                // Deleting first means the write below starts with no earlier file at that path.
                ViewFactory.deleteFile(new File(AppPaths.getBorderThemeFile(file)));
                ViewFactory.writeTextFile(context, AppPaths.getBorderThemeFile(file), frameInfo);
                Bitmap bitmap = ViewFactory.getBitmap(imageView);
                // Saves the preview exactly as imageView shows it at tap time, under the item's
                // own imageName.
                ViewFactory.saveBitmap(bitmap, AppPaths.getBorderThemeDir(), frames.get(position).imageName);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The branch depends on what isDownloaded reports at the moment the dialog
                        // closes, whatever closed it.
                        if (!downloadTask.isDownloaded()) {
                            downloadTask.cancelDownload();
                            Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            ViewFactory.deleteFile(new File(url));
                            ViewFactory.deleteFile(new File(AppPaths.getBorderThemeFile(frames.get(position).imageName)));
                        } else {
                            // A finished download refreshes the adapter so getView rebuilds every
                            // tile.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        return vi;
    }
}
