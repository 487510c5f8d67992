/*
 * Fills a list with square tiles for files, each half the screen width. Each tile shows a
 * Glide-loaded image of the file and, for names containing mp4, a centred play icon. Every tile is
 * rebuilt from item_list_frame on each getView call.
 */
package com.galnorex.adapter;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.MyVideoActivity;
import com.galnorex.util.ViewFactory;

import java.io.File;
import java.util.ArrayList;

public class VideoFileAdapter extends BaseAdapter {
	private final ArrayList<File> files;
	private LayoutInflater inflater;
	FileHolder holder = null;
	private MyVideoActivity activity;
	boolean loadVideo;
	public VideoFileAdapter(MyVideoActivity activity, ArrayList<File> files, boolean loadVideo) {
		this.activity = activity;
		this.loadVideo = loadVideo;
		this.files = files;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflated anew each time; convertView is not reused.
		View itemView = inflater.inflate(R.layout.item_list_frame,null);

		final FrameLayout layoutRoot = (FrameLayout) itemView
				.findViewById(R.id.layoutRoot);
		
		// The tile side is half the screen width, for example 540 on a 1080-pixel screen.
		int width = MyVideoActivity.screenWidth / 2;
		int height = MyVideoActivity.screenWidth / 2;

		layoutRoot.getLayoutParams().width = MyVideoActivity.screenWidth / 2;
		layoutRoot.getLayoutParams().height = MyVideoActivity.screenWidth / 2;
		
		FrameLayout imageContainer = ViewFactory.createFrameLayout(activity, 0, 0, width, height);
		layoutRoot.addView(imageContainer);
		// The root's item_background_photo stays visible around this one-pixel inset.
		imageContainer.setPadding(1, 1, 1, 1);
		layoutRoot.setBackgroundResource(R.drawable.item_background_photo);

		ImageView imageView = new ImageView(activity);
		// The image square is 86% of the tile: (int)(540*0.86) = 464 on a 1080-pixel screen.
		int squareWidth = (int)(MyVideoActivity.screenWidth/2*0.86);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(squareWidth, squareWidth);
		params.gravity = Gravity.CENTER;
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(params);
		imageContainer.addView(imageView);
		
		// Glide loads a file Uri built from the file's path.
		Glide.with(activity)
				.load(Uri.fromFile(new File(files.get(position).getPath())))
				.into(imageView);
		
		// This is a substring test, so any name containing mp4 gets the overlay, not only names
		// ending in .mp4.
		if (files.get(position).getName().contains("mp4")) {
			ImageView play = new ImageView(activity);
			// The play icon is 30% of the tile, which is 162 pixels at screen width 1080.
			squareWidth = (int)(MyVideoActivity.screenWidth / 2 * 0.3);
			params = new FrameLayout.LayoutParams(squareWidth, squareWidth);
			params.gravity = Gravity.CENTER;
			play.setBackgroundResource(R.drawable.icon_play);
			play.setLayoutParams(params);
			imageContainer.addView(play);
		}
		return itemView;
	}

	protected class FileHolder {
		
	}
}
