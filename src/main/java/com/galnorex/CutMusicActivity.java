/*
 * Shows a trimming screen for the audio file named by the "audio" extra. Its length is read once
 * and cut to whole seconds, and both seek bars use that length as their maximum: the start bar
 * begins at 0 and the end bar at the full length. Each bar's listener keeps the start no later
 * than the end and refreshes the two labels. Play builds a fresh MediaPlayer from the start
 * second, and onPause releases it. OK returns the file and both seconds to the caller as the
 * result.
 */
package com.galnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;

/**
 * Lets the user choose the part of the "audio" file to keep: start and end seconds on two bars,
 * with a play button to hear the part. OK returns "trim_link", "start_sec" and "end_sec".
 */
public class CutMusicActivity extends Activity {
    FrameLayout root;
    int screenWidth, screenHeight;
    String audio;
    int durationSec;
    SeekBar startBar, endBar;
    TextView startText, endText;
    /**
     * At most one player lives at a time; every new play and every pause go through stopPlayer
     * first.
     */
    MediaPlayer player;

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
        audio = getIntent().getStringExtra("audio");
        // Milliseconds are truncated to whole seconds, e.g. 95800 ms gives 95, so the bars can't
        // reach the last fraction of a second.
        durationSec = (int) (ViewFactory.getMediaDuration(audio) / 1000);

        TextView title = ViewFactory.createTextView(this, screenWidth / 20, screenHeight / 20, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        title.setText("Cut music: " + new File(audio).getName() + " (" + durationSec + " s)");
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(18);
        root.addView(title);

        // Each label sits one twentieth of the screen height above its bar: the start pair is at a
        // sixth of the height, the end pair at a third.
        startText = addLabel(screenHeight / 6);
        startBar = addBar(screenHeight / 6 + screenHeight / 20, 0);
        endText = addLabel(screenHeight / 3);
        // The end bar starts at the full length, so pressing OK without moving anything keeps the
        // whole file.
        endBar = addBar(screenHeight / 3 + screenHeight / 20, durationSec);
        showTimes();

        TextView play = addButton("Play", screenWidth / 20, "#419ea9");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPart();
            }
        });
        TextView ok = addButton("OK", screenWidth / 2 + screenWidth / 20, "#fa1581");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("trim_link", audio);
                result.putExtra("start_sec", startBar.getProgress());
                result.putExtra("end_sec", endBar.getProgress());
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    TextView addLabel(int y) {
        TextView label = ViewFactory.createTextView(this, screenWidth / 20, y, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        label.setTextColor(Color.parseColor("#585858"));
        label.setTextSize(16);
        root.addView(label);
        return label;
    }

    /**
     * A bar over the whole length in seconds; the start can't pass the end, nor the end the
     * start.
     */
    SeekBar addBar(int y, int progress) {
        SeekBar bar = new SeekBar(this);
        // The bar spans 90% of the screen width and is centred horizontally.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = y;
        bar.setLayoutParams(params);
        bar.setMax(durationSec);
        // The progress is set before the listener is attached, so these first values fire no
        // callback; this matters because endBar is still null while the start bar is being built.
        bar.setProgress(progress);
        root.addView(bar);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Setting the progress from inside the listener calls it again with the clamped
                // value, which then passes both checks and only refreshes the labels, e.g. with
                // the end at 40 s, dragging the start to 55 s snaps it back to 40 s.
                if (seekBar == startBar && value > endBar.getProgress()) {
                    seekBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && value < startBar.getProgress()) {
                    seekBar.setProgress(startBar.getProgress());
                }
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    TextView addButton(String text, int x, String color) {
        // Both buttons are 40% of the width and sit at half the screen height: Play at a twentieth
        // of the width, OK a twentieth past the middle.
        TextView button = ViewFactory.createTextView(this, x, screenHeight / 2, (int) (screenWidth * 0.4), screenHeight / 12);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(18);
        button.setBackgroundColor(Color.parseColor(color));
        root.addView(button);
        return button;
    }

    void showTimes() {
        startText.setText("Start: " + startBar.getProgress() + " s");
        endText.setText("End: " + endBar.getProgress() + " s");
    }

    void playPart() {
        // Releasing the old player first keeps repeated taps on Play from stacking several
        // players.
        stopPlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(audio);
            player.prepare();
            // The bar holds seconds and seekTo takes milliseconds, e.g. a start of 12 s seeks to
            // 12000 ms.
            player.seekTo(startBar.getProgress() * 1000);
            player.start();
        } catch (Exception e) {
            // On any failure the field is cleared, so the next Play or pause starts from no
            // player.
            player = null;
        }
    }

    void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops the sound when the screen leaves the foreground.
        stopPlayer();
    }
}
