/*
 * Fills a grid of style icons; a tap opens ListFrameActivity with the tapped style and its link.
 * getView builds a new cell for each position and takes the icon from a bundled asset, then from
 * the style icon directory. Otherwise it downloads the icon while a spinner is shown. A downloaded
 * icon is stored in that directory together with a small info file. That icon path is the one
 * StyleFrameLoadTask checks to skip styles already cached.
 */
package com.galnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.ListFrameActivity;
import com.galnorex.ListStyleFrameActivity;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class StyleGridAdapter extends BaseAdapter {
    ImageView imageView = null;
    private ListStyleFrameActivity activity;
    /**
     * Static, shared by every instance and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    ArrayList<FrameData> items;
    int itemWidth;
    int itemHeight;

    public StyleGridAdapter(ListStyleFrameActivity activity, ArrayList<FrameData> items, int itemWidth, int itemHeight) {
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the FrameData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same check as in FrameGridAdapter: the canonical path of name resolved against dir must lie
     * strictly under the canonical dir. Example: dir "/s/icons" with "a.jpg" is inside, while
     * "../a.jpg" resolves to "/s/a.jpg" and is not; an IOException also counts as outside.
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
        // convertView is ignored, so each call inflates a fresh cell.
        View view = inflater.inflate(R.layout.item_list_frame, null);
        FrameLayout layoutRoot = view.findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.parseColor("#dfdfdf"));
        layoutRoot.getLayoutParams().width = itemWidth;
        layoutRoot.getLayoutParams().height = itemHeight;
        final ImageView thumbView = new ImageView(activity);
        // Unlike the frame grid, the icon fills the whole cell, scaled to fit.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        lp.gravity = Gravity.CENTER;
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbView.setLayoutParams(lp);
        layoutRoot.addView(thumbView);
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped entry's link and style go to the next screen as extras named "link"
                // and "style".
                Intent intent = new Intent(activity, ListFrameActivity.class);
                intent.putExtra("link", items.get(position).link);
                intent.putExtra("style", items.get(position).style);
                activity.startActivity(intent);
            }
        });

        // Bundled asset first, then a cached icon, otherwise download and cache it
        if (ViewFactory.assetExists(activity, "style/" + items.get(position).icon)) {
            // Glide reads bundled icons from the app's assets through the android_asset file URI.
            Glide.with(activity).load(Uri.parse("file:///android_asset/style/" + items.get(position).icon)).into(thumbView);
        } else {
            if (ViewFactory.fileExists(AppPaths.getStyleIconDir() + "/" + items.get(position).icon)) {
                Glide.with(activity).load(new File(AppPaths.getStyleIconDir() + "/" + items.get(position).icon)).into(thumbView);

            } else {
                final SpinKitView progressBar = new SpinKitView(activity);
                lp = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.07), (int) (MenuActivity.screenHeight * 0.07));
                lp.gravity = Gravity.CENTER;
                progressBar.setLayoutParams(lp);
                progressBar.setIndeterminateDrawable(new Wave());
                layoutRoot.addView(progressBar);

                Glide.with(activity).asBitmap().load(AppPaths.getStyleFrameUrl(items.get(position).icon)).into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            thumbView.setImageBitmap(resource);
                            String style = items.get(position).style;
                            String link = items.get(position).link;
                            String icon = items.get(position).icon;
                            // Fields are joined with "::" in style, link, icon order; style "s1",
                            // link "l1" and icon "a.jpg" give "s1::l1::a.jpg".
                            String info = style + "::" + link + "::" + icon;
                            // Every "jpg" is removed before "_ts" is added, so "a.jpg" becomes
                            // "a._ts".
                            String infoName = icon.replace("jpg", "") + "_ts";
                            // Both names must resolve inside the icon directory; otherwise the
                            // bitmap is shown but nothing is written.
                            if (isInsideDir(AppPaths.getStyleIconDir(), infoName)
                                    && isInsideDir(AppPaths.getStyleIconDir(), icon)) {
                                // The old files are removed before the new info file and icon are
                                // written.
                                ViewFactory.deleteFile(new File(AppPaths.getStyleIconDir() + "/" + infoName));
                                ViewFactory.deleteFile(new File(AppPaths.getStyleIconDir() + "/" + icon));
                                ViewFactory.writeTextFile(activity, AppPaths.getStyleIconDir() + "/" + infoName, info);
                                // Saved under icon, the name the cache check above looks for.
                                ViewFactory.saveBitmap(resource, AppPaths.getStyleIconDir(), items.get(position).icon);
                            }
                            // The spinner is hidden after the caching step whether or not the
                            // names passed the check.
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            // The spinner goes after a failure too; the icon is then not cached.
                            Log.e("StyleGridAdapter", "Can't cache the style icon", e);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
            }
        }

        return view;
    }
}
