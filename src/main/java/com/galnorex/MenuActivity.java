/*
 * Shows a full-screen home menu: a top banner plus touch buttons, all sized from the display, each
 * opening another screen, a store page or a policy page. onCreate stores the display size in the
 * static fields that every layout calculation reads. It then either asks for storage write
 * permission (API 23 and up) or starts AssetLoadTask directly; that task copies bundled theme
 * assets to storage on a background thread, and a granted or already held permission also starts
 * it. onActivityResult routes returns from the theme screen, an image picker into the cropper, and
 * an audio picker into CutMusicActivity. showMusicDialog plays a chosen track in a looping
 * MediaPlayer inside a dialog and shuts the player down when the dialog is dismissed.
 */
package com.galnorex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.util.ViewFactory;
import com.galnorex.ladyload.AllProductsActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.ArrayList;

public class MenuActivity extends Activity {
    FrameLayout rootLayout;
    FrameLayout contentLayout;
    /**
     * Holds every menu button; buildMenu docks it at the bottom of rootLayout under the banner.
     */
    FrameLayout buttonLayout;
    /**
     * Request code for ThemeAniActivity; onActivityResult matches it to open GalleryActivity after
     * a successful return.
     */
    int themeRequestCode = 1792;
    /**
     * Written in onCreate before buildMenu runs, and every size and margin in buildMenu is a
     * fraction of these two values.
     */
    public static int screenWidth, screenHeight;
    /**
     * Instance initializers run when the object is constructed, before this instance's onCreate,
     * so these read whatever an earlier instance stored, or 0 if none has run yet.
     */
    int widthCache = MenuActivity.screenWidth;
    /**
     * Example with a stored 720x1280 display: 1280 - 1280/15 (85) - 720*626/720 (626) = 569.
     */
    int contentHeight = MenuActivity.screenHeight - MenuActivity.screenHeight / 15 - MenuActivity.screenWidth * 626 / 720;

    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Static, so the value outlives this activity instance; it is set false before GalleryActivity
     * is opened and true before the theme screen is opened.
     */
    static boolean galleryMode = true;
    MediaPlayer mediaPlayer;
    /**
     * Starts at 0, so the first back press always lands in the toast branch of onBackPressed.
     */
    long lastBackPressTime;
    com.google.android.gms.ads.BaseAdView adView;

    @Override
    protected void onResume() {
        // The three lifecycle overrides forward to the ad view only when one is set, so the
        // activity runs unchanged without an ad.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        LoaderHolder.getLoader(this).release();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects window features
        // once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        Display display = getWindowManager().getDefaultDisplay();
        // Stored before buildMenu and the content layout below, because both size their views from
        // these fields.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        rootLayout = (FrameLayout) findViewById(R.id.layout_root);

        // Runtime storage permission exists from API 23; on older versions it is granted at
        // install, so the asset copy can start at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissionIfNeeded();
        } else {
            new AssetLoadTask().execute();
        }

        ApiHelperHolder.getInstance(this);
        // Needs rootLayout found first, since every banner and button is added to it.
        buildMenu();
        rootLayout.setBackgroundColor(0xffffffff);

