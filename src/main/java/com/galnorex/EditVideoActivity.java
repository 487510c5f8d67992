/*
 * Edits one video before export: it plays the video in a square preview under optional layers (a
 * sticker image and a looping frame animation) with looping background music, and turns those
 * choices into ffmpeg commands. onCreate seeds the static projectData from the intent plus a theme
 * handed over by ThemeAniActivity or the theme1 animator folder, then builds the bars and bottom
 * panels whose handlers rewrite projectData.frame, aniTheme and musicPath. startSaving picks an
 * export path from those three fields, and runCommandStep runs the resulting commands one after
 * another before opening SaveActivity. A frame animation plays through FrameLoadTask filling
 * framePaths and a Timer whose FrameTickTask posts to FrameHandler every DELAY ms, while isSaving
 * keeps onPause and onResume away from playback during an export. Picking a transition re-encodes
 * the selected photos with VideoGenerateTask and makes the result the new project video.
 */
package com.galnorex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.slideshowtransition.R;
import com.galnorex.adapter.DownloadTask;
import com.galnorex.adapter.FrameItem;
import com.galnorex.ladyload.JsonParser;
import com.galnorex.slideshow.SlideTransition;
import com.galnorex.slideshow.SlideshowApp;
import com.galnorex.slideshow.VideoEncoder;
import com.galnorex.util.ViewFactory;

import ffmpeg.command.handler.CommandResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen is stacked from the top using fractions of the screen size: a top bar 0.09·H tall,
 * the W×W preview, a menu bar 0.09·H tall, then the bottom panels filling the rest. On a 1080×1920
 * screen that gives a 172 px top bar, the preview from y=172 to 1252, the menu bar from y=1252,
 * and the animator, music and transition panels from y=1425 with a height of 494.
 */
public class EditVideoActivity extends AppCompatActivity {
    /**
     * ImageView inside frameContainer that FrameHandler paints each animation frame into.
     * FrameLoadTask.onPostExecute replaces it with a fresh one each time an animation starts, and
     * FrameHandler skips drawing while it is null.
     */
    ImageView previewImage;    //khung xem truoc anh
    /**
     * TimerTask currently scheduled on frameTimer. The stop paths cancel the timer, clear
     * frameHandler's queue and then cancel and drop this task, so the ticker stops posting frames
     * once the animation is turned off.
     */
    FrameTickTask frameTask;
    public FrameLayout rootLayout;
    VideoView videoView;    //khung xem truoc video
    FrameLayout menuBar;
    ImageView themeIcon, aniThemeIcon;
    ImageView durationIcon;
    ImageView musicIcon;
    /**
     * Bottom panels share the area under the menu bar. The menu-bar handlers hide the other panels
     * before toggling their own, so at most one of themeListPanel, aniThemePanel, musicPanel and
     * transitionPanel is visible at a time.
     */
    FrameLayout themeListPanel, aniThemePanel, musicPanel, durationPanel, transitionPanel;
    LinearLayout themeList, aniThemeList, transitionList;
    /**
     * Background music for the preview, set to loop. Handlers that change the music release the
     * current instance before building a new one from projectData.musicPath, and most of them then
     * set the field to null so later checks skip it.
     */
    MediaPlayer musicPlayer;
    FrameLayout topBar;
    ImageView backButton;
    SeekBar seekBar;
    ImageView playButton;
    /**
     * Scratch values filled by the prepared and seek-bar listeners when they split a millisecond
     * time into whole hours, minutes and seconds.
     */
    int remainingMs, hours, minutes, seconds;
    /**
     * Progress dialog shared by FrameLoadTask, FrameCopyTask, startSaving and stopSaving. It is
     * null when none is tracked: the tasks create one only if the field is null and reset it to
     * null after dismissing, so a later task builds a new dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Static float read from the KEY_DURATION extra (1 when absent) and handed to
     * ListMusicActivity as DURATION_FRAME. The long locals of the same name in the export code are
     * media lengths in milliseconds and hide this field there.
     */
    public static float musicDuration = 1;
    /**
     * Static edit state read by the export code: previewPath and videoPath name the video, frame
     * the chosen sticker, aniTheme the chosen frame-animation folder and musicPath the music. A
     * null frame, aniTheme or musicPath means that layer is off.
     */
    public static ThemeItem projectData;

    /**
     * Static screen size in pixels, set in onCreate. Sizes and offsets on this screen are
     * fractions of these two values, and other code reads them through the class name.
     */
    public static int screenWidth, screenHeight;
    /**
     * Interstitial ad requested in onCreate. At the end of an ffmpeg export it is shown only if it
     * has finished loading, and closing it opens SaveActivity.
     */
    private InterstitialAd interstitialAd;
    /**
     * Ticker that drives the frame animation. It is non-null only between
     * FrameLoadTask.onPostExecute scheduling it and a stop path cancelling it; a cancelled Timer
     * can't be scheduled again, so each start creates a new one.
     */
    private Timer frameTimer;
    FrameLayout overlayLayer, frameContainer, previewContainer;
    /**
     * Index into framePaths of the next frame to draw. FrameTickTask increments it on the timer
     * thread and FrameHandler resets it to 0 on the main thread once it passes the end, which
     * makes the animation loop.
     */
    private int frameIndex;
    private FrameHandler frameHandler;
    /**
     * Gate for FrameHandler: while false, ticks draw nothing and only reset frameIndex to 0. It is
     * turned off while another screen or a download is open and turned back on when FrameLoadTask
     * finishes or the download dialog closes.
     */
    boolean displayEnabled = true;
    /**
     * One FrameItem per server theme that is not yet on disk; AnimatorListTask clears it on
     * construction and refills it in populateList.
     */
    ArrayList<FrameItem> frameItems = new ArrayList<FrameItem>();
    /**
     * Paths of the animation frames in play order. FrameLoadTask fills it from a background thread
     * while FrameHandler reads it on the main thread, which is why the list is wrapped as
     * synchronized.
     */
    List<String> framePaths = Collections.synchronizedList(new ArrayList<String>());
    boolean dialogShown = false;
    TextView musicNameText;
    ImageView deleteMusicIcon;
    /**
     * Path of the last finished export, stored when the final ffmpeg step completes.
     */
    String savedVideoPath;
    int currentIndex = 0;
    /**
     * True from startSaving until stopSaving. While set, onPause and onResume return at once, so
     * they neither stop the music nor restart playback and the frame loader in the middle of an
     * export.
     */
    boolean isSaving = false;

    /**
     * Request codes for startActivityForResult; onActivityResult matches them to refresh the music
     * (1), the sticker list (3) or the animator list (5).
     */
    final int musicRequestCode = 1;
    final int themeRequestCode = 3;
    final int aniThemeRequestCode = 5;
    final String indexNameKey = "index_name";
    final int frameRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag and the no-title feature are both set before setContentView;
        // Android requires window features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_edit_video);
        //Lấy kích cỡ màn hình
        Display display = getWindowManager().getDefaultDisplay();

        // Created here on the main thread, so frames posted to it from the Timer thread are drawn
        // on the main thread, where views may be changed.
        frameHandler = new FrameHandler();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        //Root scene
        rootLayout = (FrameLayout) findViewById(R.id.layout_root);
        // Read before the panels are built, because buildMusicPanel hands it to the music picker.
        musicDuration = getIntent().getFloatExtra("KEY_DURATION", 1);
        //Đối tượng ProjectData để truyền dữ liệu từ activity này sang activity khác
        projectData = new ThemeItem();
        // projectData is static and replaced on every onCreate. previewPath, videoPath and videoLink all
        // start as the incoming video path.
        projectData.clear();
        projectData.previewPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
        projectData.videoPath = getIntent().getStringExtra("KEY_LINK_VIDEO");
        projectData.videoLink = getIntent().getStringExtra("KEY_LINK_VIDEO");

