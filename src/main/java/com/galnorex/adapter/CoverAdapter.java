/*
 * Supplies one cover tile per FrameItem. Each tile is a 3:4 frame holding a remote preview that
 * Glide loads, caches, crops and rounds, with a spinner on top until the bitmap arrives. Once a
 * preview is ready, a badge goes in the lower right corner when the theme's local folder already
 * holds d1.png. All sizes come from the width passed in, and callers refresh tiles through
 * notifyDataSetChanged.
 */
package com.galnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;

import java.util.ArrayList;

public class CoverAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FrameItem> frames;
    /**
     * Static, so every CoverAdapter shares it; each constructor replaces it with the inflater from
     * its own context.
     */
    private static LayoutInflater inflater = null;
    int width, height;

    public CoverAdapter(Context context, ArrayList<FrameItem> frames, int width, int height) {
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
     * convertView is not reused: each call inflates a new row, adds fresh children and starts a
     * new Glide request for that row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_frame1, null);
        final FrameLayout layout = (FrameLayout) vi.findViewById(R.id.layout_item);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.getLayoutParams().width = this.width;
        // Integer maths keeps a 3:4 portrait ratio; a width of 300 gives a height of 400.
        layout.getLayoutParams().height = this.width * 400 / 300;
        layout.setBackgroundColor(Color.parseColor("#f0f2f5"));

        final ImageView imageView = new ImageView(context);
        // The image is 94% of the tile width at the same ratio, pinned to the top with a 6%
        // margin; width 300 gives 282 by 376 with an 18 pixel margin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * 0.94), (int) (width * 0.94 * 400 / 300));
        layoutParams.topMargin = (int) (width * 0.06);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        String url = AppPaths.getLibAnimatorUrl(this.frames.get(position).name, this.frames.get(position).imageName);
        Log.d("xxx", url);
        // Added after the image so it draws on top; only onResourceReady hides it, so after a
        // failed load it stays visible.
        final SpinKitView progress = new SpinKitView(context);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams((int) (width * 0.27), (int) (width * 0.27));
        progressLayoutParams.gravity = Gravity.CENTER;
        progress.setLayoutParams(progressLayoutParams);
        Circle indeterminateDrawable = new Circle();
        progress.setIndeterminateDrawable(indeterminateDrawable);
        layout.addView(progress);

        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.priority(Priority.HIGH);
        options.dontAnimate();
        options.skipMemoryCache(false);
        options.centerCrop();
        // Radius and margin follow the screen width, not the tile width, so all tiles on one
        // screen get the same rounding.
        options.transform(new RoundedCornersTransformation((int) (MenuActivity.screenWidth * 0.11), (int) (MenuActivity.screenWidth * 0.02)));

        // Returning false from both callbacks leaves Glide's normal handling in place, so on
        // success into() also sets the bitmap on imageView.
        Glide.with(this.context).asBitmap().load(url).apply(options).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setImageBitmap(resource);
                progress.setVisibility(View.INVISIBLE);
                boolean fileExist = ViewFactory.fileExists(AppPaths.getAniThemeFile(frames.get(position).name) + "/" + "d1.png");
                if (fileExist) {
                    ImageView badge = new ImageView(context);
                    // The badge is 30% of the tile width with a 300:247 shape; width 300 gives 90
                    // by 74, inset 18 pixels from the bottom right.
                    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams((int) (width * 0.3), (int) (width * 0.3 * 247 / 300));
                    badgeParams.bottomMargin = (int) (width * 0.06);
                    badgeParams.rightMargin = (int) (width * 0.06);
                    badgeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    badge.setLayoutParams(badgeParams);
                    badge.setBackgroundResource(R.drawable.icon_use);
                    layout.addView(badge);
                }
                return false;
            }
        }).into(imageView);

        return vi;

    }
}
