/*
 * Static helpers that keep no state. The create methods differ only in view type and gravity, and
 * all of them go through place. place builds FrameLayout params and puts x into the left or right
 * margin according to the horizontal gravity. copyAssets, copyFile and unzip share write, which
 * creates parent folders and copies a stream in 8 KB chunks. The bitmap helpers decode, scale,
 * rotate and save. Most failures give null, 0 or "" or are ignored rather than thrown.
 */
package com.galnorex.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.slideshowtransition.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared helpers: views placed in a FrameLayout, files, bitmaps and media.
 *
 * Each create method gives its view FrameLayout.LayoutParams of the given size, with x and y as
 * margins from the edges its name says. Without a word the view sits at the top left; the
 * Center and Centered views take x and y as offsets from the centre of their parent.
 */
public class ViewFactory {
    /**
     * Default for the plain create methods, with margins counted from the top left corner.
     */
    private static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
    /**
     * Vertically centred, so y shifts the view from the middle and x is a left margin.
     */
    private static final int CENTER_LEFT = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    /**
     * Vertically centred and right-aligned, so place turns x into a right margin.
     */
    private static final int CENTER_RIGHT = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

    /**
     * Returns the same view, so callers can pass it straight to addView.
     */
    private static <T extends View> T place(T view, int x, int y, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = gravity;
        // Right-aligned views count x from the right edge.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            params.rightMargin = x;
        } else {
            params.leftMargin = x;
        }
        // topMargin is set for every gravity; with a centred vertical gravity, FrameLayout adds it
        // to the centred position and so shifts the view.
        params.topMargin = y;
        view.setLayoutParams(params);
        return view;
    }

    public static FrameLayout createFrameLayout(Context context, int x, int y, int width, int height) {
        return place(new FrameLayout(context), x, y, width, height, TOP_LEFT);
    }

    /**
     * Same as createFrameLayout, as are the other FrameLayout methods down to createLineLayout;
     * all place at the top left.
     */
    public static FrameLayout createPanel(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createOverlayLayer(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createTopFrame(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createBarLayout(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createHeaderLayout(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createLineFrame(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    public static FrameLayout createLineLayout(Context context, int x, int y, int width, int height) {
        return createFrameLayout(context, x, y, width, height);
    }

    /**
     * A cell with a thin grey border around its content.
     */
    public static FrameLayout createBorderedLayout(Context context, int x, int y, int width, int height) {
        FrameLayout layout = createFrameLayout(context, x, y, width, height);
        // A 2-pixel padding leaves a strip of the grey background showing around the child.
        layout.setPadding(2, 2, 2, 2);
        layout.setBackgroundColor(0xffd0d0d0);
        return layout;
    }

    public static FrameLayout createCenterFrame(Context context, int x, int y, int width, int height) {
        return place(new FrameLayout(context), x, y, width, height, Gravity.CENTER);
    }

    public static FrameLayout createCenteredFrameLayout(Context context, int x, int y, int width, int height) {
        return createCenterFrame(context, x, y, width, height);
    }

    public static FrameLayout createVideoContainer(Context context, int x, int y, int width, int height) {
        // Centred horizontally at the top, so y drops the view from the top edge and x shifts it
        // from the middle.
        return place(new FrameLayout(context), x, y, width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public static FrameLayout createIconRow(Context context, int x, int y, int width, int height) {
        // CENTER_RIGHT gravity, so x is measured in from the right edge.
        return place(new FrameLayout(context), x, y, width, height, CENTER_RIGHT);
    }

    public static ImageView createImageView(Context context, int x, int y, int width, int height) {
        return place(new ImageView(context), x, y, width, height, TOP_LEFT);
    }

    public static ImageView createTopImage(Context context, int x, int y, int width, int height) {
        return createImageView(context, x, y, width, height);
    }

    public static ImageView createMusicIcon(Context context, int x, int y, int width, int height) {
        return createImageView(context, x, y, width, height);
    }

    public static ImageView createDeleteIcon(Context context, int x, int y, int width, int height) {
        // Top-right gravity, so x becomes a right margin and y a top margin.
        return place(new ImageView(context), x, y, width, height, Gravity.TOP | Gravity.RIGHT);
    }

    public static ImageView createCenterImage(Context context, int x, int y, int width, int height) {
        return place(new ImageView(context), x, y, width, height, Gravity.CENTER);
    }

    public static ImageView createSubtitleImageView(Context context, int x, int y, int width, int height) {
        // An alias of createCenterImage, as is createButtonImageView.
        return createCenterImage(context, x, y, width, height);
    }

    public static ImageView createButtonImageView(Context context, int x, int y, int width, int height) {
        return createCenterImage(context, x, y, width, height);
    }

    public static ImageView createLeftImage(Context context, int x, int y, int width, int height) {
        return place(new ImageView(context), x, y, width, height, CENTER_LEFT);
    }

    public static ImageView createIconView(Context context, int x, int y, int width, int height) {
        // An alias of createLeftImage, placed vertically centred at the left.
        return createLeftImage(context, x, y, width, height);
    }

    public static ImageView createButtonView(Context context, int x, int y, int width, int height) {
        return place(new ImageView(context), x, y, width, height, CENTER_RIGHT);
    }

    public static ImageView createActionIconView(Context context, int x, int y, int width, int height) {
        // Same placement as createButtonView.
        return place(new ImageView(context), x, y, width, height, CENTER_RIGHT);
    }

    public static ImageButton createImageButton(Context context, int x, int y, int width, int height) {
        return place(new ImageButton(context), x, y, width, height, TOP_LEFT);
    }

    public static Button createButton(Context context, int x, int y, int width, int height) {
        return place(new Button(context), x, y, width, height, TOP_LEFT);
    }

    public static TextView createTextView(Context context, int x, int y, int width, int height) {
        return place(new TextView(context), x, y, width, height, TOP_LEFT);
    }

    public static TextView createLeftText(Context context, int x, int y, int width, int height) {
        return place(new TextView(context), x, y, width, height, CENTER_LEFT);
    }

    public static TextView createCenterText(Context context, int x, int y, int width, int height) {
        return place(new TextView(context), x, y, width, height, Gravity.CENTER);
    }

    public static VideoView createVideoView(Context context, int x, int y, int width, int height) {
        return place(new VideoView(context), x, y, width, height, Gravity.CENTER);
    }

    /**
     * Puts the library title bar at the top of root and the list under it, filling the rest.
     */
    public static void addLibraryList(FrameLayout root, AbsListView list, int width, int height) {
        // Keeps a 1440:219 proportion to the width; for example, a width of 1080 gives 236520 /
        // 1440 = 164 in integer division.
        int titleHeight = width * 219 / 1440;
        FrameLayout title = createTopFrame(root.getContext(), 0, 0, width, titleHeight);
        title.setBackgroundResource(R.drawable.title_library);
        root.addView(title);
        // The list starts below the title and takes the remaining height, so the two don't
        // overlap; a height of 1920 leaves 1756.
        root.addView(place(list, 0, titleHeight, width, height - titleHeight, TOP_LEFT));
    }

    public static boolean fileExists(String path) {
        // Null gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static void createDirectory(String path) {
        // The result of mkdirs isn't checked, so an existing folder or a failed create both pass
        // silently.
        new File(path).mkdirs();
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public static void deleteRecursive(File file) {
        // listFiles is null for a plain file, so only folders recurse. Children go first because a
        // non-empty folder can't be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        deleteFile(file);
    }

    public static boolean assetExists(Context context, String path) {
        try {
            // Opening and closing straight away tests that the asset exists without reading it.
            context.getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes what is left of the stream into target, leaving the stream open.
     */
    private static void write(InputStream in, File target) throws IOException {
        // Creates missing parent folders, so nested zip entries and asset subfolders land in their
        // own folders.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // Reads until -1; on a ZipInputStream that is the end of the current entry, not of the
            // whole zip.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * Copies the contents of an asset folder, subfolders included, into targetDir.
     */
    public static void copyAssets(Context context, AssetManager assets, String assetDir, String targetDir) throws IOException {
        // Each name is tested by listing it. A non-empty listing means a folder, copied into a
        // matching subfolder of targetDir; other names are opened as files.
        for (String name : assets.list(assetDir)) {
            String path = assetDir + "/" + name;
            if (assets.list(path).length > 0) {
                copyAssets(context, assets, path, targetDir + "/" + name);
            } else {
                try (InputStream in = assets.open(path)) {
                    write(in, new File(targetDir, name));
                }
            }
        }
    }

    public static void copyFile(String source, String targetDir, String targetName) {
        // IO failures are caught and ignored, so a missing source leaves no copy and raises no
        // error.
        try (InputStream in = new FileInputStream(source)) {
            write(in, new File(targetDir, targetName));
        } catch (IOException e) {
        }
    }

    /**
     * Extracts every entry of the zip file into targetDir, keeping the entries' own folders.
     */
    public static void unzip(String zipPath, String targetDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries whose folder entry comes later, or never, still land in place, because
                // write creates their parents.
                File target = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Passes the zip stream itself; write reads just this entry and leaves the
                    // stream open for the next getNextEntry.
                    write(zip, target);
                }
            }
        }
    }

    public static void writeTextFile(Context context, String path, String text) {
        // FileWriter replaces any existing content; failures are ignored.
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(text);
        } catch (IOException e) {
        }
    }

    /**
     * Returns the file's text with its lines joined by newlines, or "" when it can't be read.
     */
    public static String readTextFile(Context context, String path) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline goes only between lines, so a trailing line break is dropped; for
                // example, "a\nb\n" reads back as "a\nb".
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
        } catch (IOException e) {
        }
        return text.toString();
    }

    /**
     * A name prefix that differs on each call, so files written one after another don't clash.
     */
    public static String uniquePrefix() {
        return System.currentTimeMillis() + "_";
    }

    /**
     * The name prefix of an exported copy: "video_" and a unique part.
     */
    public static String getExportNamePrefix() {
        return "video_" + uniquePrefix();
    }

    public static String getPathFromUri(Context context, Uri uri) {
        // For content URIs, the media store's data column gives a file path. If the query finds no
        // row, or for other schemes, the URI's own path is returned.
        if ("content".equals(uri.getScheme())) {
            String[] column = {MediaStore.MediaColumns.DATA};
            // try-with-resources accepts a null cursor, which the next line checks.
            try (Cursor cursor = context.getContentResolver().query(uri, column, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Duration of a media file in milliseconds, 0 when it can't be read.
     */
    public static long getMediaDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // A missing duration comes back as null, which parseLong rejects, so that case also
            // ends in 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        }
    }

    public static Bitmap decodeBitmap(String path) {
        // A full-size decode, null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file at a power-of-two sample size that keeps its longer side at least size
     * pixels; null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmap(File file, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        // Bounds of -1 or 0 mean the file isn't a decodable image.
        if (longSide <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the halved result still reaches size. For example, a long
        // side of 4000 and a size of 640 give 2000, then 1000, then 500 < 640. The loop stops at
        // sample 4, which decodes to 1000.
        while (longSide / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its proportions.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes both sides fit; for example, 1000x500 into 640x640 scales by
        // 0.64 to 640x320.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is at least 1 pixel, since a bitmap can't be created with a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Turns a portrait bitmap a quarter turn so its long side lies across; a landscape one is
     * returned as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        // Square bitmaps count as landscape and come back unchanged.
        if (bitmap.getHeight() <= bitmap.getWidth()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // A quarter turn clockwise into a new bitmap; the input bitmap is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The bitmap an ImageView shows, or null when it shows nothing.
     */
    public static Bitmap getBitmap(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Drawables with no intrinsic size, such as plain colours, give null because nothing sets
        // the bitmap's size.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // Returns the view's own bitmap, so changes to it show in the view.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered into a new bitmap at their intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap into dir as a PNG, or as a JPEG when the name ends in .jpg.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        // Creates dir if it's missing; IO errors while writing are ignored.
        new File(dir).mkdirs();
        // Only a lowercase ".jpg" ending picks JPEG; names ending ".jpeg" or ".JPG" are written as
        // PNG.
        Bitmap.CompressFormat format = name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            // Quality 95 for JPEG; PNG is lossless and ignores the quality value.
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
        }
    }
}
