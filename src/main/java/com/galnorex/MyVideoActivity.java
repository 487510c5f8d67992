/*
 * Shows a two-column grid of the .mp4 and .jpg files in one directory, under a header of asset
 * images with a back button and an icon that opens another activity, and a banner ad along the
 * bottom. onCreate measures the screen into static fields, builds the header, and then calls
 * loadVideoList, which adds the grid and starts a background listing. Each matching file is handed
 * to the UI thread, placed at the front of the shared videoFiles list, and the adapter is
 * refreshed. An empty result shows a toast. When an ad loads, the grid is shrunk by the banner
 * height.
 */
package com.galnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.slideshowtransition.R;
import com.galnorex.adapter.VideoFileAdapter;
import com.galnorex.util.ViewFactory;
import com.galnorex.ladyload.AllProductsActivity;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity {
	FrameLayout rootLayout;
	/**
	 * These are static, so they hold the sizes from the latest onCreate; the header, grid and
	 * ad-listener layout math all read them.
	 */
	public static int screenWidth;
	public static int screenHeight;
    public VideoFileAdapter videoAdapter;
    
    /**
     * The adapter is given this same list object, so it must only change on the UI thread and be
     * followed by notifyDataSetChanged.
     */
    public ArrayList<File> videoFiles = new ArrayList<File>();
    GridView gridView;
    AdView adView ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myvideo_layout);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		videoFiles.clear();
		rootLayout = (FrameLayout) findViewById(R.id.layoutRoot);
		// The header is 271/1440 of the screen width tall; on a 1080 px wide screen, 1080*271/1440
		// = 203 after integer truncation.
		FrameLayout topLayout = ViewFactory.createFrameLayout(this, 0, 0, screenWidth,
				screenWidth *271 / 1440);
		rootLayout.addView(topLayout);
		rootLayout.setBackgroundColor(Color.WHITE);
		// The title image is 241/1440 of the width, so 180 px on a 1080 px screen, shorter than
		// the 203 px header.
		ImageView titleImg = ViewFactory
				.createImageView(this, 0, 0, screenWidth, screenWidth * 241 / 1440);
		
		topLayout.addView(titleImg);
		Glide.with(MyVideoActivity.this).load(Uri.parse("file:///android_asset/menu_new/title_library.png")).into(titleImg);
		
		
		//menustudio
		ImageView menustudio = ViewFactory.createSubtitleImageView(this,(int) (((screenWidth)*0.10*0.40)*0), -(int) (((screenWidth)*0.10*0.40)*90/686), (int)((screenWidth)*0.40), (int)(((screenWidth)*0.40)*90/686));
		// Its x is multiplied by 0, so it is always 0. It is 40% of the width wide with a 90:686
		// aspect, so 432 by 56 px on a 1080 px screen, raised 5 px.
		topLayout.addView(menustudio);
		Glide.with(MyVideoActivity.this).load(Uri.parse("file:///android_asset/menu_new/title_studio.png")).into(menustudio);
		
		// This is a square of 8% of the screen height, 3% of the width from the left and lifted 1%
		// of the height.
		ImageView menuapp = ViewFactory.createIconView(this, (int)((screenWidth)*0.03),-(int)(screenHeight * 0.01), (int)(screenHeight*0.08), (int)(screenHeight*0.08));
		Glide.with(MyVideoActivity.this).load(Uri.parse("file:///android_asset/menu_new/top_app.png")).into(menuapp);
			topLayout.addView(menuapp);
			
			menuapp.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// It fires only on finger lift; returning true for every action keeps the
					// gesture on this view so ACTION_UP arrives.
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:

						Intent intentapp = new Intent(MyVideoActivity.this,AllProductsActivity.class);
						startActivity(intentapp);
				
						
						break;
					default:
						break;
					}

					return true;
				}
			});

		// This is a square button 4% of the screen height on each side.
		ImageView btnback = ViewFactory.createButtonView(this, (int) (screenWidth * 0.03),(int) (screenHeight * 0.00), (int)(screenHeight * 0.04), (int)(screenHeight * 0.04));
		btnback.setBackgroundResource(R.drawable.back_change);
		topLayout.addView(btnback);
		
		btnback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press tints it yellow, and the lift resets it to white and finishes this
				// activity.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnback.setBackgroundColor(Color.parseColor("#e6f131"));
					
				break;
				case MotionEvent.ACTION_UP:
					
					btnback.setBackgroundColor(Color.parseColor("#ffffff"));
					
					MyVideoActivity.this.finish();
					break;
				default:
					break;
				}
				return true;
			}
		});

		// This needs rootLayout and the screen sizes set above, since loadVideoList reads both.
		loadVideoList();
		
		 // Khởi tạo quảng cáo
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.adUnitIdBanner);
        
        // Thêm quảng cáo vào view
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom gravity pins the banner over the lower part of the grid until onAdLoaded resizes
        // the grid.
        adParams.gravity = Gravity.BOTTOM;
       
        adView.setLayoutParams(adParams);
        rootLayout.addView(adView);
        // Tải một quảng cáo
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("9B82D6413B84B2143568DF5EDEB5F46E").build();
        adView.loadAd(adRequest);
        
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
                // On a 1080x1920 screen the grid was 1920-203-20 = 1697 px, where 20 is
                // (int)(1080*0.10*271/1440). Here the banner height is also subtracted. gridView
                // already exists because loadVideoList ran before the ad request.
                FrameLayout.LayoutParams gridViewParams = new FrameLayout.LayoutParams(
                		FrameLayout.LayoutParams.MATCH_PARENT, screenHeight - AdSize.SMART_BANNER.getHeightInPixels(MyVideoActivity.this) - screenWidth *271 / 1440 - (int)(screenWidth*0.10* 271 /1440));
                gridViewParams.gravity = Gravity.TOP;
                gridViewParams.topMargin=(screenWidth *271 / 1440)-(int)(screenWidth*0.10* 271 /1440);
                gridView.setLayoutParams(gridViewParams);
            }
            
            @Override
            public void onAdFailedToLoad(int code) {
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
	    protected void onPause() {
	        // These checks skip the ad calls when adView is still null.
	        if (adView != null) {
	            adView.pause();
	        }
	        super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	        super.onResume();
	        if (adView != null) {
	            adView.resume();
	        }
	    }
	    
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
	/**
	 * This finishes the activity whatever view is passed; the id is read but not used.
	 */
	public void doThing(View v) {

		v.getId();
		finish();
	}

	public void loadVideoList() {
		
		gridView = new GridView(this);
		android.widget.FrameLayout.LayoutParams gridViewParams = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, screenHeight - screenWidth * 271 / 1440 - (int)(screenWidth*0.10* 271 /1440));
		gridViewParams.gravity = Gravity.TOP;
 		// The top margin is the header height minus the same 20 px term, so with the example
 		// numbers the grid starts at 183 px and overlaps the header bottom by 20 px.
 		gridViewParams.topMargin = (screenWidth *271 / 1440)-(int)(screenWidth*0.10* 271/1440);
		
		gridView.setLayoutParams(gridViewParams);
		
		gridView.setNumColumns(2);
		rootLayout.addView(gridView);

		File fileDirectory = new File(AppPaths.getPhotoCollageDir());
		// The adapter starts empty; LoadVideosTask fills videoFiles afterwards.
		videoAdapter = new VideoFileAdapter(this, videoFiles, true);
		gridView.setAdapter(videoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// This is a substring test, so any name containing ".mp4" opens SaveActivity with
				// KEY_LINK_VIDEO. Every other file opens the collage SaveActivity with "linksave".
				// A failure to start either one shows a toast.
				if(videoFiles.get(position).getName().contains(".mp4")){
					try{
	            		Intent intent = new Intent(MyVideoActivity.this, SaveActivity.class);
	            	
	            		intent.putExtra("KEY_LINK_VIDEO", videoFiles.get(position).getPath());
	            		startActivity(intent);
	            	}catch(Exception e){
	            		Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
	            	}
				}else{
					try{
	            		Intent intent = new Intent(MyVideoActivity.this, com.galnorex.collagephoto.SaveActivity.class);
	            	
	            		intent.putExtra("linksave", videoFiles.get(position).getPath());
	            		startActivity(intent);
	            	}catch(Exception e){
	            		Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
	            	}
				}
				
			}
		});
		// The directory is passed through the constructor, and execute gets no arguments, so
		// doInBackground ignores params.
		LoadVideosTask loadVideosTask = new LoadVideosTask(fileDirectory);
		loadVideosTask.execute();

	}

	public class LoadVideosTask extends AsyncTask<File, File, Void> {
		File directory;

		public LoadVideosTask(File directory) {
			super();
			this.directory = directory;
		}

		@Override
		protected void onProgressUpdate(File... values) {

			addVideo(values);
		}

		protected void addVideo(File... files) {
			super.onProgressUpdate(files);
			// Inserting at index 0 puts each file before those already added, so the grid shows
			// them in the reverse of the listing order.
			videoFiles.add(0, files[0]);
			videoAdapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(File... params) {

			// listFiles returns null if the path is not a readable directory; that case adds
			// nothing and ends with the empty-list toast.
			File[] files = directory.listFiles();

			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					// The name is kept if ".mp4" or ".jpg" appears anywhere in it, not only as the
					// suffix.
					if(files[i].getName().contains(".mp4") || files[i].getName().contains(".jpg")){
						// publishProgress posts the file to the UI thread, so this background
						// thread never touches videoFiles itself.
						publishProgress(files[i]);
					}
					

				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			checkEmpty(result);
		}

		protected void checkEmpty(Void result) {
			super.onPostExecute(result);
			// This is checked once the listing task has finished; zero files, including a missing
			// directory, shows the toast.
			if (videoFiles.size() == 0) {
				Toast.makeText(MyVideoActivity.this, "No Video Create",
						Toast.LENGTH_SHORT).show();

			}

		}
	}
}
