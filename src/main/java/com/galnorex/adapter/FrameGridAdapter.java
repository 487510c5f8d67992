/*
 * Fills a grid of frame thumbnails, where a tap either opens a downloaded frame in
 * MainMagazineActivity or starts downloading it. getView builds a fresh cell for each position and
 * loads the thumbnail from a bundled asset, a stored file or the network. For frames not yet
 * stored, it adds a download icon and keeps it in the thumbnail's tag. A tap on such a frame
 * checks the file names, writes the frame's size and padding info, starts a FileDownloadTask
 * behind a progress dialog and saves the shown thumbnail. Dismissing the dialog either cancels the
 * download or refreshes the grid.
 */
package com.galnorex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.DownloadDialog;
import com.galnorex.LoaderHolder;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;
import com.galnorex.view.CircularProgressView;
import com.galnorex.collagephoto.MainMagazineActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FrameGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so all instances share one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    ArrayList<FrameItem> items;
    int itemWidth, itemHeight;
    String style;
    /**
     * Holds only the most recently built download icon; taps read each cell's own icon from its
     * thumbnail tag instead.
     */
    ImageView downloadButton = null;

    public FrameGridAdapter(Context context, String style, ArrayList<FrameItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.style = style;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FrameItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Canonicalizes the directory and the name resolved against it, so "..", "." and symbolic
     * links are followed, then requires the result to lie strictly below the directory. Example:
     * dir "/s/border" with "b.png" gives "/s/border/b.png" and true, while "../b.png" gives
     * "/s/b.png" and false. The directory itself also fails because of the trailing separator, and
     * a canonicalization error counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused; every call inflates and fills a new cell.
        View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = view.findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);
        layoutRoot.getLayoutParams().width = itemWidth;
        layoutRoot.getLayoutParams().height = itemHeight;
        final ImageView thumbView = new ImageView(context);
        // The thumbnail is a centered square of 90% of itemWidth; with itemWidth 200 it is 180 by
        // 180, whatever itemHeight is.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (itemWidth * 0.9), (int) (itemWidth * 0.9));
        lp.gravity = Gravity.CENTER;
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setLayoutParams(lp);
        layoutRoot.addView(thumbView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A frame already stored under the border directory opens in the editor with its
                // full path and this adapter's style.
                if (ViewFactory.fileExists(AppPaths.getBorderThemeDir() + "/" + items.get(position).name)) {
                    String filePath = items.get(position).name;
                    Intent intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", AppPaths.getBorderThemeDir() + "/" + filePath);
                    intent.putExtra("style", style);
                    context.startActivity(intent);
                } else {
                    // The tapped cell's own download icon, kept in the thumbnail's tag; a cell
                    // without one starts nothing.
                    final ImageView downloadButton = (ImageView) v.getTag();
                    if (downloadButton != null) {
                        String borderDir = AppPaths.getBorderThemeDir();
                        // name, imageName and the derived info name must all resolve inside
                        // the border directory, or the tap is ignored.
                        if (!isInsideDir(borderDir, items.get(position).name)
                                || !isInsideDir(borderDir, items.get(position).imageName)
                                || !isInsideDir(borderDir, items.get(position).imageName.replace(".png", "_tst"))) {
                            return;
                        }
                        CircularProgressView progressView = new CircularProgressView(context);
                        // The dialog is 90% of the screen width wide and two thirds of that high;
                        // a screen width of 1000 gives 900 by 600.
                        final Dialog dialog = DownloadDialog.createDialog(context, progressView,
                                (int) (MenuActivity.screenWidth * 0.9),
                                (int) (MenuActivity.screenWidth * 0.9 * 3f / 4.5));
                        dialog.show();
                        progressView.setProgress(0);

                        // Every ".png" in imageName is replaced, so "f1.png" becomes "f1_tst".
                        String infoName = items.get(position).imageName.replace(".png", "_tst");
                        // Stored as "sizeW:sizeH:padX:padY", colon-separated in that
                        // order.
                        String frameInfo = items.get(position).sizeW + ":" + items.get(position).sizeH + ":" + items.get(position).padX + ":" + items.get(position).padY;
                        // The old info file is removed before the new one is written.
                        ViewFactory.deleteFile(new File(AppPaths.getBorderThemeFile(infoName)));
                        ViewFactory.writeTextFile(context, AppPaths.getBorderThemeFile(infoName), frameInfo);

                        final String downloadUrl = AppPaths.getThemeFileUrl(items.get(position).name);
                        final FileDownloadTask downloadTask = new FileDownloadTask(context, items, position,
                                downloadButton, dialog, progressView, downloadUrl, items.get(position).name);
                        downloadTask.execute();

                        // The displayed thumbnail is written under imageName so the cell can later
                        // load it from storage.
                        ViewFactory.saveBitmap(ViewFactory.getBitmap(thumbView), AppPaths.getBorderThemeDir(), items.get(position).imageName);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // If the download has not finished, closing the dialog cancels it,
                                // tells the user, and removes the thumbnail saved above.
                                if (!downloadTask.isDownloaded()) {
                                    downloadTask.cancelDownload();
                                    Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                                    ViewFactory.deleteFile(new File(downloadUrl));
                                    ViewFactory.deleteFile(new File(AppPaths.getBorderThemeFile(items.get(position).imageName)));
                                } else {
                                    // After a finished download the cells are rebuilt against what
                                    // is now on disk.
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        });

        // Bundled asset first, then a downloaded copy, otherwise fetch the thumbnail
        if (ViewFactory.assetExists(context, "bother/" + items.get(position).name)) {
            // The check uses name but loads imageName, so both must exist under this asset
            // folder.
            LoaderHolder.getLoader(context).load("bother/" + items.get(position).imageName, thumbView, itemWidth / 2);
        } else {
            // When the frame's own file is present, loads the thumbnail copy saved under imageName
            // at half the cell width, 100 for itemWidth 200.
            if (ViewFactory.fileExists(AppPaths.getBorderThemeFile(items.get(position).name))) {
                LoaderHolder.getLoader(context).load(AppPaths.getBorderThemeFile(items.get(position).imageName), thumbView, itemWidth / 2);
            } else {
                final SpinKitView progressBar = new SpinKitView(context);
                // The spinner is 7% of the screen height on each side, 140 for a height of 2000.
                lp = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                lp.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lp);
                progressBar.setIndeterminateDrawable(new Wave());
                layoutRoot.addView(progressBar);

                // Only a delivered bitmap hides the spinner.
                Glide.with(context).asBitmap().load(AppPaths.getThemeUrl(items.get(position).imageName)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                  Transition<? super Bitmap> transition) {
                        thumbView.setImageBitmap(bitmap);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    // Nothing is released here, so the thumbnail keeps its last bitmap.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

                downloadButton = new ImageView(context);
                // The icon is a square an eighth of itemWidth wide, placed an eighth down and a
                // thirteenth in; itemWidth 200 gives 25 by 25, at 25 from the top and 15 from the
                // left.
                lp = new FrameLayout.LayoutParams(itemWidth / 8, itemWidth / 8);
                lp.topMargin = itemWidth / 8;
                lp.leftMargin = itemWidth / 13;
                downloadButton.setLayoutParams(lp);
                // Set after setLayoutParams, but on the same params object the icon holds, so it
                // still applies at layout.
                lp.gravity = Gravity.TOP | Gravity.LEFT;
                downloadButton.setBackgroundResource(R.drawable.icon_download_2);
                layoutRoot.addView(downloadButton);
                // Links the thumbnail to this icon for the tap handler, which passes it on to
                // FileDownloadTask.
                thumbView.setTag(downloadButton);

                // The icon's own handler does nothing; downloads start only from a tap on the
                // thumbnail.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            }
        }

        return view;
    }
}
