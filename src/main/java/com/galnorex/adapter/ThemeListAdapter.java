/*
 * Shows theme entries as rows with a thumbnail loaded by Glide from a sticker URL, the theme name
 * and a fixed download icon. Each row is built in code on top of the item_list_frame layout, with
 * sizes taken from MenuActivity.screenHeight.
 */
package com.galnorex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.MenuActivity;
import com.galnorex.util.ThemeItem;
import com.galnorex.util.ViewFactory;

import java.util.ArrayList;

public class ThemeListAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces the inflater for every instance.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	
	ArrayList<ThemeItem> items;
	ImageView preview = null;

	public ThemeListAdapter(Context context, ArrayList<ThemeItem> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself rather than the ThemeItem at it.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Inflated with no parent on every call; convertView is not reused.
	        View vi = inflater.inflate(R.layout.item_list_frame, null);        
	        
	        FrameLayout layoutRoot = (FrameLayout) vi.findViewById(R.id.layoutRoot);
	        // Sizes follow the screen height: for 1600 pixels the row is 320 high and the
	        // thumbnail below is 256 square.
	        layoutRoot.getLayoutParams().height = (int)(0.2f * MenuActivity.screenHeight);
	        
	        ImageView imageView = new ImageView(context);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					(int) (0.16f * MenuActivity.screenHeight),
					(int) (0.16f * MenuActivity.screenHeight));
			params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			imageView.setLayoutParams(params);

			layoutRoot.addView(imageView);
			
			ImageView downloadIcon= new ImageView(context);
			// The download icon keeps a 400:150 width-to-height ratio. With a screen height of
			// 1600 it is 96 high and 256 wide.
			FrameLayout.LayoutParams downloadIconParams = new FrameLayout.LayoutParams(
					(int) (0.06f * MenuActivity.screenHeight*400/150),
					(int) (0.06f * MenuActivity.screenHeight));
			downloadIconParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			downloadIconParams.rightMargin = (int) (0.01 * MenuActivity.screenHeight);
			downloadIcon.setLayoutParams(downloadIconParams);
			layoutRoot.addView(downloadIcon);
			
			downloadIcon.setBackgroundResource(R.drawable.icon_download_new);
			
			// The text starts at 17% of the screen height, just right of the 16% thumbnail.
			TextView textView = ViewFactory.createTextView(context, (int)(0.17f * MenuActivity.screenHeight), (int) (0.0 * MenuActivity.screenHeight), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			textView.setText(this.items.get(position).name);
			textView.setTextColor(Color.parseColor("#000000"));
			layoutRoot.addView(textView);
			Glide.with(this.context)
			.load(AppPaths.getGroupStickerUrl(this.items.get(position).icon))
			.into(imageView);
	        
	        return vi;
	    }
}