        // A theme picked in ThemeAniActivity comes back through its static fields. Both are read
        // and then cleared, so the choice is used by one onCreate only and a later one falls back
        // to the theme1 folder.
        if (ThemeAniActivity.selectedMusic != null && ThemeAniActivity.selectedTheme != null) {
            projectData.musicPath = ThemeAniActivity.selectedMusic;
            projectData.aniTheme = ThemeAniActivity.selectedTheme;
            ThemeAniActivity.selectedTheme = null;
            ThemeAniActivity.selectedMusic = null;
        } else {
            // Fallback: the theme1 animator folder is used only if it exists and has at least one
            // entry; otherwise aniTheme and musicPath are left untouched by this block.
            File themeDir = new File(AppPaths.getAniThemeFile("theme1"));
            File[] frames = themeDir.listFiles();
            // aniTheme gets the folder path and its entry count, not a count of frames alone.
            if (frames != null && frames.length != 0) {
                if (ViewFactory.fileExists(AppPaths.getAniThemeFile("theme1") + "/music.mp3")) {
                    try {
                        projectData.musicPath = AppPaths.getAniThemeFile("theme1") + "/music.mp3";
                    } catch (Exception ex) {
                    }
                } else {
                    projectData.musicPath = null;
                }
                //aniTheme: Chứa tên thư mục animator mở lên lần đầu
                projectData.aniTheme = new NamedValue(AppPaths.getAniThemeFile("theme1"), frames.length);
            }
        }
        //Xây dựng thanh menu chọn theme
        buildMenuBar();
        //Xây dựng trình xem khung video
        buildVideoPreview();
        //Xây dựng seekbar điều khiển video
        buildSeekBar();
        //Xây dựng thanh công cụ
        buildTopBar();
        //Xây dựng panel theme bên dưới
        buildThemeListPanel();
        //Xây dựng panel animator theme bên dưới
        buildAniThemePanel();
        //Xây dựng panel âm nhạc
        buildMusicPanel();
        //Xây dựng panel transition
        buildTransitionPanel();
        rootLayout.setBackgroundColor(Color.parseColor("#fafafa"));
        // The ad is requested now so it has the whole editing session to load; runCommandStep
        // shows it only if isLoaded() is true at the end of an export.
        interstitialAd = new InterstitialAd(this);
        //Intertial ads
        interstitialAd.setAdUnitId(AppConfig.adUnitIdInterstitial);
        AdRequest adIRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adIRequest);
    }

    /**
     * Dựng panel chọn âm nhạc
     */
    public void buildMusicPanel() {
        // The panel's y is W + panelHeight = W + 0.18·H and its height is H − W − 0.18·H, so it
        // reaches the bottom of the screen. On 1080×1920 that is y=1425 and a height of 494.
        int panelHeight = (int) (0.18 * screenHeight);

        musicPanel = ViewFactory.createPanel(this, 0, screenWidth + panelHeight,
                screenWidth, (int) (screenHeight - screenWidth - 0.18 * screenHeight));
        musicPanel.setBackgroundColor(Color.parseColor("#fafafa"));
        rootLayout.addView(musicPanel);
        musicPanel.setVisibility(View.INVISIBLE);

        int iconWidth = (int) (0.06 * screenHeight);
        int iconHeight = (int) (0.06 * screenHeight);

        //Tạo icon
        ImageView musicIcon = ViewFactory.createMusicIcon(this, (int) (0.03 * screenWidth), 0, iconWidth, iconHeight);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png"))
                .into(musicIcon);
        musicPanel.addView(musicIcon);

        musicNameText = ViewFactory.createTextView(this, (int) (0.16 * screenWidth), 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        musicNameText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        musicNameText.setTextColor(Color.parseColor("#585858"));
        musicPanel.addView(musicNameText);

        deleteMusicIcon = ViewFactory.createDeleteIcon(this, (int) (0.03 * screenWidth), 0, iconWidth, iconHeight);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_delete_music.png"))
                .into(deleteMusicIcon);
        musicPanel.addView(deleteMusicIcon);

        // Removing music releases the player and clears musicPath, so neither onResume nor the
        // play button rebuilds it afterwards.
        deleteMusicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    musicNameText.setText("Tap to add music");
                    deleteMusicIcon.setVisibility(View.GONE);
                    // Clearing musicPath makes export skip the audio merge.
                    projectData.musicPath = null;
                } catch (Exception ex) {
                }
            }
        });

        // Names longer than 21 characters are cut to their last 20, keeping the extension visible:
        // a 25-character name keeps characters 5 to 24. A name of exactly 21 characters is shown
        // whole. The same rule is repeated wherever a music name is shown.
        if (projectData.musicPath != null) {
            String musicName = new File(projectData.musicPath).getName();

            if (musicName.length() > 21) {
                musicName = musicName.substring(musicName.length() - 20);
            }

            musicNameText.setText(musicName);
            deleteMusicIcon.setVisibility(View.VISIBLE);
        } else {
            musicNameText.setText("Tap to add music");
            deleteMusicIcon.setVisibility(View.GONE);
        }

        // Shrinks the label on press and restores it on release before opening the music picker.
        // Returning true claims the gesture, which is what lets ACTION_UP reach this listener.
        musicNameText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    musicNameText.setScaleX(0.8f);
                    musicNameText.setScaleY(0.8f);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    musicNameText.setScaleX(1);
                    musicNameText.setScaleY(1);
                    Intent iTouch = new Intent(EditVideoActivity.this, ListMusicActivity.class);
                    iTouch.putExtra("DURATION_FRAME", musicDuration);
                    startActivityForResult(iTouch, musicRequestCode);
                }

                return true;
            }
        });
    }

    /**
     * Giải phóng tài nguyên
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only while a frame animation runs; queued frame messages are dropped
        // too, so FrameHandler doesn't draw into views released below.
        if (frameTimer != null) {
            frameTimer.cancel();
            frameHandler.removeCallbacksAndMessages(null);
            frameTimer = null;
        }
        // progressUpdater reposts itself every millisecond, so it would keep running after the
        // activity is gone unless removed here.
        progressHandler.removeCallbacks(progressUpdater);
        // While saving, onPause only paused the music, so it is released here.
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // The overlay background is dropped and the whole view tree is walked by releaseView to
        // detach drawables, then the preview's playback is stopped and the shared loader released.
        overlayLayer.setBackground(null);
        releaseView(rootLayout);
        videoView.stopPlayback();
        LoaderHolder.getLoader(this).release();
    }

    /**
     * Xây dựng thanh theme
     */
    public void buildThemeListPanel() {
        //vi tri va chieu cao theme panel
        int defaultY = (int) (screenWidth + 0.09f * screenHeight + 0.09 * screenHeight);
        int panelHeight = (int) (screenHeight - 0.09 * screenHeight - screenWidth - 0.12 * screenHeight);

        //Tạo thanh theme bên dưới có chiều cao là panelHeight
        themeListPanel = ViewFactory.createPanel(this, 0, defaultY, screenWidth, panelHeight);
        rootLayout.addView(themeListPanel);

        HorizontalScrollView scroller = new HorizontalScrollView(this);
        scroller.setHorizontalScrollBarEnabled(false);

        themeList = new LinearLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (screenHeight - 0.18 * screenHeight - screenWidth));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        themeList.setLayoutParams(layoutParams);

        scroller.addView(themeList);
        themeListPanel.addView(scroller);


        themeListPanel.setVisibility(View.INVISIBLE);

        //Thêm none theme
        addNoneButton(themeList, R.drawable.icon_none, 0);

        addStickerThemes(themeList);

        addThemeStoreButton(themeList);


        // A separate panel at y = W + 0.21·H with height 0.13·H, which is 1483 and 249 on a
        // 1080×1920 screen.
        int durationHeight = (int) (0.08 * screenHeight + screenWidth + 0.13 * screenHeight);
        int durationPanelHeight = (int) (screenHeight * 0.13);

        durationPanel = ViewFactory.createPanel(this, 0, durationHeight, screenWidth, durationPanelHeight);
        durationPanel.setBackgroundColor(Color.parseColor("#a0b1b6"));
        rootLayout.addView(durationPanel);
        durationPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Dựng panel chứa animator theme
     */
    public void buildAniThemePanel() {
        //vi tri va chieu cao theme panel
        int defaultY = (int) (0.18 * screenHeight + screenWidth);
        int panelHeight = (int) (screenHeight - 0.18 * screenHeight - screenWidth);

        //Tạo thanh animator theme bên dưới có chiều cao là panelHeight
        aniThemePanel = ViewFactory.createPanel(this, 0, defaultY, screenWidth, panelHeight);
        rootLayout.addView(aniThemePanel);

        //Tạo thanh cuộn ngang
        HorizontalScrollView scroller = new HorizontalScrollView(this);
        scroller.setHorizontalScrollBarEnabled(false);

        aniThemeList = new LinearLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (screenHeight - 0.18 * screenHeight - screenWidth));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        aniThemeList.setLayoutParams(layoutParams);

        scroller.addView(aniThemeList);
        aniThemePanel.addView(scroller);

        //Thêm nút nhiều animator
        addMoreButton(aniThemeList);
        //Thêm normal theme
        addNoneOption(aniThemeList, R.drawable.icon_none, 0);
        //Thêm animator thu muc local
        addLocalThemes(aniThemeList);

        //Thêm animator từ server
        AnimatorListTask task = new AnimatorListTask(this);
        task.execute();
    }

    /**
     * Thêm nút mở danh sách animator theme
     *
     * @param list linear layout
     */
    public void addMoreButton(LinearLayout list) {
        // Cells are 0.16·H square (307 px on a 1920 px tall screen), and the icon fills the whole
        // cell.
        int width = (int) (0.16 * screenHeight);
        int height = (int) (0.16 * screenHeight);
        FrameLayout layout = ViewFactory.createFrameLayout(this, 0, 0, width, height);

        width = (int) (0.16 * screenHeight);
        height = (int) (0.16 * screenHeight);

        //Load icon
        final ImageView icon = ViewFactory.createImageView(this, 0, 0, width, height);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_more.png"))
                .into(icon);
        layout.addView(icon);
        list.addView(layout);

        //Thêm sự kiện click vào icon
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops frame drawing and releases the music before leaving for ThemeAniActivity.
                // On return, onResume restarts the frame loader from aniTheme and the music from
                // musicPath, and onActivityResult rebuilds this strip when the result is OK.
                displayEnabled = false;
                try {
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                } catch (Exception ex) {
                }
                Intent iTouch = new Intent(EditVideoActivity.this, ThemeAniActivity.class);
                startActivityForResult(iTouch, aniThemeRequestCode);
            }
        });
    }

    /**
     * Thêm normal theme
     *
     * @param list
     * @param icon
     * @param frameNumber
     */
    public void addNoneOption(LinearLayout list, int icon, int frameNumber) {
        //Hiển thị icon lớn lên, thêm nó vào khung chứa layer
        int width = (int) (0.16 * screenHeight);
        int height = (int) (0.16 * screenHeight);
        FrameLayout layout = ViewFactory.createFrameLayout(this, 0, 0, width, height);

        width = (int) (0.16 * screenHeight);
        height = (int) (0.16 * screenHeight);

        ImageView iconView = ViewFactory.createImageView(this, 0, 0, width, height);

        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_none2.png"))
                .into(iconView);

        layout.addView(iconView);
        list.addView(layout);

        //Thêm sự kiện click vào none theme
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning animation off stops the ticker, empties both overlay layers and clears
                // the sticker, the animation and the music, so a later export simply copies the
                // source video.
                try {
                    if (frameTimer != null) {
                        frameTimer.cancel();
                        frameHandler.removeCallbacksAndMessages(null);
                        frameTimer = null;
                        frameTask.cancel();
                        frameTask = null;
                    }
                } catch (Exception e) {
                }
                frameContainer.removeAllViews();
                overlayLayer.removeAllViews();
                projectData.frame = null;
                projectData.aniTheme = null;
                projectData.musicPath = null;
                try {
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    musicNameText.setText("Tap to add music");
                    deleteMusicIcon.setVisibility(View.GONE);
                } catch (Exception ex) {
                }
                projectData.aniTheme = null;
            }
        });
    }

    /**
     * Thêm nút bỏ theme khung
     *
     * @param list
     * @param icon
     * @param frameNumber
     */
    public void addNoneButton(LinearLayout list, int icon, int frameNumber) {
        int width = (int) (0.15 * screenHeight);
        int height = (int) (0.15 * screenHeight);
        FrameLayout layout = ViewFactory.createBorderedLayout(this, 0, 0, width, height);

        width = (int) (0.14 * screenHeight);
        height = (int) (0.14 * screenHeight);
        Button noneButton = ViewFactory.createButton(this, 0, 0, width, height);
        noneButton.setBackgroundResource(icon);
        layout.addView(noneButton);
        list.addView(layout);

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the sticker and the frame animation but, unlike the animation strip's
                // none option, keeps the chosen music.
                overlayLayer.removeAllViews();
                projectData.frame = null;
                frameContainer.removeAllViews();
                projectData.aniTheme = null;
                try {
                    if (frameTimer != null) {
                        frameTimer.cancel();
                        frameHandler.removeCallbacksAndMessages(null);
                        frameTimer = null;
                        frameTask.cancel();
                        frameTask = null;
                    }
                } catch (Exception e) {
                }
                // Restores the video's placement by asking IconLayouts for frame number 0 at full
                // preview size, the same call a sticker makes with its own number.
                int px = EditVideoActivity.screenWidth;
                FramePlacement framePlacement = IconLayouts.getFrameIconParams(EditVideoActivity.this, 0, px, px);
                videoView.setLayoutParams(framePlacement.layoutParams);
            }
        });
    }

    /**
     * Xoá view
     *
     * @param view
     */
    protected void releaseView(View view) {
        // Walks the tree depth first: drawable callbacks are detached and image drawables cleared
        // so the views stop holding bitmaps, then children are released before their parent
        // removes them. AdapterView subclasses are not descended into, as AdapterView does not
        // support removeAllViews.
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }

            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    releaseView(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }

    /**
     * Xây dựng trình xem khung video
     */
    public void buildVideoPreview() {
        // The preview is a W×W square right under the 0.09·H top bar. Its three children stack in
        // add order: the video at the bottom, overlayLayer for the sticker above it, and
        // frameContainer for animation frames on top.
        int panelHeight = (int) (screenHeight * 0.09);

        previewContainer = ViewFactory.createPanel(this, 0, panelHeight, screenWidth, screenWidth);
        previewContainer.setBackgroundColor(Color.BLACK);
        rootLayout.addView(previewContainer);

        videoView = ViewFactory.createVideoView(this, 0, 0, screenWidth, screenWidth);
        previewContainer.addView(videoView);

        overlayLayer = ViewFactory.createOverlayLayer(this, 0, 0, screenWidth, screenWidth);
        previewContainer.addView(overlayLayer);

        //Tạo frameContainer layout  chứa frame theme slideshow được áp dụng
        frameContainer = ViewFactory.createOverlayLayer(this, 0, 0, screenWidth, screenWidth);
        previewContainer.addView(frameContainer);

        // A missing preview file shows a toast and closes the screen.
        if (!ViewFactory.fileExists(projectData.previewPath)) {
            Toast.makeText(this, "Video can't create", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        videoView.setVideoPath(projectData.previewPath);
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing; confirming it clears the edit state and
        // the temp folders before returning to the gallery.
        showExitDialog();
    }

    public void showExitDialog() {
        // The dialog is 0.9·W wide and a third as tall; on a 1080 px wide screen that is 972×324,
        // with a 64 px title strip, two 486 px wide button areas 129 px tall and 74 px icons.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        Window window = dialog.getWindow();
        window.setLayout((int) (0.9 * screenWidth), (int) (0.9 * screenWidth / 3));

        int dialogWidth = (int) (0.9 * screenWidth);
        int dialogHeight = (int) (0.9 * screenWidth / 3);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        LayoutParams rootParams = new LayoutParams(dialogWidth, dialogHeight);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout title = new FrameLayout(this);
        LayoutParams titleParams = new LayoutParams(dialogWidth, (int) (0.2 * dialogHeight));
        titleParams.gravity = Gravity.TOP;
        title.setLayoutParams(titleParams);
        title.setBackgroundColor(Color.parseColor("#ece8ed"));
        rootLayout.addView(title);

        TextView titleQuestion = new TextView(this);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.TOP | Gravity.LEFT;
        textParams.leftMargin = (int)(0.05 * dialogWidth);
        titleQuestion.setLayoutParams(textParams);
        titleQuestion.setText("Exit without save?");
        titleQuestion.setTextColor(Color.parseColor("#484747"));
        titleQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        rootLayout.addView(titleQuestion);

        final FrameLayout cancelLayout = new FrameLayout(this);
        int buttonPanelWidth = dialogWidth / 2;
        int buttonPanelHeight = (int) (0.4 * dialogHeight);
        LayoutParams buttonPanelParams = new LayoutParams(buttonPanelWidth, buttonPanelHeight);
        buttonPanelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelLayout.setLayoutParams(buttonPanelParams);
        rootLayout.addView(cancelLayout);

        int buttonWidth = (int) (0.23 * dialogHeight);
        int buttonHeight = (int) (0.23 * dialogHeight);

        ImageView cancel = ViewFactory.createImageView(this, 0, 0, buttonWidth, buttonHeight);
        cancel.setBackgroundResource(R.drawable.icon_cancel);
        cancelLayout.addView(cancel);

        // Tints the area on press and dismisses on release; returning true keeps the gesture so
        // the release event arrives.
        cancelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;
                }
                return true;
            }
        });

        final FrameLayout okLayout = new FrameLayout(this);
        LayoutParams okLayoutParams = new LayoutParams(buttonPanelWidth, buttonPanelHeight);
        okLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        okLayout.setLayoutParams(okLayoutParams);
        rootLayout.addView(okLayout);
        ImageView ok = ViewFactory.createImageView(this, 0, 0, buttonWidth, buttonHeight);
        ok.setBackgroundResource(R.drawable.icon_ok);
        okLayout.addView(ok);
        okLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        okLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    case MotionEvent.ACTION_UP:
                        okLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();

                        // Confirming wipes projectData and the working and temp output folders,
                        // then starts GalleryActivity with NEW_TASK and CLEAR_TASK, which removes
                        // this activity and the rest of its task from the back stack.
                        projectData.clear();
                        ViewFactory.deleteRecursive(new File(AppPaths.getWorkingDir()));
                        ViewFactory.deleteRecursive(new File(AppPaths.getOutputTempDir()));

                        Intent iTouch = new Intent(EditVideoActivity.this, GalleryActivity.class);
                        //Xoá activity hiện tại
                        iTouch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        EditVideoActivity.this.startActivity(iTouch);
                        break;
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Xây dựng transition panel
     */
    public void buildTransitionPanel() {
        //vi tri va chieu cao transition panel
        int defaultY = (int) (0.18 * screenHeight + screenWidth);
        int panelHeight = (int) (screenHeight - 0.18 * screenHeight - screenWidth);

        transitionPanel = ViewFactory.createPanel(this, 0, defaultY, screenWidth, panelHeight);
        rootLayout.addView(transitionPanel);
        transitionPanel.setVisibility(View.INVISIBLE);
        HorizontalScrollView scroller = new HorizontalScrollView(this);
        scroller.setHorizontalScrollBarEnabled(false);

        transitionList = new LinearLayout(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (screenHeight - 0.18 * screenHeight - screenWidth));
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        transitionList.setLayoutParams(layoutParams);

        scroller.addView(transitionList);
        transitionPanel.addView(scroller);

        //Transition none
        addTransitionOption(transitionList, "file:///android_asset/transiton/none.png", 0);

        //Transition slideZoom
        addTransitionOption(transitionList, "file:///android_asset/transiton/slide_zoom.png", 5);
        //Transition alpha zoomin
        addTransitionOption(transitionList, "file:///android_asset/transiton/alpha_zoom.png", 6);
        //Transition alpha
        addTransitionOption(transitionList, "file:///android_asset/transiton/fade_style_1.png", 4);
        //Transition slide
        addTransitionOption(transitionList, "file:///android_asset/transiton/slide_in.png", 3);
        //Transition zoomcircle
        addTransitionOption(transitionList, "file:///android_asset/transiton/zoom_circle.png", 7);
        //Transition move
        addTransitionOption(transitionList, "file:///android_asset/transiton/move.png", 8);

        addTransitionOption(transitionList, "file:///android_asset/transiton/corner.png", 9);
        addTransitionOption(transitionList, "file:///android_asset/transiton/two_corner.png", 10);
        addTransitionOption(transitionList, "file:///android_asset/transiton/random_slide.png", 11);
    }

    /**
     * Adds option.
     *
     * @param list  the list
     * @param icon  the icon
     * @param index the index
     */
    public void addTransitionOption(LinearLayout list, String icon, final int index) {
        // A 0.16·H cell with a 0.14·H icon; Glide decodes the asset at 200×200 rather than at the
        // view's size.
        int width = (int) (0.16 * screenHeight);
        int height = (int) (0.16 * screenHeight);
        FrameLayout layout = ViewFactory.createFrameLayout(this, 0, 0, width, height);

        width = (int) (0.14 * screenHeight);
        height = (int) (0.14 * screenHeight);
        ImageView iconView = ViewFactory.createImageView(this, 0, 0, width, height);
        RequestOptions option = new RequestOptions();
        option.override(200, 200);
        Glide.with(getBaseContext())
                .load(Uri.parse(icon))
                .apply(option)
                .into(iconView);
        layout.addView(iconView);
        list.addView(layout);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation because the whole slideshow is re-encoded. Both buttons
                // share this listener and only the positive one acts.
                DialogInterface.OnClickListener answerListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == dialog.BUTTON_POSITIVE) {
                            try {
                                if (frameTimer != null) {
                                    frameTimer.cancel();
                                    frameHandler.removeCallbacksAndMessages(null);
                                    frameTimer = null;
                                    frameTask.cancel();
                                    frameTask = null;
                                }

                            } catch (Exception e) {
                            }
                            frameContainer.removeAllViews();
                            projectData.aniTheme = null;
                            projectData.musicPath = null;

                            try {
                                if (musicPlayer != null) {
                                    musicPlayer.release();
                                }

                                musicPlayer = null;
                                musicNameText.setText("Tap to add music");
                                deleteMusicIcon.setVisibility(View.GONE);
                            } catch (Exception ex) {
                            }

                            // The number is stored before the task starts. Playback stops first
                            // because VideoGenerateTask.onPreExecute deletes the temp output
                            // folder, where that task's output from an earlier run sits.
                            SlideshowApp.transitionType = index;
                            projectData.aniTheme = null;
                            videoView.stopPlayback();
                            new VideoGenerateTask().execute();
                        }
                    }
                };
                new AlertDialog.Builder(EditVideoActivity.this).
                        setMessage("Please wait 2 minute or more?")
                        .setPositiveButton("Yes", answerListener)
                        .setNegativeButton("No", answerListener)
                        .show();
            }
        });
    }

    /**
     * Xày dựng thanh menu chọn theme
     */
    public void buildMenuBar() {
        // The menu bar sits under the preview at y = 0.09·H + W and is 0.09·H tall. Its four
        // buttons are each W/4 wide and, by their gravities and margins, run left to right:
        // transition, sticker, animator, music.
        int width = EditVideoActivity.screenWidth;
        int t = (int) (0.09 * screenHeight) + EditVideoActivity.screenWidth;
        int height = (int) (0.09 * screenHeight);

        menuBar = ViewFactory.createPanel(this, 0, t, width, height);
        menuBar.setBackgroundColor(Color.parseColor("#fafafa"));
        rootLayout.addView(menuBar);

        FrameLayout headerLayout = ViewFactory.createHeaderLayout(this, 0, 0, screenWidth, 2);
        headerLayout.setBackgroundColor(Color.parseColor("#fa1581"));
        menuBar.addView(headerLayout);

        FrameLayout durationButton = new FrameLayout(this);
        LayoutParams buttonParams = new LayoutParams(EditVideoActivity.screenWidth / 4,
                (int) (0.09 * screenHeight));
        buttonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        durationButton.setLayoutParams(buttonParams);

        durationIcon = new ImageView(this);
        int durationIconWidth = EditVideoActivity.screenWidth / 4;
        // Icons keep a 500:200 shape with integer math: (W/4)·200/500, e.g. 270·200/500 = 108 px
        // tall for W = 1080. Multiplying before dividing keeps the fraction from being lost early.
        int durationIconHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams durationIconParams = new LayoutParams(durationIconWidth, durationIconHeight);
        durationIconParams.gravity = Gravity.CENTER;
        durationIcon.setLayoutParams(durationIconParams);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                .into(durationIcon);
        durationButton.addView(durationIcon);
        menuBar.addView(durationButton);

        // Each menu button follows the same steps on release: reset the other icons to their
        // normal image, hide the other panels, then toggle its own panel and show the pressed icon
        // only when the panel ends up visible. This button drives transitionPanel and alone also
        // shows its pressed icon on ACTION_DOWN.
        durationButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_duration_press.png"))
                                .into(durationIcon);
                        break;
                    case MotionEvent.ACTION_UP:
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                                .into(durationIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
                                .into(themeIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
                                .into(aniThemeIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                                .into(musicIcon);
                        musicPanel.setVisibility(View.INVISIBLE);
                        durationPanel.setVisibility(View.INVISIBLE);
                        aniThemePanel.setVisibility(View.INVISIBLE);
                        themeListPanel.setVisibility(View.INVISIBLE);

                        if (transitionPanel.getVisibility() == View.VISIBLE) {
                            transitionPanel.setVisibility(View.INVISIBLE);


                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                                    .into(durationIcon);
                        } else {
                            transitionPanel.setVisibility(View.VISIBLE);

                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_duration_press.png"))
                                    .into(durationIcon);
                        }
                        break;
                }
                return true;
            }
        });

        FrameLayout themeButton = new FrameLayout(this);
        int leftMargin = screenWidth / 4;
        int themeButtonWidth = EditVideoActivity.screenWidth / 4;
        int themeButtonHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams themeButtonParams = new LayoutParams(themeButtonWidth, themeButtonHeight);
        themeButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        themeButtonParams.leftMargin = leftMargin;
        themeButton.setLayoutParams(themeButtonParams);

        themeIcon = new ImageView(this);
        int themeIconWidth = EditVideoActivity.screenWidth / 4;
        int themeIconHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams themeIconParams = new LayoutParams(themeIconWidth, themeIconHeight);
        themeIconParams.gravity = Gravity.CENTER;
        themeIcon.setLayoutParams(themeIconParams);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
                .into(themeIcon);
        themeButton.addView(themeIcon);
        menuBar.addView(themeButton);

        // Toggles the sticker panel, themeListPanel, with the same hide-others-then-toggle steps.
        themeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                                .into(durationIcon);

                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
                                .into(aniThemeIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                                .into(musicIcon);

                        musicPanel.setVisibility(View.INVISIBLE);
                        durationPanel.setVisibility(View.INVISIBLE);
                        aniThemePanel.setVisibility(View.INVISIBLE);
                        transitionPanel.setVisibility(View.INVISIBLE);

                        if (themeListPanel.getVisibility() == View.VISIBLE) {
                            themeListPanel.setVisibility(View.INVISIBLE);

                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
                                    .into(themeIcon);
                        } else {
                            themeListPanel.setVisibility(View.VISIBLE);

                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_theme_press.png"))
                                    .into(themeIcon);
                        }
                        break;
                }

                return true;
            }
        });

        FrameLayout aniThemeButton = new FrameLayout(this);
        int rightMargin = screenWidth / 4;
        int aniThemeButtonWidth = EditVideoActivity.screenWidth / 4;
        int aniThemeButtonHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams aniThemeButtonParam = new LayoutParams(aniThemeButtonWidth, aniThemeButtonHeight);
        aniThemeButtonParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        aniThemeButtonParam.rightMargin = rightMargin;
        aniThemeButton.setLayoutParams(aniThemeButtonParam);

        aniThemeIcon = new ImageView(this);
        int aniThemeIconWidth = EditVideoActivity.screenWidth / 4;
        int aniThemeIconHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams aniThemeIconParams = new LayoutParams(aniThemeIconWidth, aniThemeIconHeight);
        aniThemeIconParams.gravity = Gravity.CENTER;
        aniThemeIcon.setLayoutParams(aniThemeIconParams);

        // Starts in the pressed state because aniThemePanel is the one panel left visible when the
        // screen opens.
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png"))
                .into(aniThemeIcon);
        aniThemeButton.addView(aniThemeIcon);
        menuBar.addView(aniThemeButton);

        // Toggles aniThemePanel; any exception while swapping icons is swallowed so the touch is
        // still consumed.
        aniThemeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        try {
                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
                                    .into(themeIcon);
                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                                    .into(durationIcon);
                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                                    .into(musicIcon);
                            transitionPanel.setVisibility(View.INVISIBLE);
                            musicPanel.setVisibility(View.INVISIBLE);
                            durationPanel.setVisibility(View.INVISIBLE);
                            themeListPanel.setVisibility(View.INVISIBLE);

                            if (aniThemePanel.getVisibility() == View.VISIBLE) {
                                aniThemePanel.setVisibility(View.INVISIBLE);

                                Glide.with(getBaseContext())
                                        .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
                                        .into(aniThemeIcon);
                            } else {
                                aniThemePanel.setVisibility(View.VISIBLE);

                                Glide.with(getBaseContext())
                                        .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme_press.png"))
                                        .into(aniThemeIcon);
                            }
                        } catch (Exception e) {

                        }

                        break;
                }

                return true;
            }
        });

        FrameLayout musicButton = new FrameLayout(this);
        LayoutParams musicButtonParams = new LayoutParams(EditVideoActivity.screenWidth / 4,
                (screenWidth / 4) * 200 / 500);
        musicButtonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        musicButton.setLayoutParams(musicButtonParams);

        musicIcon = new ImageView(this);

        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                .into(musicIcon);

        int musicIconWidth = EditVideoActivity.screenWidth / 4;
        int musicIconHeight = (screenWidth / 4) * 200 / 500;
        LayoutParams musicIconParams = new LayoutParams(musicIconWidth, musicIconHeight);
        musicIconParams.gravity = Gravity.CENTER;
        musicIcon.setLayoutParams(musicIconParams);
        musicButton.addView(musicIcon);

        // The listener sits on the icon rather than its FrameLayout, so only touches on the icon
        // toggle the music panel. The icon is reset to normal first and switched to pressed only
        // if the panel opens.
        musicIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_ani_theme.png"))
                                .into(aniThemeIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_theme.png"))
                                .into(themeIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_duration.png"))
                                .into(durationIcon);
                        Glide.with(getBaseContext())
                                .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                                .into(musicIcon);
                        themeListPanel.setVisibility(View.INVISIBLE);
                        durationPanel.setVisibility(View.INVISIBLE);
                        aniThemePanel.setVisibility(View.INVISIBLE);
                        transitionPanel.setVisibility(View.INVISIBLE);

                        if (musicPanel.getVisibility() == View.INVISIBLE) {
                            musicPanel.setVisibility(View.VISIBLE);

                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_music_press.png"))
                                    .into(musicIcon);
                        } else {
                            musicPanel.setVisibility(View.INVISIBLE);

                            Glide.with(getBaseContext())
                                    .load(Uri.parse("file:///android_asset/icon_menu/icon_music.png"))
                                    .into(musicIcon);
                        }
                        break;
                }

                return true;
            }
        });
        menuBar.addView(musicButton);
    }

    /**
     * Xây dựng thanh công cụ
     */
    public void buildTopBar() {
        int width = EditVideoActivity.screenWidth;
        int height = (int) (0.09 * screenHeight);
        topBar = ViewFactory.createPanel(this, 0, 0, width, height);
        topBar.setBackgroundColor(Color.parseColor("#ffffff"));
        rootLayout.addView(topBar);

        //Tao iconLayer de chua icon save
        int iconLayerWidth = (int) (0.02 * screenWidth);
        // The save button keeps a 450:224 shape at 0.057·H tall: on a 1920 px tall screen,
        // 109.44·450/224 gives 219 px wide and 109 px high.
        int iconLayerHeight = (int) (0.057 * screenHeight * 450 / 224);
        FrameLayout iconRow = ViewFactory.createIconRow(this, iconLayerWidth, 0, iconLayerHeight,
                (int) (0.057 * screenHeight));

        topBar.addView(iconRow);

        //Tao yes button
        ImageView checkedButton = new ImageView(this);
        LayoutParams checkedButtonParams = new LayoutParams(
                (int) (0.057 * screenHeight * 450 / 224), (int) (0.057 * screenHeight));
        checkedButtonParams.gravity = Gravity.CENTER;
        checkedButton.setLayoutParams(checkedButtonParams);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon/icon_save_blue.png"))
                .into(checkedButton);
        iconRow.addView(checkedButton);

        // Export starts from a confirmation dialog, not directly; returning true keeps the gesture
        // so ACTION_UP arrives.
        checkedButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        showExportDialog();
                        break;
                }

                return true;
            }
        });
        //Tao back button
        backButton = new ImageView(this);
        Glide.with(getBaseContext())
                .load(Uri.parse("file:///android_asset/icon/icon_back_cirle.png"))
                .into(backButton);
        LayoutParams backButtonParams = new LayoutParams(
                (int) (0.06 * screenHeight),
                (int) (0.06 * screenHeight));
        backButtonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backButtonParams.leftMargin = screenWidth / 30;
        backButton.setLayoutParams(backButtonParams);
        // The top-bar back icon uses showConfirmExitDialog, which returns to the gallery without
        // clearing projectData or the temp folders, unlike the dialog behind the hardware back
        // key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmExitDialog();
            }
        });
        topBar.addView(backButton);
    }

    public void showExportDialog() {
        // The dialog is 0.94·W by 0.94·W/2.2; on a 1080 px wide screen that is 1015×461, with a 2
        // px divider 221 px from the top, 153 px tall button areas and 82 px icons.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        Window window = dialog.getWindow();
        window.setLayout((int) (0.94 * screenWidth), (int) (0.94 * screenWidth / 2.2));

        int dialogWidth = (int) (0.94 * screenWidth);
        int dialogHeight = (int) (0.94 * screenWidth / 2.2);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        LayoutParams rootParams = new LayoutParams(dialogWidth, dialogHeight);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout title = new FrameLayout(this);
        LayoutParams titleParams = new LayoutParams(dialogWidth, 2);
        titleParams.gravity = Gravity.TOP;
        titleParams.topMargin = (int) (0.48 * dialogHeight);
        title.setLayoutParams(titleParams);
        title.setBackgroundColor(Color.parseColor("#000000"));
        rootLayout.addView(title);

        TextView titleQuestion = new TextView(this);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        textParams.topMargin = (int) (0.1 * dialogHeight);
        titleQuestion.setLayoutParams(textParams);
        titleQuestion.setText("Export Video");
        titleQuestion.setTextColor(Color.parseColor("#484747"));
        titleQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rootLayout.addView(titleQuestion);

        final FrameLayout cancelLayout = new FrameLayout(this);
        int buttonPanelWidth = dialogWidth / 2;
        int buttonPanelHeight = dialogHeight / 3;
        LayoutParams buttonPanelParams = new LayoutParams(buttonPanelWidth, buttonPanelHeight);
        buttonPanelParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        cancelLayout.setLayoutParams(buttonPanelParams);
        rootLayout.addView(cancelLayout);

        int buttonWidth = (int) (0.18 * dialogHeight);
        int buttonHeight = (int) (0.18 * dialogHeight);

        ImageView cancel = ViewFactory.createImageButton(this, 0, 0, buttonWidth, buttonHeight);
        cancel.setBackgroundResource(R.drawable.icon_cancel);
        cancelLayout.addView(cancel);

        cancelLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        break;
                }
                return true;
            }
        });

        final FrameLayout okLayout = new FrameLayout(this);
        LayoutParams okLayoutParams = new LayoutParams(buttonPanelWidth, buttonPanelHeight);
        okLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        okLayout.setLayoutParams(okLayoutParams);
        rootLayout.addView(okLayout);
        ImageView ok = ViewFactory.createImageButton(this, 0, 0, buttonWidth, buttonHeight);
        ok.setBackgroundResource(R.drawable.icon_ok);
        okLayout.addView(ok);
        okLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        okLayout.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    // Release dismisses this dialog first and then runs startSaving, which shows
                    // its own progress dialog.
                    case MotionEvent.ACTION_UP:
                        okLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        dialog.dismiss();
                        startSaving();
                        break;
                }
                return true;
            }
        });
        dialog.show();
    }

    //Confirm exit without save
    public void showConfirmExitDialog() {
        // Not cancelable, so back or an outside tap can't close it; only Yes or No does.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(false);

        TextView message = (TextView) dialog.findViewById(R.id.message);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        Button btnYes = (Button) dialog.findViewById(R.id.button2);
        Button btnNo = (Button) dialog.findViewById(R.id.next_button);
        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.rlmain);

        title.setText(styleButtonText("Exit Without Save"));
        message.setText("Confirm Exit ?");
        dialog.show();

        btnYes.setText(styleButtonText("Yes"));
        btnNo.setText(styleButtonText("No"));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent iTouch = new Intent(EditVideoActivity.this, GalleryActivity.class);
                //Xoá activity hiện tại
                iTouch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                EditVideoActivity.this.startActivity(iTouch);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Bold and underline spans both cover the whole text, each with a flags value of 0.
     */
    public SpannableString styleButtonText(String text) {

        SpannableString content = new SpannableString(text);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

        return content;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled; a cancelled picker leaves the state and the strips
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == musicRequestCode) {//Request Music
                // The old player is released before its replacement is built. Playback starts only
                // if the returned file exists; musicPath is assigned again below either way, and
                // the export code checks the file's existence a second time.
                if (musicPlayer != null) {
                    musicPlayer.release();
                }
                projectData.musicPath = data.getStringExtra("linkAudio");
                if (ViewFactory.fileExists(projectData.musicPath)) {
                    try {
                        musicPlayer = new MediaPlayer();
                        musicPlayer.setDataSource(projectData.musicPath);
                        musicPlayer.prepare();
                        musicPlayer.start();
                        musicPlayer.setLooping(true);

                        String musicName = new File(projectData.musicPath).getName();

                        if (musicName.length() > 21) {
                            musicName = musicName.substring(musicName.length() - 20);
                        }

                        musicNameText.setText(musicName);
                        deleteMusicIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                }

                projectData.musicPath = data.getStringExtra("linkAudio");
                // videoPath stays the video source; videoLink takes the picker's link_video.
                projectData.videoLink = data.getStringExtra("link_video");

                // Reloads the preview from videoPath so the video restarts from its beginning
                // after the new music has started.
                videoView.pause();
                videoView.setVideoPath(projectData.videoPath);
                videoView.start();
            }

            if (requestCode == themeRequestCode) {//Request Theme
                // Rebuilds the sticker strip from disk in the same order as buildThemeListPanel,
                // so stickers installed through ThemeActivity appear.
                if (themeList == null) {
                    return;
                }

                themeList.removeAllViews();

                addNoneButton(themeList, R.drawable.icon_none, 0);

                addStickerThemes(themeList);

                addThemeStoreButton(themeList);
            }

            if (requestCode == aniThemeRequestCode) {
                // Rebuilds the animator strip and fetches the server list again; the task skips
                // themes already on disk, so a theme downloaded meanwhile shows up once, as a
                // local item.
                if (aniThemeList == null) {
                    return;
                }

                aniThemeList.removeAllViews();

                addMoreButton(aniThemeList);

                addNoneOption(aniThemeList, R.drawable.icon_none, 0);

                addLocalThemes(aniThemeList);

                AnimatorListTask task = new AnimatorListTask(this);
                task.execute();
            }
        }
    }

    /**
     * Thêm các animator theme có sẵn trong thư mục local
     *
     * @param list
     */
    public void addLocalThemes(LinearLayout list) {
        // mkdir creates only the last folder level; if the listing comes back null, nothing is
        // added.
        File themeDir = new File(AppPaths.getAniThemeDir());
        themeDir.mkdir();
        File[] themes = themeDir.listFiles();

        if (themes != null && themes.length > 0) {
            for (int i = 0; i < themes.length; i++) {
                String folder = themes[i].getName();

                // Entries whose name contains _MA or nomedia are deleted from disk. Others are
                // listed only if they hold an icon named after the folder: folder theme7 needs
                // theme7/icon_theme7.png.
                if (folder.contains("_MA") || folder.contains("nomedia")) {
                    ViewFactory.deleteRecursive(themes[i]);
                } else {
                    String file = themes[i].getPath() + "/icon_" + folder + ".png";

                    if (ViewFactory.fileExists(file)) {
                        addLocalThemeItem(list, folder, themes[i].getPath());
                    }
                }
            }
        }
    }

    /**
     * Thêm local animtor theme
     *
     * @param list
     * @param folderName
     * @param folderPath
     */
    public void addLocalThemeItem(LinearLayout list, final String folderName, final String folderPath) {
        int width = (int) (0.16 * screenHeight);
        int height = (int) (0.16 * screenHeight);
        FrameLayout layout = ViewFactory.createFrameLayout(this, 0, 0, width, height);

        // The icon keeps a 300:368 shape inside the square cell: 0.16·1920·300/368 gives 250 px
        // wide by 307 px high.
        width = (int) (0.16 * screenHeight * 300 / 368);
        height = (int) (0.16 * screenHeight);

        final ImageView iconView = ViewFactory.createImageView(this, 0, 0, width, height);
        RequestOptions option = new RequestOptions();
        option.override(200, 200);

        Glide.with(getBaseContext())
                .load(folderPath + "/icon_" + folderName + ".png")
                .apply(option)
                .into(iconView);
        layout.addView(iconView);
        list.addView(layout);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a local theme first clears the sticker, the previous animation and the
                // music. The theme number is the folder name with theme removed, e.g. theme12
                // gives 12; a name that doesn't parse throws into the catch below, leaving the
                // cleared state.
                try {
                    frameContainer.removeAllViews();
                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                    musicPlayer = null;
                    projectData.musicPath = null;
                    overlayLayer.removeAllViews();
                    projectData.frame = null;
                    //Load file config
                    File file = new File(folderPath);
                    int theme = Integer.parseInt(new File(folderPath).getName().replace("theme", ""));
                    // The video view is resized to the placement IconLayouts returns for this
                    // theme number at full preview size.
                    FramePlacement framePlacement = IconLayouts.getIconParams(EditVideoActivity.this, theme, screenWidth, screenWidth);
                    videoView.setLayoutParams(framePlacement.layoutParams);
                    File[] frames = file.listFiles();
                    // The folder needs at least one entry; its music.mp3, if present, becomes the
                    // music, otherwise music is turned off.
                    if (frames != null && frames.length != 0) {
                        if (ViewFactory.fileExists(folderPath + "/music.mp3")) {
                            try {
                                musicPlayer = new MediaPlayer();
                                musicPlayer.setDataSource(folderPath + "/music.mp3");
                                musicPlayer.prepare();
                                musicPlayer.start();
                                musicPlayer.setLooping(true);
                                projectData.musicPath = folderPath + "/music.mp3";

                                String musicName = new File(projectData.musicPath).getName();

                                if (musicName.length() > 21) {
                                    musicName = musicName.substring(musicName.length() - 20);
                                }

                                musicNameText.setText(musicName);
                                deleteMusicIcon.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                            }
                        } else {
                            projectData.musicPath = null;
                            if (musicPlayer != null) {
                                musicPlayer.release();
                            }
                            musicPlayer = null;
                            musicNameText.setText("Tap to add music");
                            deleteMusicIcon.setVisibility(View.GONE);
                        }
                        // Frames load in the background. aniTheme records the folder and its entry
                        // count, which export and onResume use.
                        new FrameLoadTask(folderPath).execute();

                        projectData.aniTheme = new NamedValue(folderPath, frames.length);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    /**
     * Them theme animtor tai ve
     *
     * @param list
     * @param id
     * @param iconName
     */
    public void addDownloadableTheme(LinearLayout list, final String id, final String iconName) {
        // Each server theme gets a cell with its icon and a same-sized download mark on top, which
        // is hidden once a download completes. The icon URL is built from id and iconName and
        // cached on disk at high priority.
        try {
            int width = (int) (0.16 * screenHeight);
            int height = (int) (0.16 * screenHeight);
            FrameLayout layout = ViewFactory.createFrameLayout(this, 0, 0, width, height);

            width = (int) (0.16 * screenHeight * 300 / 368);
            height = (int) (0.16 * screenHeight);

            final ImageView iconView = ViewFactory.createImageView(this, 0, 0, width, height);

            layout.addView(iconView);
            list.addView(layout);

            final ImageView downloadMark = new ImageView(this);

            width = (int) (0.16 * screenHeight * 300 / 368);
            height = (int) (0.16 * screenHeight);

            LayoutParams downParams = new LayoutParams(width, height);
            downParams.gravity = Gravity.CENTER;
            downloadMark.setLayoutParams(downParams);

            Glide.with(getBaseContext())
                    .load(Uri.parse("file:///android_asset/icon/icon_download_mark.png"))
                    .into(downloadMark);

            layout.addView(downloadMark);
            String url = AppPaths.getAniAnimatorUrl(id, iconName);
            RequestOptions options = new RequestOptions();

            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            options.priority(Priority.HIGH);
            options.dontAnimate();
            options.skipMemoryCache(false);

            Glide.with(getBaseContext()).asBitmap().load(url)
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide also deliver the bitmap to iconView.
                            iconView.setImageBitmap(resource);
                            return false;
                        }
                    }).into(iconView);

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The theme counts as downloaded when either d1 file name exists in its
                    // folder; otherwise a tap starts a download instead of selecting it.
                    if (!ViewFactory.fileExists(AppPaths.getAniThemeFile(id) + "/d1.png") &&
                            !ViewFactory.fileExists(AppPaths.getAniThemeFile(id) + "/d1.pn")) {
                        displayEnabled = false;
                        // The progress dialog runs from 0 to 100 and can be cancelled;
                        // DownloadTask receives the dialog, the download link and the theme id.
                        final ProgressDialog mProgressDialog = new ProgressDialog(EditVideoActivity.this);
                        mProgressDialog.setMessage("Downloading file. Please wait...");
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setMax(100);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mProgressDialog.setCancelable(true);
                        String downloadLink = AppPaths.getAniAnimatorIpUrl(id);
                        final DownloadTask downloadTask = new DownloadTask(EditVideoActivity.this, mProgressDialog, downloadLink, id);
                        //Save file to dir
                        downloadTask.execute();

                        // Closing the dialog before the task finished cancels it and deletes the
                        // partly filled theme folder; closing it after completion just hides the
                        // download mark. Both cases re-enable frame drawing.
                        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!downloadTask.isFinished()) {
                                    downloadTask.cancelDownload();
                                    Toast.makeText(EditVideoActivity.this, "Download is canceled", Toast.LENGTH_SHORT).show();
                                    ViewFactory.deleteRecursive(new File(AppPaths.getAniThemeFile(id)));
                                    displayEnabled = true;
                                } else {
                                    downloadMark.setVisibility(View.INVISIBLE);
                                    displayEnabled = true;
                                }
                            }
                        });
                    } else   //Show animator icon
                    {
                        // Already downloaded: the same steps as a local theme, with the folder
                        // taken from AppPaths.getAniThemeFile(id) and a blank preview ImageView
                        // added at once, which FrameLoadTask replaces when the frames are ready.
                        try {
                            frameContainer.removeAllViews();
                            if (musicPlayer != null) {
                                musicPlayer.release();
                            }
                            musicPlayer = null;
                            projectData.musicPath = null;
                            overlayLayer.removeAllViews();
                            projectData.frame = null;
                            //Load file config
                            File file = new File(AppPaths.getAniThemeFile(id));
                            // The theme number comes from the folder's last path segment with
                            // theme removed, as for local themes.
                            int theme = Integer.parseInt(new File(AppPaths.getAniThemeFile(id)).getName().replace("theme", ""));
                            FramePlacement framePlacement = IconLayouts.getIconParams(EditVideoActivity.this, theme, screenWidth, screenWidth);
                            videoView.setLayoutParams(framePlacement.layoutParams);
                            File[] frames = file.listFiles();
                            if (frames != null && frames.length != 0) {
                                if (ViewFactory.fileExists(AppPaths.getAniThemeFile(id) + "/music.mp3")) {
                                    try {
                                        musicPlayer = new MediaPlayer();
                                        musicPlayer.setDataSource(AppPaths.getAniThemeFile(id) + "/music.mp3");
                                        musicPlayer.prepare();
                                        musicPlayer.start();
                                        musicPlayer.setLooping(true);
                                        projectData.musicPath = AppPaths.getAniThemeFile(id) + "/music.mp3";

                                        String musicName = new File(projectData.musicPath).getName();

                                        if (musicName.length() > 21) {
                                            musicName = musicName.substring(musicName.length() - 20);
                                        }

                                        musicNameText.setText(musicName);
                                        deleteMusicIcon.setVisibility(View.VISIBLE);
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    projectData.musicPath = null;
                                    if (musicPlayer != null) {
                                        musicPlayer.release();
                                    }
                                    musicPlayer = null;
                                    musicNameText.setText("Tap to add music");
                                    deleteMusicIcon.setVisibility(View.GONE);
                                }
                                previewImage = ViewFactory.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
                                frameContainer.addView(previewImage);
                                previewImage.clearAnimation();

                                FrameLoadTask loadTask = new FrameLoadTask(AppPaths.getAniThemeFile(id));
                                loadTask.execute();
                                projectData.aniTheme = new NamedValue(AppPaths.getAniThemeFile(id), frames.length);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            });
        } catch (Exception ex) {
            Log.d("x", ex.getMessage());
        }
    }

    /**
     * Thêm các theme khung (sticker) có sẵn
     */
    public void addStickerThemes(LinearLayout list) {
        // Candidates are files whose name contains bother, does not contain icon_, and contains
        // .png or .jpg. Each needs its frame file and a sibling icon named icon_ plus the same
        // name, e.g. bother3.png with icon_bother3.png.
        File themeDir = new File(AppPaths.getBorderThemeDir());
        themeDir.mkdir();
        File[] themes = themeDir.listFiles();

        if (themes != null && themes.length > 0) {
            for (int i = 0; i < themes.length; i++) {
                String fileName = themes[i].getName();

                if (fileName.contains("bother") && !fileName.contains("icon_") &&
                        (fileName.contains(".png") || fileName.contains(".jpg"))) {
                    String iconFile = themes[i].getParent() + "/icon_" + fileName;
                    String frameFile = AppPaths.getBorderThemeFile(fileName);

                    // If either file is missing, the candidate is deleted along with the
                    // border-theme file named after it with .png replaced by _tst, e.g.
                    // bother3_tst for bother3.png.
                    if (ViewFactory.fileExists(frameFile) && ViewFactory.fileExists(iconFile)) {
                        addStickerItem(list, iconFile, themes[i].getPath());
                    } else {
                        //Delete theme's directory
                        ViewFactory.deleteRecursive(new File(themes[i].getPath()));
                        String infoName = fileName.replace(".png", "") + "_tst";
                        ViewFactory.deleteRecursive(new File(AppPaths.getBorderThemeFile(infoName)));
                    }
                }
            }
        }
    }

    /**
     * Thêm một theme khung (sticker)
     *
     * @param list
     * @param iconPath icon
     * @param framePath frame image
     */
    public void addStickerItem(LinearLayout list, final String iconPath, final String framePath) {
        // A bordered 0.13·H cell with a 0.12·H white backing layer and a 0.12·H icon decoded at
        // 100×100.
        int width = (int) (0.13 * screenHeight);
        int height = (int) (0.13 * screenHeight);
        FrameLayout layout = ViewFactory.createBorderedLayout(this, 0, 0, width, height);

        width = (int) (0.12 * screenHeight);
        height = (int) (0.12 * screenHeight);
        FrameLayout sticker = ViewFactory.createOverlayLayer(this, 0, 0, width, height);
        sticker.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.addView(sticker);
        width = (int) (0.12 * screenHeight);
        height = (int) (0.12 * screenHeight);

        ImageView stickerIcon = ViewFactory.createImageView(this, 0, 0, width, height);
        layout.addView(stickerIcon);

        RequestOptions option = new RequestOptions();
        option.override(100, 100);
        Uri imageUri = Uri.fromFile(new File(iconPath));

        Glide.with(getBaseContext())
                .load(imageUri)
                .apply(option)
                .into(stickerIcon);
        list.addView(layout);

        stickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sticker choice replaces any earlier sticker and turns the frame animation off,
                // keeping the chosen music.
                overlayLayer.removeAllViews();
                projectData.frame = null;

                frameContainer.removeAllViews();
                projectData.aniTheme = null;
                try {
                    if (frameTimer != null) {
                        frameTimer.cancel();
                        frameHandler.removeCallbacksAndMessages(null);
                        frameTimer = null;
                        frameTask.cancel();
                        frameTask = null;
                    }
                } catch (Exception e) {
                }
                ImageView sticker = ViewFactory.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
                overlayLayer.addView(sticker);

                // Decodes at a 720 sample target first and falls back to a full decode. If both
                // fail, the empty view stays and frame remains null.
                Bitmap bmp = ViewFactory.decodeSampledBitmap(new File(framePath), 720);

                if (bmp == null) {
                    bmp = ViewFactory.decodeBitmap(framePath);
                }

                if (bmp == null) {
                    return;
                }

                sticker.setImageBitmap(bmp);
                // The sticker number is the file name between index 6 and the four-character
                // extension: bother12.png gives substring(6, 8), which parses to 12.
                int slash = framePath.lastIndexOf("/");
                String fileName = framePath.substring(slash + 1);
                int frameNumber = Integer.parseInt(fileName.substring(6, fileName.length() - 4));

                // Both the stored sticker and the video's placement are keyed by that number;
                // getFrameIconParams supplies the video's layout params for it.
                projectData.frame = new ItemInfo(framePath, frameNumber, 2);
                FramePlacement framePlacement = IconLayouts.getFrameIconParams(EditVideoActivity.this, frameNumber, screenWidth, screenWidth);
                videoView.setLayoutParams(framePlacement.layoutParams);
            }
        });
    }

    public void addThemeStoreButton(LinearLayout list) {
        // A 0.1·H bordered cell that opens ThemeActivity for a result; its icon's size is set to
        // 0.06·H after the params are attached, replacing WRAP_CONTENT.
        int width = (int) (0.1 * screenHeight);
        int height = (int) (0.1 * screenHeight);
        FrameLayout iconLayer = ViewFactory.createBorderedLayout(this, 0, 0, width, height);
        iconLayer.setBackgroundColor(Color.parseColor("#269bd8"));
        list.addView(iconLayer);

        iconLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iTouch = new Intent(EditVideoActivity.this, ThemeActivity.class);
                startActivityForResult(iTouch, themeRequestCode);
            }
        });

        ImageView storeIcon = new ImageView(this);
        storeIcon.setBackgroundResource(R.drawable.icon_download_online);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER;
        storeIcon.setLayoutParams(iconParams);
        iconLayer.addView(storeIcon);

        storeIcon.getLayoutParams().width = (int) (0.06 * screenHeight);
        storeIcon.getLayoutParams().height = (int) (0.06 * screenHeight);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so a theme chosen there (theme1 or one handed
        // over by ThemeAniActivity) starts loading its frames here. During an export nothing is
        // restarted.
        if (isSaving) return;

        if (projectData.aniTheme != null) {
            FrameLoadTask loadTask = new FrameLoadTask(projectData.aniTheme.name);
            loadTask.execute();
        }

        // Music is rebuilt from musicPath because onPause released the player.
        if (projectData.musicPath != null) {
            //Bat nhac nen
            if (musicPlayer != null) {
                musicPlayer.release();
            }
            if (projectData.musicPath != null) {
                if (ViewFactory.fileExists(projectData.musicPath)) {
                    try {
                        musicPlayer = new MediaPlayer();
                        musicPlayer.setDataSource(projectData.musicPath);
                        musicPlayer.prepare();
                        musicPlayer.start();
                        musicPlayer.setLooping(true);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isSaving) return;

        // Stops the frame ticker when an animation is set and a task exists, drops queued frames
        // and releases the music; onResume rebuilds both.
        try {
            if (projectData.aniTheme != null) {
                if (frameHandler != null && frameTask != null) {
                    frameTask.cancel();
                    frameHandler.removeCallbacksAndMessages(null);
                    frameTimer.cancel();
                    frameTimer = null;
                    frameTask.cancel();
                    frameTask = null;
                }
            }

            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Runs the commands one at a time. The next step starts only from onFinish of the current one.
     * A failed step ends the chain: it clears isSaving, drops the progress dialog and says the
     * video can't be exported. After the last step it does the same clean-up and opens
     * SaveActivity with outputPath. With an empty list, get(0) throws inside the try and nothing
     * runs.
     */
    private void runCommandStep(final int index, final ArrayList<String[]> commands, final String outputPath) {
        final int nextIndex = index + 1;

        try {
            final String[] command = commands.get(index);
            ApiHelperHolder.getInstance(this);
            ApiHelperHolder.ffmpeg.execute(command, new CommandResponseHandler() {
                // Per-command flag: onFailure sets it and onFinish reads it, so a failed step ends
                // the chain instead of starting the next one.
                boolean failed;

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String msg) {

                }

                @Override
                public void onFailure(String msg) {
                    failed = true;
                }

                @Override
                public void onFinish() {
                    if (failed) {
                        stopSaving();
                        Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With three commands, steps run for index 0, 1 and 2; after index 2,
                    // nextIndex is 3, equals size(), and the export is finished.
                    if (nextIndex == commands.size()) {
                        stopSaving();

                        savedVideoPath = outputPath;

                        // In this branch SaveActivity is opened only from the listener's onAdClosed()
                        // callback, which is set after show() is called. The else branch deletes the
                        // temp output directory first and opens SaveActivity at once.
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                }

                                @Override
                                public void onAdLoaded() {
                                }

                                @Override
                                public void onAdOpened() {

                                }

                                @Override
                                public void onAdClosed() {
                                    Intent iTouch = new Intent(EditVideoActivity.this, SaveActivity.class);
                                    iTouch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    iTouch.putExtra("KEY_LINK_VIDEO", outputPath);
                                    EditVideoActivity.this.startActivity(iTouch);
                                }

                                @Override
                                public void onAdLeftApplication() {

                                }
                            });
                        } else {
                            //Xóa thư mục tam ở đây
                            ViewFactory.deleteRecursive(new File(AppPaths.getOutputTempDir()));
                            Intent iTouch = new Intent(EditVideoActivity.this, SaveActivity.class);
                            iTouch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            iTouch.putExtra("KEY_LINK_VIDEO", outputPath);
                            EditVideoActivity.this.startActivity(iTouch);
                        }
                    } else {
                        // The next step starts from inside the ffmpeg callback, so each command
                        // begins only after the previous one has finished.
                        runCommandStep(nextIndex, commands, outputPath);
                    }
                }

                @Override
                public void onProgress(String s) {
                    // Shows the latest ffmpeg output line in the saving dialog, if one is still
                    // open.
                    Log.d("TAG", "Processs command : ffmpeg " + s);

                    if (progressDialog != null) {
                        progressDialog.setMessage("Processing\n" + s);
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Ends the export on this screen: drops the saving dialog and clears isSaving, so onPause and
     * onResume handle playback again.
     */
    private void stopSaving() {
        isSaving = false;

        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (Exception ex) {
        } finally {
            progressDialog = null;
        }
    }

    /**
     * There are three export paths, picked in this order. A frame animation (aniTheme) goes through
     * FrameCopyTask. Otherwise a sticker (frame) is rendered to a temp addframe.mp4 and the music
     * is merged in. Otherwise the source video is merged with music or copied as it is. isSaving
     * is set first so onPause and onResume leave playback and music alone while the export runs.
     */
    public void startSaving() {
        isSaving = true;
        videoView.pause();

        try {
            if (projectData.aniTheme != null) {
                if (frameHandler != null && frameTask != null) {
                    frameTask.cancel();

                    frameHandler.removeCallbacksAndMessages(null);
                    frameTimer.cancel();
                    frameTimer = null;
                    frameTask.cancel();
                    frameTask = null;
                }
            }

            // Music is only paused here; onPause returns early while saving, and onDestroy
            // releases the player.
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        } catch (Exception e) {
        }

        progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
        progressDialog.show();

        ArrayList<String[]> cmds = new ArrayList<String[]>();

        if (projectData.aniTheme != null) // Frame effect
        {
            new FrameCopyTask(projectData.aniTheme.name).execute();
        } else {
            if (projectData.frame != null) // add sticker
            {
                // Sticker path: the commands from exportVideo render the sticker over the source
                // video into the temp addframe.mp4.
                String fileOutput = AppPaths.getOutputTempFile("addframe.mp4");
                // Without music the framed video is the export itself, so it goes to the studio
                // rather than the temp folder that is deleted before SaveActivity opens.
                if (projectData.musicPath == null || !ViewFactory.fileExists(projectData.musicPath)) {
                    fileOutput = AppPaths.getPhotoCollageFile("outfinal.mp4");
                }
                ArrayList<String> ffmpegCmds = FfmpegCommands.exportVideo(this, projectData.videoPath, fileOutput);

                for (int i = 0; i < ffmpegCmds.size(); i++) {
                    // Commands are split on single spaces, so projectData.videoPath and the output
                    // paths must not contain spaces.
                    String[] parts = ffmpegCmds.get(i).split(" ");
                    cmds.add(parts);
                }

                if (projectData.musicPath != null && ViewFactory.fileExists(projectData.musicPath)) //Them am thanh
                {
                    String finalOutput = AppPaths.getPhotoCollageFile("outfinal.mp4");
                    String[] ff;

                    long videoDuration = this.getMediaDurationMs(projectData.videoPath);
                    long musicDuration = this.getMediaDurationMs(projectData.musicPath);

                    // A duration of 0 means getMediaDurationMs could not read the file; the export
                    // stops, the dialog is dropped and no command runs.
                    if (musicDuration == 0) {
                        stopSaving();
                        Toast.makeText(this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (videoDuration == 0) {
                        stopSaving();
                        Toast.makeText(this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Music at least as long as the video: one merge command follows the sticker
                    // commands, with both lengths passed to buildMergeAudioCommand.
                    if (videoDuration <= musicDuration) {
                        ff = FfmpegCommands.buildMergeAudioCommand(fileOutput, projectData.musicPath, finalOutput, videoDuration, musicDuration);

                        cmds.add(ff);
                        runCommandStep(0, cmds, finalOutput);
                    } else {
                        //Lap lai cho den khi nhac dai tuong duong
                        int count = 1;

                        while (true) {
                            count++;

                            long tempMusic = count * musicDuration;

                            if (tempMusic >= videoDuration) {
                                break;
                            }
                        }

                        // ffmpeg's concat protocol joins the files listed after concat: and
                        // separated by |, so the music is repeated count times and stream-copied
                        // into a temp file named finalMer plus the music's file name. The command
                        // is built as an array, so a space in the music path stays inside one
                        // argument.
                        String copyCmd = "concat:" + projectData.musicPath;

                        for (int i = 2; i <= count; i++) {
                            copyCmd += "|" + projectData.musicPath;
                        }

                        String finalMusic = AppPaths.getOutputTempFile("finalMer" + new File(projectData.musicPath).getName());
                        String[] copyCmds = {"-i", copyCmd, "-c", "copy", finalMusic};
                        // The merge is told the joined music lasts count·music, 60,000 ms in the
                        // example above.
                        ff = FfmpegCommands.buildMergeAudioCommand(fileOutput, finalMusic, finalOutput, videoDuration, count * musicDuration);

                        cmds.add(copyCmds);
                        cmds.add(ff);
                        runCommandStep(0, cmds, finalOutput);
                    }
                } else {
                    // No usable music: the sticker commands alone write the final file.
                    runCommandStep(0, cmds, fileOutput);
                }
            }

            // frame is not changed above, so this branch and the sticker branch never both run.
            if (projectData.frame == null) // Nothing
            {
                String finalFile = projectData.videoPath;
                progressDialog.dismiss();
                progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
                progressDialog.show();

                // Music over the plain video: the same length checks and repeat steps, but the
                // merge reads the source video directly and no sticker command runs first.
                if (projectData.musicPath != null && ViewFactory.fileExists(projectData.musicPath)) //Them am thanh
                {
                    String fileOutput = AppPaths.getOutputTempFile("outfinal.mp4");
                    String finalOutput = AppPaths.getPhotoCollageFile("outfinal.mp4");
                    String[] ff;

                    long videoDuration = this.getMediaDurationMs(projectData.videoPath);
                    long musicDuration = this.getMediaDurationMs(projectData.musicPath);

                    if (musicDuration == 0) {
                        stopSaving();
                        Toast.makeText(this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (videoDuration == 0) {
                        stopSaving();
                        Toast.makeText(this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (videoDuration <= musicDuration) {
                        ff = FfmpegCommands.buildMergeAudioCommand(projectData.videoPath, projectData.musicPath, finalOutput, videoDuration, musicDuration);
                        cmds.add(ff);
                        runCommandStep(0, cmds, finalOutput);
                    } else {
                        int count = 1;

                        while (true) {
                            count++;

                            long tempMusic = musicDuration * count;

                            if (tempMusic >= videoDuration) {
                                break;
                            }
                        }

                        String copyCmd = "concat:" + projectData.musicPath;

                        for (int i = 2; i <= count; i++) {
                            copyCmd += "|" + projectData.musicPath;
                        }

                        String finalMusic = AppPaths.getOutputTempFile("finalMer" + new File(projectData.musicPath).getName());
                        String[] copyCmds = {"-i", copyCmd, "-c", "copy", finalMusic};
                        ff = FfmpegCommands.buildMergeAudioCommand(projectData.videoPath, finalMusic, finalOutput, videoDuration, count * musicDuration);

                        cmds.add(copyCmds);
                        cmds.add(ff);
                        runCommandStep(0, cmds, finalOutput);
                    }
                } else {
                    // No sticker, animation or music: no ffmpeg runs; the source is copied into
                    // the input image folder under a prefixed final.mp4 name and SaveActivity
                    // opens without an ad.
                    String destFile = ViewFactory.getExportNamePrefix() + "final.mp4";
                    ViewFactory.copyFile(finalFile, AppPaths.getInputImageDir(), destFile);

                    //Xóa thư mục tam ở đây
                    ViewFactory.deleteRecursive(new File(AppPaths.getOutputTempDir()));
                    stopSaving();

                    Intent iTouch = new Intent(EditVideoActivity.this, SaveActivity.class);
                    iTouch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    iTouch.putExtra("KEY_LINK_VIDEO", AppPaths.getInputImageDir() + "/" + destFile);
                    EditVideoActivity.this.startActivity(iTouch);
                }
            }
        }
    }

    /**
     * Tạo mảng lệnh ffmpeg convert animatior + video thành video (theme Image ,slide animator)
     * nếu ta không sử dụng theme + theme background mà chỉ sử dụng theme animator
     *
     * @param videoFile
     * @param outputFile
     */
    public ArrayList<String> buildFrameCommands(String videoFile, String outputFile) {
        // Builds one ffmpeg command string that lays the numbered frames from
        // projectData.aniTheme.name over the video on a 640x640 canvas. The video is re-encoded as
        // mpeg4 and the audio stream is copied. Returns null on any exception, for example when
        // aniTheme is null or the video's metadata can't be read, and callers check for that.
        ArrayList<String> results = new ArrayList<String>();

        try {
            int baseMaxPixel = FfmpegCommands.SIZE;

            // The frames are read as the image sequence d1.png, d2.png and so on at 24 per second,
            // looped for the number of seconds put in place of {ms} below.
            String frameParam = "-y -i " + videoFile + " -loop 1 -t {ms} -r 24 -i " + projectData.aniTheme.name + "/d%d.png"; //Định dạng 24 fps
            // Filter graph: a blank SIZE×SIZE canvas; the video scaled to SIZE wide with an even
            // height and laid at the top-left, ending when the video ends; then the frames
            // stretched to SIZE×SIZE and laid over everything.
            String filterParam = " -filter_complex nullsrc=size=" + baseMaxPixel + "x" + baseMaxPixel + "[base];" +
                    "[0:v]setpts=PTS-STARTPTS," +
                    "scale=" + baseMaxPixel + ":-2[upperleft];" +
                    "[1:v]setpts=PTS-STARTPTS," +
                    "scale=" + baseMaxPixel + ":" + baseMaxPixel + "[upperright];" +
                    "[base][upperleft]overlay=shortest=1:x=0:y=0[tmp1];" +
                    "[tmp1][upperright]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -q:v 3 -acodec copy ";

            // The cast applies before the integer division, so a 12,800 ms video gives 12 seconds.
            int duration = (int) ViewFactory.getMediaDuration(projectData.videoPath) / 1000; //Do dai video

            String transposeFilter = "";
            String scaleFilter = "scale=" + baseMaxPixel + ":-2";

            //Lay goc xoay cua video
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(projectData.videoPath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            retriever.release();

            // A rotated video is scaled to SIZE high instead and turned with transpose 1 for 90 or
            // transpose 3 for 270. With SIZE 640 and rotation 90, input 0 becomes
            // setpts=PTS-STARTPTS,scale=-2:640,transpose=1[upperleft], the trailing comma in
            // scaleFilter joining the two filters.
            if (rotation != null) {
                if (rotation.equals("90")) {
                    scaleFilter = "scale=-2:" + baseMaxPixel + ",";
                    transposeFilter = "transpose=1";
                }

                if (rotation.equals("270")) {
                    scaleFilter = "scale=-2:" + baseMaxPixel + ",";
                    transposeFilter = "transpose=3";
                }
            }

            // Only the video's "scale=640:-2" matches here; the frames' "scale=640:640" does not,
            // so rotation changes input 0 only. With no rotation, scaleFilter equals the searched
            // text and nothing changes.
            String ffcmm = frameParam.replace("{ms}", duration + "") + filterParam.replace("scale=" + baseMaxPixel + ":-2", scaleFilter + transposeFilter) + outputFile;
            results.add(ffcmm);
        } catch (Exception ex) {
            results = null;
        }

        return results;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the playback position and pauses; onRestoreInstanceState reads the position back.
        super.onSaveInstanceState(outState);
        if (videoView != null) {
            outState.putInt("Position", videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onPrepared seeks to seekPosition and, as it is not 0, keeps the video paused there.
        seekPosition = savedInstanceState.getInt("Position");
        videoView.seekTo(seekPosition);
    }

    /**
     * Hiển thị framagram
     */
    public class FrameLoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Starts at 1 and is replaced by the folder's entry count in doInBackground before any
         * progress is published.
         */
        int totalFrames = 1;
        String framesDir;

        /**
         * The constructor runs on the caller's thread when the task is created: framePaths is
         * emptied, which makes a running FrameHandler reset to frame 0 and draw nothing, and the
         * shared dialog is shown, created only if none is tracked.
         */
        public FrameLoadTask(String folder) {
            framesDir = folder;

            if (framePaths != null && framePaths.size() > 0) {
                framePaths.clear();
            }

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(EditVideoActivity.this, "Load Theme..", "", true);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            } finally {
                progressDialog = null;
            }

            // With no frames found it stops here, before the preview image and the ticker are
            // replaced.
            if (framePaths.size() == 0) {
                return;
            }

            frameContainer.removeAllViews();
            previewImage = ViewFactory.createImageView(EditVideoActivity.this, 0, 0, screenWidth, screenWidth);
            frameContainer.addView(previewImage);
            previewImage.clearAnimation();
            // A ticker left from an earlier start is cancelled first so only one of them drives
            // frameIndex.
            if (frameTimer != null) {
                frameTimer.cancel();
                frameHandler.removeCallbacksAndMessages(null);
                frameTimer = null;

                frameTask.cancel();
                frameTask = null;
            }

            displayEnabled = true;
            frameIndex = 0;
            frameTimer = new Timer();
            // Ticks every DELAY = 60 ms, about 16.7 frames per second, so a 48-frame theme loops
            // every 2.88 s; the first tick comes after one delay.
            frameTimer.schedule(frameTask = new FrameTickTask(), DELAY, DELAY);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (values != null) {
                try {
                    if (totalFrames == 0) return;
                    // Percent of entries reached: frame 30 of a 120-entry folder shows 25%.
                    int percent = values[0] * 100 / totalFrames;
                    progressDialog.setMessage("Load " + percent + "%");
                } catch (Exception ex) {
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File folder = new File(framesDir);
            File[] frames = folder.listFiles();
            totalFrames = frames.length;

            // Probes d1.png up to d<entry count>.png and keeps those that exist, so play order
            // comes from the numbers rather than from the listing. A folder with d1 to d3.png, an
            // icon and music.mp3 has 5 entries; d1 to d3 are kept and d4, d5 are skipped.
            for (int i = 1; i <= frames.length; i++) {
                if (ViewFactory.fileExists(framesDir + "/d" + i + ".png")) {
                    publishProgress(i);
                    framePaths.add(framesDir + "/d" + i + ".png");
                }
            }
            return null;
        }
    }

    /**
     * Kiểm tra khung hình animator rồi xuất video
     */
    public class FrameCopyTask extends AsyncTask<Void, Integer, Void> {
        int frameCount = 0;
        String framesDir;

        /**
         * The constructor runs on the caller's thread: it makes sure the output folders exist and
         * shows the shared dialog.
         */
        public FrameCopyTask(String folder) {
            framesDir = folder;

            AppPaths.createDirectories();

            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(EditVideoActivity.this, "Copying..", "", true);
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (frameCount != 0) {
                int percent = values[0] * 100 / frameCount;
                progressDialog.setMessage("Copying " + percent + "%");
            }
        }

        /**
         * Counts the folder's entries for the progress text; a missing folder leaves the count at
         * 0, and onPostExecute still builds the export.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            File folder = new File(framesDir);
            File[] frames = folder.listFiles();

            if (frames == null) {
                return null;
            }
            frameCount = frames.length;

            for (int i = 1; i <= frames.length; i++) {
                ViewFactory.fileExists(framesDir + "/d" + i + ".png");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            } finally {
                progressDialog = null;
            }
            progressDialog = ProgressDialog.show(EditVideoActivity.this, "Saving Video...", "", true);
            progressDialog.show();
            AppPaths.createDirectories();

            ArrayList<String[]> cmds = new ArrayList<String[]>();

            String videoPath = projectData.videoPath;

            // With a sticker chosen as well, its commands run first and the frame overlay then
            // reads their output, addframe.mp4, instead of the source video.
            if (projectData.frame != null && projectData.frame.path != null) //them sticker
            {
                String fileOutput = AppPaths.getOutputTempFile("addframe.mp4");
                ArrayList<String> ffmpegCmds = FfmpegCommands.exportVideo(EditVideoActivity.this, projectData.videoPath, fileOutput);

                for (int i = 0; i < ffmpegCmds.size(); i++) {
                    String[] parts = ffmpegCmds.get(i).split(" ");
                    cmds.add(parts);
                }

                videoPath = fileOutput;
            }

            if (projectData.musicPath != null && ViewFactory.fileExists(projectData.musicPath)) //Them am thanh
            {
                // With music, the frames go into a temp outfinal.mp4, and a later step merges the
                // music into the collage folder's outfinal.mp4.
                String fileOutput = AppPaths.getOutputTempFile("outfinal.mp4");
                ArrayList<String> ffmpegCmds = buildFrameCommands(videoPath, fileOutput);

                if (ffmpegCmds == null) {
                    stopSaving();
                    Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                    return;
                }

                // buildFrameCommands returns one command string, split on single spaces into
                // arguments.
                String[] ff = ffmpegCmds.get(0).split(" ");
                cmds.add(ff);

                String finalOutput = AppPaths.getPhotoCollageFile("outfinal.mp4");

                long videoDuration = EditVideoActivity.this.getMediaDurationMs(projectData.videoPath);
                long musicDuration = EditVideoActivity.this.getMediaDurationMs(projectData.musicPath);

                if (musicDuration == 0) {
                    stopSaving();
                    Toast.makeText(EditVideoActivity.this, "Can't use this music, please choice again!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (videoDuration == 0) {
                    stopSaving();
                    Toast.makeText(EditVideoActivity.this, "Can't create video, exit to menu again", Toast.LENGTH_LONG).show();
                    return;
                }

                if (videoDuration <= musicDuration) {
                    ff = FfmpegCommands.buildMergeAudioCommand(fileOutput, projectData.musicPath, finalOutput, videoDuration, musicDuration);
                    cmds.add(ff);
                    runCommandStep(0, cmds, finalOutput);
                } else {
                    //Lap lai cho den khi nhac dai tuong duong
                    int count = 1;

                    while (true) {
                        count++;

                        long tempMusic = count * musicDuration;

                        if (tempMusic >= videoDuration) {
                            break;
                        }
                    }

                    // Repeats the music as in startSaving, but into temp outfinal.mp3, and this
                    // command is split from a string, so a space in the music path would break it
                    // into separate arguments.
                    String copyCmd = "concat:" + projectData.musicPath;

                    for (int i = 2; i <= count; i++) {
                        copyCmd += "|" + projectData.musicPath;
                    }

                    String finalMusic = AppPaths.getOutputTempFile("outfinal.mp3");
                    String[] copyCmds = ("-i " + copyCmd + " -c copy " + finalMusic).split(" ");
                    ff = FfmpegCommands.buildMergeAudioCommand(fileOutput, finalMusic, finalOutput, videoDuration, count * musicDuration);

                    cmds.add(copyCmds);

                    cmds.add(ff);
                    runCommandStep(0, cmds, finalOutput);
                }
            } else {
                // Without music, the frame overlay writes the final file directly and is the last
                // command after any sticker commands.
                String fileOutput = AppPaths.getPhotoCollageFile("outfinal.mp4");
                ArrayList<String> ffcmm = buildFrameCommands(videoPath, fileOutput);

                if (ffcmm == null) {
                    stopSaving();
                    Toast.makeText(EditVideoActivity.this, "Can't export video", Toast.LENGTH_SHORT).show();
                    return;
                }

                String[] ff = ffcmm.get(0).split(" ");
                cmds.add(ff);

                runCommandStep(0, cmds, fileOutput);
            }
        }
    }

    /**
     * Display animator theme
     */
    private class FrameHandler extends Handler {
        /**
         * Runs on the main thread. The message's what value is not read; the handler uses the
         * shared frameIndex instead. Decode failures are logged and skipped, so the next tick
         * still runs.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                if (frameIndex >= 0 && frameIndex < framePaths.size() && displayEnabled) {
                    // .png paths are decoded directly; any other path goes through
                    // ViewFactory.decodeBitmap.
                    if (framePaths.get(frameIndex).contains(".png")) {
                        Bitmap bitmap = BitmapFactory.decodeFile(framePaths.get(frameIndex));
                        if (previewImage != null) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    } else {
                        Bitmap bitmap = ViewFactory.decodeBitmap(framePaths.get(frameIndex));
                        if (previewImage != null) {
                            previewImage.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    frameIndex = 0;
                }
                Log.v("Loaing Image: ", frameIndex + "");
            } catch (Exception e) {
                Log.v("Exception in Handler ", e.getMessage());
            }
        }
    }

    /**
     * Milliseconds between animation ticks, also used as the delay before the first tick.
     */
    private static final long DELAY = 60;

    private class FrameTickTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, leaving decoding and drawing to
            // FrameHandler on the main thread.
            frameHandler.sendEmptyMessage(frameIndex);
            frameIndex++;
        }
    }

    /**
     * Display animator List
     */
    public class AnimatorListTask extends AsyncTask<String, String, String> {
        /**
         * Fetches the list of server animator themes in the background and adds a download cell
         * for each one not yet on disk.
         */
        private String serviceUrl;
        JsonParser jsonParser = new JsonParser();

        public ArrayList<HashMap<String, String>> items;

        Context context;

        JSONArray jsonArray = null;

        public AnimatorListTask(Activity activity) {
            this.context = activity;
            serviceUrl = AppPaths.getAniAnimatorListUrl();

            // The constructor clears frameItems on the caller's thread, so a rebuilt strip doesn't
            // keep items from an earlier fetch.
            EditVideoActivity.this.frameItems.clear();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Getting animator list JSON
         */
        protected String doInBackground(String... args) {

            items = new ArrayList<HashMap<String, String>>();

            // Building Parameters
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            // getting JSON string from URL
            JSONObject json = jsonParser.makeHttpRequest(serviceUrl, "GET", params);
            if (json == null) {

                return new String();
            }

            Log.d("All Products: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");
                // Only success equal to 1 is read as a valid list; any other value shows Load
                // Error and leaves items empty.
                if (success == 1) {
                    jsonArray = json.getJSONArray("table_animator_slideshow2018");

                    String packageName = context.getPackageName();
                    String sdcardDir = Environment.getExternalStorageDirectory().getPath();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        // Storing each json item in variable
                        String pid = c.getString("id");
                        String icon = c.getString("icon");
                        // The link field, not id, serves as the theme's folder name: it is checked
                        // on disk here and passed as the id to addDownloadableTheme.
                        String link = c.getString("link");

                        AppPaths.createDirectories();

                        //Chỉ thêm theme chưa có trong thư mục SDCard
                        if (!ViewFactory.fileExists(AppPaths.getAniThemeFile(link + "/d1.pn")) &&
                                !ViewFactory.fileExists(AppPaths.getAniThemeFile(link + "/d1.png"))) {
                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put("id", pid);
                            map.put("icon", icon);
                            map.put("link", link);

                            items.add(map);
                        }
                    }
                } else {
                    showLoadError();
                }
            } catch (JSONException e) {
                // A malformed entry ends the loop; entries read before it are still shown, and the
                // failure is told like a refused list.
                e.printStackTrace();
                showLoadError();
            }

            return null;
        }

        /**
         * Shows "Load Error" from doInBackground, as a Toast must be shown on the UI thread.
         */
        private void showLoadError() {
            EditVideoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Runs on the main thread, where adding cells to aniThemeList is allowed.
         */
        protected void onPostExecute(final String result) {
            populateList(result);
        }

        /**
         * Thêm các animator tải về vào danh sách
         */
        protected void populateList(String result) {
            if (items.size() == 0) {
                return;
            }

            for (int i = 0; i < items.size(); i++) {
                String link = items.get(i).get("link");
                String file = items.get(i).get("icon");

                FrameItem item = new FrameItem(link, file, 0, 0, 0, 0);

                EditVideoActivity.this.frameItems.add(item);
                addDownloadableTheme(EditVideoActivity.this.aniThemeList, link, file);
            }
        }
    }

    /**
     * Returns the media duration in milliseconds. Any failure, including a file with no duration
     * entry (parseInt of null throws), returns 0, which every caller in this class treats as
     * unreadable and answers by stopping the export.
     */
    public long getMediaDurationMs(String mediaPath) {
        try {
            Uri uri = Uri.parse(mediaPath);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, uri);
            String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            return Integer.parseInt(dur);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Copies the video's position and length into the seek bar and reposts itself after 1 ms, so
     * it runs until removed by a drag or by onDestroy.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            progressHandler.postDelayed(progressUpdater, 1);
        }
    };

    private Handler progressHandler = new Handler();

    /**
     * First update after 10 ms; the runnable keeps itself going from then on.
     */
    private void schedule_progress() {

        progressHandler.postDelayed(progressUpdater, 10);
    }

    /**
     * isPlaying tracks the play button's state; seekPosition is where the video is put once
     * prepared, with 0 meaning play from the start.
     */
    boolean isPlaying = true;
    int seekPosition = 0;

    public void buildSeekBar() {

        // The seek bar spans the full width with no thumb drawn.
        FrameLayout seekLayer = ViewFactory.createBarLayout(this, 0, (int) (0.08 * screenHeight), screenWidth,
                LayoutParams.WRAP_CONTENT);
        seekLayer.setBackgroundColor(Color.parseColor("#e6f1f1"));
        this.rootLayout.addView(seekLayer);
        seekBar = new SeekBar(this);
        LayoutParams seekBarParams = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        seekBarParams.gravity = Gravity.CENTER;
        seekBar.setLayoutParams(seekBarParams);
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_drawable));
        seekBar.setThumb(null);
        seekLayer.addView(seekBar);

        // This listener runs each time a path is prepared, including after onActivityResult and
        // VideoGenerateTask set a new one.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                // Splits the length into whole units: 3,725,000 ms gives 1 hour with 125,000 ms
                // left, then 2 minutes with 5,000 ms left, then 5 seconds.
                remainingMs = videoView.getDuration();
                hours = remainingMs / (60 * 60 * 1000);
                remainingMs = remainingMs - (hours * 60 * 60 * 1000);
                minutes = remainingMs / (60 * 1000);
                remainingMs = remainingMs - (minutes * 60 * 1000);
                seconds = remainingMs / 1000;
                mp.setLooping(true);
                schedule_progress();
                videoView.seekTo(seekPosition);

                // A fresh screen plays at once; a restored one stays paused at the saved position.
                if (seekPosition == 0) {
                    videoView.start();
                    isPlaying = true;
                    playButton.setBackgroundResource(R.drawable.icon_play);

                } else {
                    videoView.pause();
                    mp.pause();
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // when manually dragging, seek to approximate position
                if (fromUser)
                    videoView.seekTo(progress);
                // update timer when user drags seekBar
                remainingMs = videoView.getCurrentPosition();
                hours = remainingMs / (60 * 60 * 1000);
                remainingMs = remainingMs - (hours * 60 * 60 * 1000);
                minutes = remainingMs / (60 * 1000);
                remainingMs = remainingMs - (minutes * 60 * 1000);
                seconds = remainingMs / 1000;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Updates stop while the finger is down so the runnable doesn't move the bar under
                // it, and restart after the final seek on release.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                videoView.seekTo(seekBar.getProgress());
                schedule_progress();
            }
        });

        playButton = new ImageView(this);
        FrameLayout.LayoutParams playButtonParams = new FrameLayout.LayoutParams(
                (int) (0.12 * screenWidth),
                (int) (0.12 * screenWidth));
        playButton.setAlpha(0.3f);
        playButton.setBackgroundResource(R.drawable.icon_play);
        playButton.getBackground().setDither(true);
        playButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
        playButtonParams.leftMargin = (int) (0.02 * screenWidth);
        // Places the button at the preview's bottom-left: top = W + 0.09·H − 0.14·W. On 1080×1920
        // that is 1101, and the 129 px button ends at 1230, inside the preview, which ends at
        // 1252.
        playButtonParams.topMargin = (int) (screenWidth + 0.09 * screenHeight - 0.14 * screenWidth);
        playButton.setLayoutParams(playButtonParams);
        this.rootLayout.addView(playButton);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing releases the music player. Resuming builds a new one from musicPath,
                // because a released MediaPlayer can't be started again.
                if (isPlaying) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                    playButton.setAlpha(0.8f);

                    if (musicPlayer != null) {
                        musicPlayer.release();
                    }
                } else {
                    try {
                        videoView.resume();
                        playButton.setBackgroundResource(R.drawable.icon_play);
                        playButton.setAlpha(0.8f);

                        if (projectData.musicPath != null) {
                            musicPlayer = new MediaPlayer();
                            musicPlayer.setDataSource(projectData.musicPath);
                            musicPlayer.prepare();
                            musicPlayer.start();
                            musicPlayer.setLooping(true);
                        }
                    } catch (Exception ex) {
                    }
                }
                isPlaying = !isPlaying;
            }
        });
    }

    /**
     * Re-encodes the slideshow from AppConfig.selectedItems into temp_basic1.mp4 in the temp
     * output folder and then makes it the project's video. Its own progressDialog field is
     * separate from the activity's shared one.
     */
    class VideoGenerateTask extends AsyncTask<Void, String, Void> {
        File outputFile;
        ProgressDialog progressDialog;
        String videoPath;

        public VideoGenerateTask() {
            videoPath = AppPaths.getOutputTempFile("temp_basic1.mp4");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(EditVideoActivity.this);
            progressDialog.setTitle("Generating Video..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Empties the temp output folder and recreates the folders before the encoder writes
            // into them.
            ViewFactory.deleteRecursive(new File(AppPaths.getOutputTempDir()));
            AppPaths.createDirectories();

            videoPath = AppPaths.getOutputTempFile("temp_basic1.mp4");
            outputFile = new File(videoPath);
        }

        @Override
        protected Void doInBackground(Void... params) {
            long startTime = System.currentTimeMillis();
            if (outputFile.exists()) outputFile.delete();

            VideoEncoder encoder = new VideoEncoder();

            try {
                encoder.start(outputFile);

                // The progress maximum is the number of photos; progress i+1 is published as each
                // slide starts.
                progressDialog.setMax(AppConfig.selectedItems.size());
                Bitmap previousBitmap = null;
                RequestOptions option;
                Uri uri;

                for (int i = 0; i < AppConfig.selectedItems.size(); i++) {
                    // Errors inside one slide are caught per slide, so a bad photo skips only that
                    // slide and the loop goes on.
                    try {
                        publishProgress(String.valueOf(i + 1));
                        SlideTransition.reset(); // reset transition

                        // Each slide is drawn as a transition from the previous image (previousBitmap) to
                        // the current one. For the first slide, previousBitmap stays null.
                        if (i > 0) {
                            option = new RequestOptions();
                            option.diskCacheStrategy(DiskCacheStrategy.ALL);
                            uri = Uri.fromFile(new File(AppConfig.selectedItems.get(i - 1)));
                            // Integer.MIN_VALUE for both sides is Glide's original-size target;
                            // get() blocks, which is allowed here on the background thread.
                            previousBitmap = Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(uri)
                                    .apply(option)
                                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();
                            int width = previousBitmap.getWidth();
                            int height = previousBitmap.getHeight();

                            // Landscape and portrait images are rotated before being resized to
                            // 640×640; square ones are only resized.
                            if (width > height) {
                                previousBitmap = ViewFactory.resizeBitmap(ViewFactory.rotateBitmap(previousBitmap), 640, 640);
                            } else if (width < height) {
                                previousBitmap = ViewFactory.resizeBitmap(ViewFactory.rotateBitmap(previousBitmap), 640, 640);
                            } else {
                                previousBitmap = ViewFactory.resizeBitmap(previousBitmap, 640, 640);
                            }
                        }

                        option = new RequestOptions();
                        option.diskCacheStrategy(DiskCacheStrategy.ALL);
                        uri = Uri.fromFile(new File(AppConfig.selectedItems.get(i)));
                        Bitmap bitmap = Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(uri)
                                .apply(option)
                                .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        if (width > height) {
                            bitmap = ViewFactory.resizeBitmap(ViewFactory.rotateBitmap(bitmap), 640, 640);
                        } else if (width < height) {
                            bitmap = ViewFactory.resizeBitmap(ViewFactory.rotateBitmap(bitmap), 640, 640);
                        } else {
                            bitmap = ViewFactory.resizeBitmap(bitmap, 640, 640);
                        }

                        //Draw frames
                        for (int j = 0; j < (SlideshowApp.secondsPerSlide * SlideshowApp.frameRate); j++) {
                            // This runs secondsPerSlide * frameRate times per slide, and encoder
                            // output is drained before each new frame is drawn.
                            encoder.drainEncoder(false);
                            encoder.drawFrame(previousBitmap, bitmap);
                        }
                    } catch (Exception ex) {
                    }
                }

                // Called once with true after all slides are drawn, before the encoder is released
                // in finally.
                encoder.drainEncoder(true);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                encoder.release();
            }

            Log.e("TAG", "total time : " + (System.currentTimeMillis() - startTime));

            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Progress strings are the slide numbers from publishProgress, parsed back to int.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            } finally {
                progressDialog = null;
            }

            // Recycles and clears the static slide bitmaps once encoding is over.
            for (Bitmap photo : SlideshowApp.slideBitmaps) {
                photo.recycle();
            }
            SlideshowApp.slideBitmaps.clear();

            // The generated file becomes the new project: a fresh projectData points all three
            // paths at it, dropping the earlier sticker and animation choices, and the preview
            // starts playing it.
            musicDuration = getIntent().getFloatExtra("KEY_DURATION", 1);
            //Đối tượng ProjectData để truyền dữ liệu từ activity này sang activity khác
            projectData = new ThemeItem();
            projectData.clear();
            projectData.previewPath = videoPath;
            projectData.videoPath = videoPath;
            projectData.videoLink = videoPath;

            videoView.setVideoPath(projectData.previewPath);
            videoView.start();
        }
    }
}
