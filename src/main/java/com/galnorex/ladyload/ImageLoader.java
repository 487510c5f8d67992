/*
 * Checks a cache keyed by path and size before decoding, so the same image at the same size is
 * decoded only once; the same path at another size is a separate entry. Paths starting with "/"
 * decode from a file by power-of-two sampling. Other paths open from assets and are scaled to fit
 * a size-by-size square. The cache is a plain map with no limit, emptied only by release().
 */
package com.galnorex.ladyload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galnorex.util.ViewFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Shows images from an asset path (relative) or a file path (absolute) in ImageViews, decoded
 * near the size asked for and kept in memory until release().
 */
public class ImageLoader {
    Context context;
    HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

    public ImageLoader(Context context) {
        // Keeps the application context rather than the one passed in, so the loader doesn't hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public void load(String path, ImageView view, int size) {
        String key = path + "@" + size;
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = path.startsWith("/") ? ViewFactory.decodeSampledBitmap(new File(path), size) : decodeAsset(path, size);
            // Failed decodes aren't cached, so a later call tries again; the view still gets null,
            // which clears it.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        view.setImageBitmap(bitmap);
    }

    private Bitmap decodeAsset(String path, int size) {
        try (InputStream in = context.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // Asset images are decoded at full size first, then scaled to fit inside size x size.
            return bitmap == null ? null : ViewFactory.resizeBitmap(bitmap, size, size);
        } catch (IOException e) {
            return null;
        }
    }

    public void release() {
        cache.clear();
    }
}
