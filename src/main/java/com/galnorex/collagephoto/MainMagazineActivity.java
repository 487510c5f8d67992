/*
 * Shows a square preview, screen-width wide and a tenth of the screen height down. The picked
 * photo sits in an ImageView laid out to the frame's window, and the frame image is drawn above
 * it. The frame path from the intent is used twice: once for the on-screen window at screen size,
 * and again in save() at 640. save() composes a new 640 bitmap instead of capturing the preview,
 * so the output size never depends on the screen. Until a photo is picked, save() only shows a
 * toast.
 */
package com.galnorex.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.AppPaths;
import com.galnorex.FramePlacement;
import com.galnorex.IconLayouts;
import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;

/**
 * The frame "current_index_frame" over a photo the user picks, the photo filling the frame's
 * window. Save writes the picture as a JPG into the studio and shows it in SaveActivity.
 */
public class MainMagazineActivity extends Activity {
    /**
     * Request code that onActivityResult checks to recognise the gallery pick.
     */
    static final int PICK_PHOTO = 7;
    /**
     * Side of the saved square picture, and also the decode target for the picked photo.
     */
    static final int SIZE = 640;
    FrameLayout root;
    ImageView photoView;
    int screenWidth, screenHeight;
    String framePath;
    /**
     * Null until a pick decodes, and null again after a pick whose file can't be decoded; save()
     * checks it.
     */
    Bitmap photo;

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
        // Path of the frame image; both the preview and save() read it.
        framePath = getIntent().getStringExtra("current_index_frame");

        // The preview square starts a tenth of the screen down, and addButton places the buttons
        // below it from the same figure.
        int top = screenHeight / 10;
        FrameLayout preview = ViewFactory.createFrameLayout(this, 0, top, screenWidth, screenWidth);
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview);
        // Window placement for this frame name at screen size; its layout params position the
        // photo view.
        FramePlacement window = IconLayouts.getFramePlacement(this, new File(framePath).getName(), screenWidth, screenWidth);
        photoView = new ImageView(this);
        // CENTER_CROP fills the window and trims the overflow evenly on both sides, the same crop
        // save() works out by hand.
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setLayoutParams(window.layoutParams);
        preview.addView(photoView);
        // Added after the photo view, so the frame draws on top of it.
        ImageView frameView = ViewFactory.createImageView(this, 0, 0, screenWidth, screenWidth);
        frameView.setImageBitmap(ViewFactory.decodeSampledBitmap(new File(framePath), screenWidth));
        preview.addView(frameView);

        addButton("Photo", 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(Intent.createChooser(pick, "Pick a photo"), PICK_PHOTO);
            }
        });
        addButton("Save", screenWidth / 2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    TextView addButton(String text, int x) {
        // y is the top offset plus the preview height plus a 1/20-screen gap. For example, on
        // 1080x1920: 192 + 1080 + 96 = 1368, with a height of 1920/12 = 160. Half-width buttons at
        // x 0 and x width/2 sit side by side.
        TextView button = ViewFactory.createTextView(this, x, screenHeight / 10 + screenWidth + screenHeight / 20, screenWidth / 2, screenHeight / 12);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        // The left button (x == 0) gets the first colour and the right button the second.
        button.setBackgroundColor(Color.parseColor(x == 0 ? "#419ea9" : "#fa1581"));
        root.addView(button);
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results that carry no URI.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = ViewFactory.getPathFromUri(this, data.getData());
            // The photo is decoded near 640 on its long side. A null path leaves photo null, and
            // setImageBitmap(null) then clears the view.
            photo = path == null ? null : ViewFactory.decodeSampledBitmap(new File(path), SIZE);
            photoView.setImageBitmap(photo);
        }
    }

    /**
     * Draws the photo cropped to fill the frame's window, then the frame over it, on a 640
     * square.
     */
    void save() {
        if (photo == null) {
            Toast.makeText(this, "Pick a photo first", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLACK);
        FramePlacement window = IconLayouts.getFramePlacement(this, new File(framePath).getName(), SIZE, SIZE);
        // The cover scale is the larger of the two ratios, so the photo fills the window in both
        // directions. For example, a 400x300 window and a 1000x1000 photo give scale = max(0.4,
        // 0.3) = 0.4. The crop is then 1000x750, taken from y 125.
        float scale = Math.max((float) (window.right - window.left) / photo.getWidth(), (float) (window.bottom - window.top) / photo.getHeight());
        int cropW = (int) ((window.right - window.left) / scale);
        int cropH = (int) ((window.bottom - window.top) / scale);
        // Centres the crop, splitting the cut evenly on both sides.
        int cropX = (photo.getWidth() - cropW) / 2;
        int cropY = (photo.getHeight() - cropH) / 2;
        canvas.drawBitmap(photo, new Rect(cropX, cropY, cropX + cropW, cropY + cropH),
                new Rect(window.left, window.top, window.right, window.bottom), null);
        // Drawn over the photo, stretched to the whole 640 square; a frame that can't be decoded
        // leaves just the photo on black.
        Bitmap frame = ViewFactory.decodeBitmap(framePath);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, SIZE, SIZE), null);
        }
        // The time-based prefix keeps repeated saves apart, and the .jpg ending makes saveBitmap
        // write a JPEG.
        String name = "collage_" + ViewFactory.uniquePrefix() + ".jpg";
        ViewFactory.saveBitmap(picture, AppPaths.getPhotoCollageDir(), name);
        Intent intent = new Intent(this, SaveActivity.class);
        // SaveActivity reads this extra and closes with a toast if the file isn't there.
        intent.putExtra("linksave", AppPaths.getPhotoCollageFile(name));
        startActivity(intent);
    }
}
