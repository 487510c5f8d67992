/*
 * Lets the user pick background music, either from the files in the app's music directory or from
 * any audio file through the system picker. Both paths open CutMusicActivity to choose a start and
 * end. When it returns, cutAudio runs an ffmpeg trim into the music background directory and hands
 * the new path and the project video's duration back as the result. The screen is built from
 * stacked bands sized as fractions of the screen height: header 0–8%, title 8–18%, select button
 * 18–31% and list 31–100%. Screen size, the file list and the adapter live in static fields, and
 * the project comes from EditVideoActivity.projectData.
 */
package com.galnorex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ffmpeg.command.exec.ExecuteResponseHandler;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.adapter.MusicOnlineAdapter;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class ListMusicActivity extends Activity{

    FrameLayout root;
    /**
     * Static so other classes can read the size; each onCreate overwrites it.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Kept static and cleared rather than replaced in setupMusicList, so anything already holding
     * this list sees the refill.
     */
    public static ArrayList<String> musicFiles;
    public static MusicOnlineAdapter musicAdapter;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.WHITE);
        setupHeader();
        setupTitle();
        setupSelectButton();
        setupListPanel();
    }




    public void setupListPanel() {
        // The list band starts at 31% of the height and takes the remaining 69%; a 1920 px screen
        // gives top 595 and height 1324 after truncation.
        FrameLayout flList = ViewFactory.createTopFrame(this, 0, (int) (screenHeight*0.31),
                screenWidth, (int) (screenHeight*0.69));
        root.addView(flList);
        ListView lvitems = new ListView(getApplicationContext());
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                screenWidth* 1,
                LayoutParams.MATCH_PARENT);
        listParams.gravity = Gravity.CENTER;
        lvitems.setLayoutParams(listParams);
        flList.addView(lvitems);
        flList.setBackgroundColor(Color.parseColor("#fafafa"));
        setupMusicList(lvitems);
    }

    public void setupSelectButton(){
        // The select band runs from 18% to 31% of the height: on 1920 px, top 345 and height 249.
        FrameLayout fl = ViewFactory.createTopFrame(this, 0,(int) (screenHeight*0.18),
                screenWidth, (int) (screenHeight*0.13));

        root.addView(fl);

        // A centred arrow image 60% of the width and 8% of the height sits behind the white label.
        FrameLayout flArrow = ViewFactory.createCenterFrame(this, 0,
                0, (int) (screenWidth*0.6), (int) (screenHeight*0.08));

        flArrow.setBackgroundResource(R.drawable.triangle);

        fl.addView(flArrow);
        TextView lblSelectYourMusic = ViewFactory.createCenterText(getApplicationContext(), (int) (screenWidth*0.0),
                0, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lblSelectYourMusic.setTextAppearance(this, android.R.style.TextAppearance_Small);
        lblSelectYourMusic.setTextColor(Color.parseColor("#ffffff"));
        lblSelectYourMusic.setText("Tap here to select\n music from your phone");
        fl.addView(lblSelectYourMusic);

        FrameLayout line = ViewFactory.createLineFrame(this, 0, 0,
                screenWidth, 2);
        line.setBackgroundColor(Color.parseColor("#282828"));
        fl.addView(line);

        // The whole band, not just the label, opens the picker.
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAudioPicker();
            }
        });
    }

    public void setupTitle(){
        FrameLayout fl = ViewFactory.createTopFrame(this, 0,(int) (screenHeight*0.08),
                screenWidth, (int) (screenHeight*0.10));

        root.addView(fl);

        FrameLayout line = ViewFactory.createLineFrame(this, 0,
                0, screenWidth, 2);

                line.setBackgroundColor(Color.parseColor("#ff73b0"));
        fl.addView(line);
        TextView lblName = ViewFactory.createCenterText(getApplicationContext(), (int) (screenWidth*0.0),
                0, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lblName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        lblName.setTextColor(Color.parseColor("#ff73b0"));
        lblName.setText("Library Music");
        fl.addView(lblName);
    }

    public void setupHeader() {
        FrameLayout fl = ViewFactory.createTopFrame(this, 0, 0,
                screenWidth, (int) (screenHeight*0.08));
        root.addView(fl);
        // The close icon is a square 4.5% of the width, inset 7%; on a 1080 px screen that is 48
        // px at x = 75.
        ImageView imgClose = ViewFactory.createLeftImage(this, (int) (screenWidth*0.07),
                (int) (screenWidth*0.0), (int) (screenWidth*0.045),
                (int) (screenWidth*0.045));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon_menu/icon_x.png"))
                .into(imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fl.addView(imgClose);
        TextView lblName = ViewFactory.createLeftText(getApplicationContext(), (int) (screenWidth*0.15),
                0, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lblName.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        lblName.setTextColor(Color.parseColor("#333333"));
        lblName.setText("Music");
        fl.addView(lblName);
    }

    /**
     * These codes let onActivityResult tell a picker result (3) from a cutter result (5).
     */
    int pickRequestCode = 3;
    int cutRequestCode = 5;

    public void openAudioPicker() {
        Intent setAudioIntent = new Intent();
        setAudioIntent.setType("audio/*");
        setAudioIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(setAudioIntent, "Open Audio (mp3) file"),
                pickRequestCode);
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // A picked file goes to the cutter first. If the path cannot be resolved, the user is told
        // and stays on this screen.
        if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
            String audioPath = "";
            // data is read without a check; only a RESULT_OK from the chooser reaches here.
            Uri selectedAudioUri = data.getData();
            try {
                audioPath = ViewFactory.getPathFromUri(this, selectedAudioUri);
                Intent intent = new Intent(this, CutMusicActivity.class);
                intent.putExtra("audio", audioPath);
                startActivityForResult(intent, cutRequestCode);
            } catch (Exception e) {
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
            }
        }
        // The cutter returns the file in "trim_link" and the range in whole seconds; an end of 0,
        // whether missing or zero, means there is nothing to trim.
        if (resultCode == RESULT_OK && requestCode == cutRequestCode) {
            try {
                String link = data.getStringExtra("trim_link");
                int start_sec = data.getIntExtra("start_sec", 0);
                int end_sec = data.getIntExtra("end_sec", 0);
                if (end_sec == 0)
                    return;
                // Any exception while reading the result or starting the trim is swallowed,
                // leaving the user on this screen.
                cutAudio(link, "" + start_sec, "" + end_sec);
            } catch (Exception e) {
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ProgressDialog progressDialog;
    String outputPath;

    public void cutAudio(String audio, String start, String end) {
        // An indeterminate dialog that every exit path below dismisses and nulls.
        progressDialog = ProgressDialog.show(this, "Add Audio...", "", true);
        progressDialog.show();
        // Creates the output directories before ffmpeg writes into them.
        AppPaths.createDirectories();
        ArrayList<String[]> listCMD = new ArrayList<String[]>();

        // An empty path means "no music": the project's music is cleared and the screen closes at
        // once with duration 0.
        if (!audio.equals("")) {

            long durAudio = getAudioDurationMs(audio);
            // A 0 from getAudioDurationMs means the file had no readable duration, so it is
            // rejected before any ffmpeg work.
            if (durAudio == 0) {
                try {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                } catch (Exception e) {
                } finally {
                    progressDialog = null;
                }
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
                return;
            }
            // The duration sent back is the project video's length in milliseconds, not the
            // audio's.
            duration = getAudioDurationMs(EditVideoActivity.projectData.videoPath);
            File audioFile = new File(audio);
            // The output goes to the music background directory, named ViewFactory.uniquePrefix()
            // followed by the source file name.
            outputPath = AppPaths.getMusicBackgroundDir() + "/" + ViewFactory.uniquePrefix() + audioFile.getName();
            listCMD.add(FfmpegCommands.buildTrimCommand(audio, outputPath, start, end));

            // outputPath is passed as the chain's audio argument, so the trimmed file, not the
            // source, becomes "linkAudio".
            runFfmpegChain(0, listCMD, outputPath, EditVideoActivity.projectData.videoPath);
        } else {
            duration = 0;
            EditVideoActivity.projectData.musicPath = null;
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
            Intent i = new Intent();
            i.putExtra("link_video", EditVideoActivity.projectData.videoLink);
            i.putExtra("linkAudio", audio);
            i.putExtra("duration", duration);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    long duration = 0;

    /**
     * Returns the length in milliseconds, or 0 when anything fails, including missing metadata,
     * since parseInt of null throws and the return in finally drops the exception. Parsing as int
     * limits it to about 24.8 days.
     */
    public long getAudioDurationMs(String uri) {
        int time =0;
        try {
            Uri u = Uri.parse(uri);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, u);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            time = Integer.parseInt(durationStr);
        }catch (Exception e){

        }finally {

            return time;
        }

    }

    // Runs the ffmpeg commands one after another and returns the result after the last one
    private void runFfmpegChain(final int index, final ArrayList<String[]> list,
                                final String audio, final String video) {
        // For a one-command list, index 0 gives next 1, which equals the list size, so onFinish
        // ends the chain after that command.
        final int next = index + 1;
        try {
            // getInstance is called for its effect only; its return value is ignored before the
            // static ffmpeg field is read.
            ApiHelperHolder.getInstance(this);
            ApiHelperHolder.ffmpeg.execute(list.get(index),
                    new ExecuteResponseHandler() {
                        // Each command gets its own handler, so this flag covers only the current
                        // command and is read in onFinish.
                        boolean failed;

                        @Override
                        public void onFailure(String message) {
                            Log.d("TAG", "Fail with output " + message);
                            failed = true;
                        }

                        @Override
                        public void onProgress(String message) {
                            Log.d("TAG", "Started command : ffmpeg " + message);
                            try {
                                // Wrapped in try because the dialog may already be dismissed and
                                // null.
                                progressDialog.setMessage("Processing" + message);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onStart() {
                            Log.d("X", "Started command : ffmpeg " + list);
                        }
                        @Override
                        public void onFinish() {
                            // Only onFinish advances the chain. A failed command ends it with a
                            // notice and no result; the user stays on this screen.
                            if (failed || next == list.size()) {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing())
                                        progressDialog.dismiss();
                                } catch (Exception e) {
                                } finally {
                                    progressDialog = null;
                                }
                                if (failed) {
                                    Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent i = new Intent();
                                i.putExtra("linkAudio", audio);
                                // duration holds the video length set in cutAudio.
                                i.putExtra("duration",duration);
                                setResult(RESULT_OK, i);
                                finish();
                            }else {
                                // Recurses from inside the callback, so commands never overlap.
                                runFfmpegChain(next, list, audio, video);
                            }
                        }

                        @Override
                        public void onSuccess(String message) {
                        }
                    });
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    public void setupMusicList(ListView musicListView) {
        // Reuses the static list so that the adapter below and any earlier holder share one
        // instance.
        if (musicFiles != null)
            musicFiles.clear();
        else musicFiles = new ArrayList<String>();
        // The list is filled before the adapter is created, so the first layout already shows the
        // local files.
        loadMusicFiles(musicFiles);
        musicAdapter = new MusicOnlineAdapter(this, musicFiles, true);
        musicListView.setAdapter(musicAdapter);
        musicListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos,
                                            long id) {
                        // The position maps into musicFiles, which holds names only; getMusicFile
                        // rebuilds the full path, and a tap on a file that no longer exists does
                        // nothing.
                        String path = AppPaths.getMusicFile(musicFiles.get(pos));
                        if (ViewFactory.fileExists(path)) {
                            Intent intent = new Intent(ListMusicActivity.this, CutMusicActivity.class);
                            intent.putExtra("audio", path);
                            startActivityForResult(intent, cutRequestCode);
                        }
                    }
                });
        // MusicLoadTask's static items are reset before each run so results from an earlier screen
        // do not carry over.
        MusicLoadTask.items = new ArrayList<>();
        new MusicLoadTask(this, musicListView, null, true).execute();
    }

    public void loadMusicFiles(ArrayList<String> musicFiles) {
        String dir = AppPaths.getMusicDir();
        File musicDir = new File(dir);


        musicDir.mkdir();
        File[] contents = musicDir.listFiles();
        if (contents != null && contents.length > 0) {
            for (int i = 0; i < contents.length; i++) {
                String name = contents[i].getName();
                // Extensions match by substring, so a name like "song.mp3.part" is listed too.
                if (name.contains(".mp3") || name.contains(".aac")
                        || name.contains(".mid") || name.contains(".ogg")
                        || name.contains(".wav")) {
                    musicFiles.add(contents[i].getName());
                }
            }
        }
    }
}
