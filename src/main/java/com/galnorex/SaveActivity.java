/*
 * Shows a saved video for preview and sharing, using the file path passed in the launching intent.
 * onCreate builds a full-screen scrolling column with a content area and a banner-ad area below
 * it, then fills the content area through setupShareBar and then setupVideoPlayer. All of them
 * place their views at fixed fractions of the static screen size. The share bar sits at the top, a
 * row of share and delete buttons sits below it, and the video preview starts at 20% of the screen
 * height. screenWidth, screenHeight and videoLink are set in onCreate before any of these methods
 * or the click handlers read them. Both the back button and system back restart the menu screen in
 * a cleared task.
 */
package com.galnorex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.slideshowtransition.R;
import com.galnorex.util.ViewFactory;

import java.io.File;

public class SaveActivity extends Activity {

    FrameLayout contentLayout;
    FrameLayout adLayout;
    LinearLayout contentColumn;
    ScrollView scrollView;
    FrameLayout videoContainer;
    VideoView videoView;
    MediaController mediaController;
    FrameLayout rootLayout;
    AdView adView;
    String videoLink;
    /**
     * Pixel size of the default display, written in onCreate and read by every size and margin
     * calculation in this class; being static, they keep the last value set by any instance.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Milliseconds to seek to once the player is prepared; 0 means start playing from the
     * beginning, and any other value means pause at that point.
     */
    private int playbackPosition = 0;

    /**
     * Taken from the static screenWidth when the instance is constructed, before onCreate runs;
     * setupVideoPlayer assigns both again before any view uses them.
     */
    int previewWidth = screenWidth;
    int previewHeight = screenWidth;
    AdView destroyAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because
        // requestWindowFeature throws once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.save_activity);

        rootLayout = (FrameLayout) findViewById(R.id.layout_root);

        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // Absolute path of the video file; the preview, both share buttons and the delete action
        // all read it.
        videoLink = getIntent().getStringExtra("KEY_LINK_VIDEO");

        // The ScrollView fills the screen and holds one vertical column: contentLayout first, then
        // adLayout, so the banner appears below the preview content.
        FrameLayout.LayoutParams scrollParam = new FrameLayout.LayoutParams(screenWidth,  screenHeight);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(scrollParam);
        rootLayout.addView(scrollView);

        contentColumn = new LinearLayout(this);
        FrameLayout.LayoutParams contentColumnParam = new FrameLayout.LayoutParams(screenWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentColumn.setLayoutParams(contentColumnParam);
        scrollView.addView(contentColumn);
        contentColumn.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(screenWidth , FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout = new FrameLayout(this);
        adLayout = new FrameLayout(this);
        contentLayout.setLayoutParams(contentParam);
        adLayout.setLayoutParams(contentParam);
        contentColumn.addView(contentLayout);
        contentColumn.addView(adLayout);

        // Both methods add views to contentLayout, so this order sets their stacking.
        // setupVideoPlayer may call finish() and return early, but onCreate still goes on to set
        // up the ad afterwards.
        setupShareBar();
        setupVideoPlayer();

        // A smart banner using the unit id from AppConfig, pinned to the top of adLayout.
        adView = new AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.adUnitIdBanner);
        FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParam.gravity = Gravity.TOP;
        adView.setLayoutParams(adParam);
        adLayout.addView(adView);
        // Create an ad request with a test device.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("9B82D6413B84B2143568DF5EDEB5F46E")
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // The listener only logs each ad event under the tag "Ads". A failed load changes nothing
        // on screen and is not retried.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
    }

    @Override
    protected void onDestroy() {

        // The ad view is destroyed before super.onDestroy. After that, playback is stopped and the
        // whole view tree is cleared by recycleView.
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
        videoView.stopPlayback();
        recycleView(rootLayout);
    }