        // Added after buildMenu, so this square (screen width on both sides) is the last child of
        // the FrameLayout and draws above the menu views.
        contentLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);

        contentLayout.setLayoutParams(params);
        rootLayout.addView(contentLayout);
    }

    /**
     * Worked sizes for a 720x1280 display: the banner is 734 wide and 734*528/1024 = 378 high,
     * placed 7% (89 px) down, so buttonLayout gets 1280 - 89 - 378 = 813 px. The title text is
     * half the width (360) and 360*82/751 = 39 high. Each button's image comes from a bundled
     * asset loaded by Glide.
     */
    public void buildMenu() {
        // build top
        ImageView imvTop = ViewFactory.createImageView(this, 0, (int) (screenHeight * 0.07)
                , (int) (screenWidth * 1.02), (int) (screenWidth * 1.02 *528/1024));
        // Glide loads the bundled asset through the android_asset file URI and fills the view
        // asynchronously.
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/menu_new/top_bg.jpg"))
                .into(imvTop);
        rootLayout.addView(imvTop);

        // build top text
        ImageView imvTopText = ViewFactory.createImageView(this, 0, (int) (screenHeight*0.02),
                (int) (screenWidth * 0.5), (int) (screenWidth * 0.5 * 82 / 751));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/menu_new/title_text.png"))
                .into(imvTopText);
        rootLayout.addView(imvTopText);

        // build buttonLayout
        buttonLayout = ViewFactory.createFrameLayout(this, 0, 0, screenWidth, screenHeight - (int) (screenHeight*0.07) - (int)(screenWidth * 1.02 * 528 / 1024));
        // Its height is what the top image leaves, so it sits at the bottom, below that image.
        ((FrameLayout.LayoutParams) buttonLayout.getLayoutParams()).gravity = Gravity.BOTTOM;
        rootLayout.addView(buttonLayout);

        { // build make video
            final ImageView imvMakeVideo = new ImageView(this);
            // Top row: three squares of 0.28 width at left with 0.05 margin, centre, and right
            // with 0.05 margin, so they cover 0.05–0.33, 0.36–0.64 and 0.67–0.95 of the width,
            // leaving 0.03 gaps.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.topMargin = (int) (screenHeight * 0.02);
            params.leftMargin = (int) (screenWidth * 0.05);
            imvMakeVideo.setLayoutParams(params);
            buttonLayout.addView(imvMakeVideo);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_make_video.png"))
                    .into(imvMakeVideo);

            // Shrinks the icon to 80% while pressed and restores it on release, acting only on
            // ACTION_UP. Returning true consumes ACTION_DOWN, which is what makes the view receive
            // the later ACTION_UP at all.
            imvMakeVideo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imvMakeVideo.setScaleX(0.8F);
                        imvMakeVideo.setScaleY(0.8F);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        imvMakeVideo.setScaleX(1F);
                        imvMakeVideo.setScaleY(1F);

                        // Cleared here; the library button sets it back to true.
                        galleryMode = false;
                        Intent intent = new Intent(MenuActivity.this, GalleryActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });

        }

        { // build gallery
            final ImageView imvGallery = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            params.gravity =  Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = (int) (screenHeight * 0.02);
            imvGallery.setLayoutParams(params);
            buttonLayout.addView(imvGallery);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_gallery.png"))
                    .into(imvGallery);

            imvGallery.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imvGallery.setScaleX(0.8F);
                            imvGallery.setScaleY(0.8F);
                            break;
                        case MotionEvent.ACTION_UP:
                            imvGallery.setScaleX(1F);
                            imvGallery.setScaleY(1F);

                            // Opens MyVideoActivity without touching galleryMode.
                            Intent intent = new Intent(MenuActivity.this, MyVideoActivity.class);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        { // build library
            final ImageView imvTheme = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            params.gravity =  Gravity.TOP | Gravity.RIGHT;
            params.topMargin = (int) (screenHeight * 0.02);
            params.rightMargin = (int) (screenWidth * 0.05);
            imvTheme.setLayoutParams(params);
            buttonLayout.addView(imvTheme);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_library.png"))
                    .into(imvTheme);

            imvTheme.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imvTheme.setScaleX(0.8F);
                            imvTheme.setScaleY(0.8F);
                            break;
                        case MotionEvent.ACTION_UP:
                            imvTheme.setScaleX(1F);
                            imvTheme.setScaleY(1F);
                            // Set true before the theme screen opens; a RESULT_OK from that screen
                            // sends the user on to GalleryActivity with galleryMode set back to
                            // false.
                            galleryMode = true;
                            Intent intent = new Intent(MenuActivity.this, ThemeAniActivity.class);
                            // Started for a result so onActivityResult can match themeRequestCode.
                            startActivityForResult(intent, themeRequestCode);
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        { // build rate app
            final ImageView imvRateApp = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            params.gravity =  Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            // Second row sits one button height plus 5% of screen height below the first; for
            // 720x1280 that is 25 + 201 + 64 = 290 px from the top of buttonLayout.
            params.topMargin = (int) (screenHeight * 0.02) + (int) (screenWidth * 0.28) + (int) (screenHeight*0.05);
            // With CENTER_HORIZONTAL, FrameLayout adds leftMargin to the centred position, so this
            // button moves 0.20 of the width (144 px at 720) right of centre.
            params.leftMargin = (int) (screenWidth * 0.20);
            imvRateApp.setLayoutParams(params);
            buttonLayout.addView(imvRateApp);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_rate_app.png"))
                    .into(imvRateApp);

            imvRateApp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imvRateApp.setScaleX(0.8F);
                            imvRateApp.setScaleY(0.8F);
                            break;
                        case MotionEvent.ACTION_UP:
                            imvRateApp.setScaleX(1F);
                            imvRateApp.setScaleY(1F);
                            // Built from this app's own package name, so it opens the store page
                            // of whichever package is installed.
                            String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            startActivity(intent);

                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        { // build ads
            final ImageView imvAds = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.28), (int) (screenWidth * 0.28));
            params.gravity =  Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin = (int) (screenHeight * 0.02) + (int) (screenWidth * 0.28) + (int) (screenHeight*0.05);
            // A negative left margin moves this button the same 0.20 of the width left of centre,
            // mirroring the rate button.
            params.leftMargin = -(int) (screenWidth * 0.20);
            imvAds.setLayoutParams(params);
            buttonLayout.addView(imvAds);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_ad.png"))
                    .into(imvAds);

            imvAds.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imvAds.setScaleX(0.8F);
                            imvAds.setScaleY(0.8F);
                            break;
                        case MotionEvent.ACTION_UP:
                            imvAds.setScaleX(1F);
                            imvAds.setScaleY(1F);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens the store details page of a fixed package id rather than this
                            // app's.
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facechangervideo"));
                            startActivity(intent);

                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        }

        { // build policy
            final ImageView imvPolicy = new ImageView(this);
            // The two small icons are 0.15 of the width, placed in the bottom corners 1% of screen
            // height above the bottom edge and 0.07 of the width in from the sides.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.15), (int) (screenWidth * 0.15));
            params.gravity =  Gravity.BOTTOM | Gravity.LEFT;
            params.bottomMargin = (int) (screenHeight * 0.01);
            params.leftMargin = (int) (screenWidth * 0.07);
            imvPolicy.setLayoutParams(params);
            buttonLayout.addView(imvPolicy);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/icon_policy.png"))
                    .into(imvPolicy);

            imvPolicy.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // No press scaling here; only the release opens the page, and true is still
                    // returned so the release is delivered.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Opens a fixed policy web page in whatever app handles ACTION_VIEW.
                            intent.setData(Uri.parse("http://203.0.113.10/policy/policy.html"));
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
        }

        { // build other apps
            final ImageView btnOther = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (screenWidth * 0.15), (int) (screenWidth * 0.15));
            params.gravity =  Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = (int) (screenHeight * 0.01);
            params.rightMargin = (int) (screenWidth * 0.07);
            btnOther.setLayoutParams(params);
            buttonLayout.addView(btnOther);

            Glide.with(this)
                    .load(Uri.parse("file:///android_asset/menu_new/top_app.png"))
                    .into(btnOther);

            btnOther.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Opens AllProductsActivity; like the policy icon, this button has no
                            // press feedback.
                            Intent allProducts = new Intent(MenuActivity.this, AllProductsActivity.class);
                            startActivity(allProducts);

                            break;
                    }

                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // exit only when back is pressed twice within one second
        if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Press once again to exit!",
                    Toast.LENGTH_SHORT).show();
        }

        // Updated after both branches, so each press that shows the toast opens a fresh one-second
        // window.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Copies bundled theme assets off the main thread. failed is written in doInBackground and
     * read in onPostExecute, which runs on the main thread after the background work has finished.
     */
    public class AssetLoadTask extends AsyncTask<Void, Void, Void> {
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creates the target directories before any copy.
            AppPaths.createDirectories();

            try {
                // The presence of one known file marks the whole folder as copied, so a copy
                // stopped after that file was written is not repeated. Any exception skips the
                // remaining steps of this block and is told once the task ends.
                if (!ViewFactory.fileExists(AppPaths.getBorderThemeFile("bother1.png"))) {
                    ViewFactory.copyAssets(MenuActivity.this, getAssets(), "bother", AppPaths.getBorderThemeDir());
                }

                if (!ViewFactory.fileExists(AppPaths.getAniThemeFile("theme1/icon_theme1.png"))) {
                    ViewFactory.copyAssets(MenuActivity.this, getAssets(), "theme", AppPaths.getAniThemeDir());
                }

                // An empty .nomedia file in each of the three theme folders tells the platform's
                // media scanner to skip their images, so the theme files stay out of the user's
                // gallery.
                AppPaths.createEmptyFile(AppPaths.getAniThemeDir() + "/theme1", ".nomedia");
                AppPaths.createEmptyFile(AppPaths.getAniThemeDir() + "/theme2", ".nomedia");
                AppPaths.createEmptyFile(AppPaths.getAniThemeDir() + "/theme3", ".nomedia");
            } catch (Exception e) {
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The toast is shown here because onPostExecute runs on the main thread.
            if (failed)
                Toast.makeText(MenuActivity.this, "Can't copy themes", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Becomes true once any result arrives for the storage request, after which
     * requestPermissionIfNeeded does nothing.
     */
    boolean permissionHandled = false;

    /**
     * Returns false when it has just asked for the permission, so the copy then waits for
     * onRequestPermissionsResult. When the permission is already held, it starts AssetLoadTask and
     * returns true. Below API 23 it returns true without starting anything, and onCreate starts
     * the task itself in that case.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                return false;
            } else {
                new AssetLoadTask().execute();
            }
        }
        return true;
    }

    public void requestPermissionIfNeeded() {
        if (!permissionHandled) {
            checkStoragePermission();
        }
    }

    /**
     * Only storagePermissionRequestCode is matched in onRequestPermissionsResult.
     */
    final int storagePermissionRequestCode = 289;
    final int requestCodeTwo = 290;
    final int requestCodeThree = 291;
    final int requestCodeFour = 292;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted; nothing runs and
        // permissionHandled stays false, so a later call can ask again.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case storagePermissionRequestCode:
                        // Only one permission is requested, so the first entry decides.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            new AssetLoadTask().execute();
                        } else {
                            Toast.makeText(this, "Storege Permission Denied",
                                    Toast.LENGTH_SHORT).show();
                        }

                    permissionHandled = true;
                    break;

                default:
                    // Any other request code goes to the platform handling.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }

    /**
     * Each check is a separate if rather than an else-if, so every request code is tested; the
     * platform handler is called last in all cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK for request code 1 carries the audio path and display name as the extras
        // link_audio and name_audio, which are passed to showMusicDialog.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final String audioPath = data.getStringExtra("link_audio");
                final String audioName = data.getStringExtra("name_audio");

                showMusicDialog(audioPath, audioName);
            }
        }

        if (requestCode == themeRequestCode && resultCode == RESULT_OK){
            galleryMode = false;
            startActivity(new Intent(MenuActivity.this, GalleryActivity.class));
        }

        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                String path = resultUri.getPath();


            }
        }

        // The picked image URI is sent to the cropper with guidelines on; the cropped result
        // returns to this method under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            CropImage.activity(imageUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(MenuActivity.this);
        }

        // The picked URI is converted to a file path for CutMusicActivity; any exception from the
        // conversion or the launch shows a toast instead.
        if (requestCode == pickAudioRequestCode && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                String audioPath = ViewFactory.getPathFromUri(MenuActivity.this, uri);
                Intent i = new Intent(MenuActivity.this, CutMusicActivity.class);
                i.putExtra("audio", audioPath);

                startActivity(i);

            } catch (Exception e) {
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code matched for picked audio in onActivityResult.
     */
    int pickAudioRequestCode = 3;

    /**
     * Sizes come from ListMusicActivity.screenWidth, not this class's field. At 720 the dialog is
     * 648 wide and 648/1.7 = 381 high, and each bottom button is 324 by 76.
     */
    public void showMusicDialog(final String audioPath, final String audioName) {
        final Dialog dialog = new Dialog(MenuActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);

        final double ratio = 1.7;
        dialog.getWindow().setLayout((int) (ListMusicActivity.screenWidth*0.9), (int) (ListMusicActivity.screenWidth*0.9/ratio));
        final int dialogWidth = (int) (ListMusicActivity.screenWidth*0.9);
        final int dialogHeight = (int) ((ListMusicActivity.screenWidth*0.9/ratio));

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);

        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        // btnCancel
        final FrameLayout btnCancel = new FrameLayout(getApplicationContext());
        params = new FrameLayout.LayoutParams(dialogWidth/2, (int) (dialogHeight*0.2));
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        btnCancel.setLayoutParams(params);
        btnCancel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        rootLayout.addView(btnCancel);
        // Dismissing the dialog triggers the dismiss listener set at the end of this method, which
        // shuts the player down.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });
        TextView tvBtnCancel = new TextView(getApplicationContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tvBtnCancel.setLayoutParams(params);
        tvBtnCancel.setText("Cancel");
        tvBtnCancel.setTextColor(Color.WHITE);
        tvBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        btnCancel.addView(tvBtnCancel);

        // btnAdd
        FrameLayout btnAdd = new FrameLayout(getApplicationContext());
        params = new FrameLayout.LayoutParams(dialogWidth/2, (int) (dialogHeight*0.2));
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        btnAdd.setLayoutParams(params);
        btnAdd.setBackgroundColor(Color.parseColor("#419ea9"));
        TextView tvBtnAdd = new TextView(getApplicationContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tvBtnAdd.setLayoutParams(params);
        tvBtnAdd.setText("Add Music");
        tvBtnAdd.setTextColor(Color.WHITE);
        tvBtnAdd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        btnAdd.addView(tvBtnAdd);
        rootLayout.addView(btnAdd);
        // Dismisses first, so the dismiss listener shuts the player down before the comparison
        // below runs.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnCancel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();

                if (EditVideoActivity.projectData.musicPath == null) {
                    int remindTime = mediaPlayer.getDuration();
                } else {
                    if (!EditVideoActivity.projectData.musicPath.equals(audioPath)) {
                        int remindTime = mediaPlayer.getDuration();
                    }
                }
            }
        });

        // prepare() is synchronous and blocks until the file is ready, so start() can follow it
        // directly. On an IOException the player is released and the method returns before any
        // further views are added and before show(), so no dialog appears.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {
            mediaPlayer.release();
            Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
            return;
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        final ImageView btnPlay = ViewFactory.createButtonImageView(getApplicationContext(), dialogWidth/3, -(dialogWidth/14), dialogWidth/6, dialogWidth/6);
        btnPlay.setBackgroundResource(R.drawable.icon_play_music);
        rootLayout.addView(btnPlay);
        // Shows the pressed image on press; on release it restores the normal image and toggles
        // between pause and start.
        btnPlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnPlay.setBackgroundResource(R.drawable.icon_play_music_press);

                        break;
                    case MotionEvent.ACTION_UP:
                        btnPlay.setBackgroundResource(R.drawable.icon_play_music);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }

                        break;
                }

                return true;
            }
        });

        TextView tvNameValue = ViewFactory.createTextView(getApplicationContext(), dialogWidth/30, dialogHeight/40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        String showName;
        // Names over 20 characters keep their first 19 plus "..": a 25-character name shows as 21
        // characters, while one of exactly 20 is shown whole.
        if (audioName.length() > 20) {
            showName = audioName.substring(0, 19) + "..";
        } else {
            showName = audioName;
        }
        tvNameValue.setText("Name: " + showName);
        tvNameValue.setTextColor(Color.BLACK);
        tvNameValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        rootLayout.addView(tvNameValue);

        // Splits milliseconds into h:m:s with no zero padding; for example, 245000 ms gives 0
        // hours, 4 minutes and 5000 ms left, i.e. 5 seconds, shown as "0:4:5".
        int duration = mediaPlayer.getDuration();
        int hour = duration / (1000 * 60 * 60);
        duration = duration - hour * 1000 * 60 * 60;
        int minute = duration / (1000 * 60);
        duration = duration - minute * 1000 * 60;
        int second = duration / 1000;

        TextView tvDurationValue = ViewFactory.createTextView(getApplicationContext(), dialogWidth/30, dialogHeight/4, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvDurationValue.setText("Duration: " + hour + ":" + minute + ":" + second);
        tvDurationValue.setTextColor(Color.BLACK);
        tvDurationValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        rootLayout.addView(tvDurationValue);

        TextView tvMusicValue = ViewFactory.createTextView(getApplicationContext(), dialogWidth/30, dialogHeight/2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvMusicValue.setText("Music: Freestockmusic");
        tvMusicValue.setTextColor(Color.BLACK);
        tvMusicValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        rootLayout.addView(tvMusicValue);

        // The dismiss listener is attached in the same call right after show(), before any user
        // input can dismiss the dialog.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If any of these shutdown calls throws, the field is set to null.
                try {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    mediaPlayer = null;
                }
            }
        });
    }

    public void doThing(View view) {
    }

}
