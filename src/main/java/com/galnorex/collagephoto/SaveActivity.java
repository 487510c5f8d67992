/*
 * Shows the collage whose path arrives in the "linksave" extra, on a pale background. A label with
 * the file name sits near the top and the picture is centred at screen width. If the path is null
 * or no file exists there, the activity shows a toast and finishes before building any views.
 */
package com.galnorex.collagephoto;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;

/**
 * Shows a saved collage, the picture at "linksave".
 */
public class SaveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.list_frame_layout);
        FrameLayout root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.parseColor("#e9f5f7"));
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        String link = getIntent().getStringExtra("linksave");
        // Also covers a missing extra, since fileExists returns false for null.
        if (!ViewFactory.fileExists(link)) {
            Toast.makeText(this, "Photo can't load", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps onCreate from adding views after finish().
            return;
        }
        // Centre gravity with a y of minus half the height plus a twentieth puts the label near
        // the top. On a 1920 screen the offset is -960 + 96 = -864 from the centre.
        TextView label = ViewFactory.createCenterText(this, 0, -display.getHeight() / 2 + display.getHeight() / 20, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        label.setText("Saved: " + new File(link).getName());
        label.setTextColor(Color.parseColor("#4d4d4d"));
        root.addView(label);
        ImageView picture = ViewFactory.createCenterImage(this, 0, 0, screenWidth, screenWidth);
        // Sampling only shrinks by powers of two and keeps the long side at least screenWidth, so
        // a 640 collage decodes at full size on any wider screen.
        picture.setImageBitmap(ViewFactory.decodeSampledBitmap(new File(link), screenWidth));
        root.addView(picture);
    }
}