    /**
     * Walks the tree depth first. It detaches background drawable callbacks, clears ImageView
     * drawables, recurses into every child, and only then removes the children of the group.
     * AdapterView subclasses are left alone entirely, because AdapterView.removeAllViews throws
     * UnsupportedOperationException.
     */
    protected void recycleView(View v) {
        if (v == null) {
            return;
        } else {
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
            }

            if (v instanceof ImageView) {
                ImageView view = (ImageView) v;
                view.setImageDrawable(null);
            }

            if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
                // No children are removed during this loop, so getChildCount and the indexes stay
                // valid; removal waits until every child has been visited.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    recycleView(((ViewGroup) v).getChildAt(i));
                }

                if (!(v instanceof AbsSpinner) && !(v instanceof AbsListView)) {
                    ((ViewGroup) v).removeAllViews();
                }
            }
        }
    }

    /**
     * Returns true when the package manager has an entry for the package. The exception thrown for
     * an absent package, like any other exception, maps to false.
     */
    private boolean isAppInstalled(String packageName){
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private void shareVideo(String videoPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
        shareIntent.setPackage("com.instagram.android");
        File videoFile = new File(videoPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this
                , getString(R.string.file_provider_authority)
                , videoFile));
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Vertical layout on a 1920 px tall screen: the title bar is 8% (153 px), the button row
     * starts at 153 px and is 12% tall (230 px), and setupVideoPlayer puts the video at 20% (384
     * px), just below the row.
     */
    public void setupShareBar() {

        // Tạo thanh "Preview & Share"
        FrameLayout shareBarPanel = ViewFactory.createFrameLayout(this , 0 , 0 , screenWidth ,(int) (0.08*screenHeight));
        shareBarPanel.setBackgroundColor(Color.parseColor("#e9f5f7"));
        contentLayout.addView(shareBarPanel);

        // Tạo button back
        ImageView backBtn = new ImageView(this);
        backBtn.setBackgroundResource(R.drawable.back_change);
        // Square back button, 5% of the screen height per side, with a left margin of 1/40 of the
        // width (27 px on a 1080 px wide screen).
        FrameLayout.LayoutParams backParam = new FrameLayout.LayoutParams((int)(0.05*screenHeight) ,(int) (0.05*screenHeight));
        backParam.gravity = Gravity.CENTER_VERTICAL;
        backParam.leftMargin = screenWidth / 40;
        backBtn.setLayoutParams(backParam);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent back = new Intent(SaveActivity.this, MenuActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the menu the only activity in a fresh
                // task, instead of returning through earlier screens.
                back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(back);
            }
        });
        shareBarPanel.addView(backBtn);

        // Tạo Label
        TextView label = new TextView(this);
        label.setText("Preview & Share");
        // setTextAppearance(int) exists only from API 23; older devices need the overload that
        // takes a Context.
        if(Build.VERSION.SDK_INT < 23){
            label.setTextAppearance(this , android.R.style.TextAppearance_Medium);
        }
        else{
            label.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        label.setTextColor(Color.parseColor("#4d4d4d"));
        FrameLayout.LayoutParams labelParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        labelParam.gravity = Gravity.CENTER;
        label.setLayoutParams(labelParam);
        shareBarPanel.addView(label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // Tạo thanh chứa các button app
        FrameLayout shareApp = ViewFactory.createFrameLayout(this , 0 ,(int) (0.08 * screenHeight) , screenWidth ,(int) (0.12 *screenHeight));
        shareApp.setBackgroundColor(Color.parseColor("#e9f5f7"));
        contentLayout.addView(shareApp);


        // Tạo button share instagram
        ImageView instagramBtn = new ImageView(this);
        // Glide loads each bundled asset icon asynchronously into its ImageView.
        com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_insta.png")).into(instagramBtn);
        // Every button in the row is a square 10% of the screen height per side. On a 1080 px wide
        // screen this button sits 324 px from the left edge, the generic share button 324 px from
        // the right edge, and the delete button 54 px from the right edge.
        FrameLayout.LayoutParams instagramParam = new FrameLayout.LayoutParams((int) (0.1*screenHeight) ,( int)(0.1*screenHeight));
        instagramParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        instagramParam.leftMargin = (int)(0.3*screenWidth);
        instagramBtn.setLayoutParams(instagramParam);
        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing goes ahead only when the target package is installed. Otherwise an alert
                // with a single OK button is shown and nothing is sent.
                if(isAppInstalled("com.instagram.android"))
                {
                    shareVideo(videoLink);
                }
                else{
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SaveActivity.this);
                    alertDialogBuilder.setTitle("Warning");
                    alertDialogBuilder.setMessage("Instagram App not found");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                }
            }
        });
        shareApp.addView(instagramBtn);

        // Tạo button Adnroid but
        ImageView androidBtn = new ImageView(this);
        com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_more_share.png")).into(androidBtn);
        FrameLayout.LayoutParams androidParam = new FrameLayout.LayoutParams((int) (0.1*screenHeight) ,(int) (0.1*screenHeight));
        androidParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        androidParam.rightMargin = (int)(0.3*screenWidth);
        androidBtn.setLayoutParams(androidParam);
        androidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                    File videoFile = new File(videoLink);
                    Uri videoUri = FileProvider.getUriForFile(SaveActivity.this
                            , getString(R.string.file_provider_authority)
                            , videoFile);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));
                } catch(Exception e) {

                }
            }
        });
        shareApp.addView(androidBtn);

        // Tạo button delete video
        ImageView deleteVideoBtn = new ImageView(this);
        com.bumptech.glide.Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_delete_video.png")).into(deleteVideoBtn);
        FrameLayout.LayoutParams deleteVideoParam = new FrameLayout.LayoutParams( (int)(0.1*screenHeight) ,(int) (0.1*screenHeight));
        deleteVideoParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        deleteVideoParam.rightMargin = (int)(0.05*screenWidth);
        deleteVideoBtn.setLayoutParams(deleteVideoParam);
        deleteVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        shareApp.addView(deleteVideoBtn);
    }

    /**
     * The dialog is 90% of the screen width and a third of that tall; a 1080 px screen gives 972 x
     * 324 px. Inside it, a strip 20% of that height (64 px) runs across the top, and two
     * half-width buttons 40% tall (129 px) sit at the bottom left and bottom right, each holding
     * an icon 23% of the height (74 px).
     */
    public void showDeleteDialog() {

        // Custom dialog box
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        dialog.getWindow().setLayout((int) (0.9*screenWidth) , (int) (screenWidth * 0.9 / 3.0));

        // Root layout
        int boxWidth = (int) (0.9*screenWidth);
        int boxHeight = (int) (screenWidth * 0.9 / 3.0);
        // This local variable shadows the activity's rootLayout field, so everything below is
        // added to the dialog's own layout.
        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(boxWidth, boxHeight);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // Text message
        FrameLayout textMsg = new FrameLayout(this);
        FrameLayout.LayoutParams textMsgParam = new FrameLayout.LayoutParams(boxWidth , (int)(0.2*boxHeight));
        textMsgParam.gravity = Gravity.TOP;
        textMsg.setLayoutParams(textMsgParam);
        textMsg.setBackgroundColor(Color.parseColor("#ece8ed"));
        rootLayout.addView(textMsg);

        TextView textMsgTxt = new TextView(this);
        FrameLayout.LayoutParams textMsgTxtParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textMsgTxtParam.gravity = Gravity.CENTER | Gravity.TOP;
        textMsgTxt.setLayoutParams(textMsgTxtParam);
        textMsgTxt.setText("Are you sure delete this video?");
        textMsgTxt.setTextColor(Color.parseColor("#484747"));
        textMsgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 15);
        // The message is added to the dialog root rather than to the strip, and TOP gravity places
        // it over the strip.
        rootLayout.addView(textMsgTxt);

        // Button cancel
        final FrameLayout cancelBtn = new FrameLayout(this);
        FrameLayout.LayoutParams cancelBtnParam = new FrameLayout.LayoutParams(boxWidth /2 , (int)(0.4*boxHeight));
        cancelBtnParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelBtn.setLayoutParams(cancelBtnParam);
        rootLayout.addView(cancelBtn);

        ImageView iconCancel = ViewFactory.createImageView(this , 0 , 0 ,(int) (0.23*boxHeight),(int) (0.23*boxHeight));
        iconCancel.setBackgroundResource(R.drawable.icon_cancel);
        cancelBtn.addView(iconCancel);

        // Returning true claims the whole gesture, so ACTION_UP arrives here and closes the dialog
        // even if the finger has moved off the button by then.
        cancelBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        cancelBtn.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;
                }
                return true;
            }
        });

        // Button ok
        final FrameLayout okBtn = new FrameLayout(this);
        FrameLayout.LayoutParams okBtnParam = new FrameLayout.LayoutParams(boxWidth /2, (int) (0.4*boxHeight));
        okBtnParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        okBtn.setLayoutParams(okBtnParam);
        rootLayout.addView(okBtn);

        ImageView iconOk = ViewFactory.createImageView(this , 0 , 0 , (int) (0.23*boxHeight) , (int) (0.23*boxHeight));
        iconOk.setBackgroundResource(R.drawable.icon_ok);
        okBtn.addView(iconOk);

        okBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        okBtn.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    // Dismisses the dialog, deletes the video file and finishes. Unlike the back
                    // button, finish() returns to whatever activity lies below in the back stack.
                    case MotionEvent.ACTION_UP:
                        okBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        File file = new File(videoLink);
                        ViewFactory.deleteFile(file);
                        finish();
                        break;
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * The preview starts as a screenWidth square and is then resized to the first frame's aspect
     * ratio. Any failure while reading the frame, including a null bitmap, leaves the square
     * container and size in place.
     */
    public void setupVideoPlayer(){

        previewWidth = screenWidth;
        previewHeight = screenWidth;

        // The container's top edge is placed at 20% of the screen height, directly below the
        // button row.
        videoContainer = ViewFactory.createVideoContainer(this , 0 , (int) (0.2*screenHeight), screenWidth , screenWidth);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoLink);
            Bitmap bmp = retriever.getFrameAtTime();
            retriever.release();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            // Fits the longer side of the frame to screenWidth using integer math. A 1920x1080
            // landscape frame on a 1080 px wide screen gives previewHeight = 1080*1080/1920 = 607.
            // A 1080x1920 portrait frame gives previewWidth = 607 by the same formula.
            if (width >= height) {
                previewHeight = height * screenWidth / width;
                // The container built above is replaced here without ever being added, so only the
                // aspect-fitted container joins the layout.
                videoContainer = ViewFactory.createVideoContainer(this , 0 , (int) (0.2*screenHeight), screenWidth , previewHeight);
            } else {
                previewWidth = width * screenWidth / height;
                videoContainer = ViewFactory.createVideoContainer(this, 0, (int) (0.2 * screenHeight), previewWidth, screenWidth);
            }
        }
        catch(Exception e)
        {

        }
        contentLayout.addView(videoContainer);

        // The VideoView takes previewWidth, which stays equal to screenWidth for landscape or
        // square frames, and wraps its height to the video.
        videoView = ViewFactory.createVideoView(this , 0 ,0 , previewWidth , FrameLayout.LayoutParams.WRAP_CONTENT);
        videoContainer.addView(videoView);

        // The controller is created once per instance, anchored to the VideoView and wired to it
        // as its media player.
        if (mediaController == null) {
            mediaController = new MediaController(this) {
            };
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);
            videoView.setMediaController(mediaController);
        }

        // The file is checked only after the views are built. On a missing file the toast is shown
        // and the activity finishes, and onCreate still continues with the ad setup after this
        // return.
        if(!ViewFactory.fileExists(videoLink)) {
            Toast.makeText(this , "Video can't load" , Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        videoView.setVideoPath(videoLink);
        // When the player is prepared, looping is enabled and the controls are shown. Then
        // playback seeks to playbackPosition and starts only when that position is 0; otherwise
        // both the view and the player are paused.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaController.show();
                mediaController.setEnabled(true);
                videoView.seekTo(playbackPosition);

                if (playbackPosition == 0) {
                    videoView.start();
                } else {
                    videoView.pause();
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * super is not called, so back does not simply close this screen. Instead it starts the menu
     * in a cleared task, the same as the back button in the title bar.
     */
    @Override
    public void onBackPressed() {
        Intent back = new Intent(SaveActivity.this, MenuActivity.class);
        back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(back);
    }
}
