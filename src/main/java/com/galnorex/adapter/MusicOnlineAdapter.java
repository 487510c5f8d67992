/*
 * Lists sound tracks by name in a ListView and starts a download when the user taps the name of a
 * track not yet stored. getView builds every row anew from the layout: it adds a tone icon, a
 * download icon, the name and a divider line, then checks AppPaths for the local music file. One
 * touch listener is attached only to the names of missing tracks. On release it finds the row's
 * list position, opens a ProgressDialog and runs an AdapterDownloadTask with this adapter, then
 * cancels that task if the dialog is dismissed first.
 */
package com.galnorex.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.ListMusicActivity;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;

import java.util.ArrayList;

public class MusicOnlineAdapter extends BaseAdapter {
	private ArrayList<String> names;
	private Context context;
	AssetManager assets;
	private LayoutInflater mInflater;
	boolean isOnline;

	public MusicOnlineAdapter(Context context, ArrayList<String> names, boolean isOnline) {
		this.context = context;
		this.isOnline = isOnline;
		this.names = names;
		this.assets = this.context.getAssets();
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row's icons
		// and listener always match its own position.
		View item = new View(context);
		item = LayoutInflater.from(context).inflate(R.layout.music_online_item_list, parent, false);
		MusicHolder holder = new MusicHolder();
		FrameLayout layoutRoot = (FrameLayout) item
				.findViewById(R.id.layoutRoot);
		
		// Icons sit 3% of the screen width from the left and are 5% of the screen height square,
		// which is 96 pixels on a 1920-pixel-high screen.
		holder.toneIcon = ViewFactory.createIconView(context, (int)(0.03 * MenuActivity.screenWidth), 0, (int)(0.05*MenuActivity.screenHeight), (int)(0.05*MenuActivity.screenHeight));
		holder.downloadIcon= ViewFactory.createActionIconView(context, (int)(0.03 * MenuActivity.screenWidth), 0, (int)(0.05*MenuActivity.screenHeight), (int)(0.05*MenuActivity.screenHeight));
		
		// The name starts at 15% of the screen width, to the right of the icons.
		holder.nameText = ViewFactory.createTextView(context, (int) (0.15 * MenuActivity.screenWidth), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		holder.nameText.setTextAppearance(context, android.R.style.TextAppearance_Small);
		holder.nameText.setTextColor(Color.parseColor("#282828"));
		holder.nameText.setText(names.get(position));
		
		// A one-pixel line across the full width, added first so the icons and text draw over it.
		FrameLayout line = ViewFactory.createLineLayout(context, 0, 0, MenuActivity.screenWidth, 1);
		line.setBackgroundColor(Color.parseColor("#454545"));
		layoutRoot.addView(line);
		
		item.setTag(holder);
		layoutRoot.addView(holder.downloadIcon);
		layoutRoot.addView(holder.toneIcon);
		layoutRoot.addView(holder.nameText);
		
		// Row height is 10% of the screen height, for example 192 pixels on a 1920-pixel screen.
		layoutRoot.getLayoutParams().height=(int)(MenuActivity.screenHeight * 0.1);

		Glide.with(this.context).load(Uri.parse("file:///android_asset/icon_menu/icon_tone.png")).into(holder.toneIcon);
		Glide.with(this.context).load(Uri.parse("file:///android_asset/icon_menu/icon_download_online_bl.png")).into(holder.downloadIcon);
		
		// already downloaded tracks hide the download icon and are not clickable
		if (ViewFactory.fileExists(AppPaths.getMusicFile(names.get(position)))) {
			// A zero size hides the icon while it stays in the layout. No touch listener is set,
			// so tapping the name does nothing.
			holder.downloadIcon.getLayoutParams().width = 0;
			holder.downloadIcon.getLayoutParams().height = 0;
		} else {
			// Sized from ListMusicActivity.screenWidth, unlike the icon's first size, which comes
			// from MenuActivity.
			holder.downloadIcon.getLayoutParams().width = (int) (ListMusicActivity.screenWidth * 0.1);
			holder.downloadIcon.getLayoutParams().height = (int) (ListMusicActivity.screenWidth * 0.1);
			holder.nameText.setOnTouchListener(this.touchListener);
		}
		
		return item;
	}

	/**
	 * Shared by all rows, so it finds its row from the touched view instead of holding a position.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getAction()) {
			// Returning true for the down event is what makes the matching up event reach this
			// listener.
			case MotionEvent.ACTION_DOWN: {
				v.setBackgroundColor(Color.parseColor("#e6f131"));
				break;
			}
			case MotionEvent.ACTION_UP: {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.setBackgroundResource(R.drawable.icon_download_online);
				// Assumes the name's parent is the row root and that its parent is the ListView.
				// getPositionForView maps that row back to its adapter position.
				View row = (View) v.getParent();
				ListView list = (ListView) row.getParent();
				final int position = list.getPositionForView(row);
				final ProgressDialog dialog = new ProgressDialog(context);
				dialog.setMessage("Downloading file. Please wait...");
				dialog.setIndeterminate(false);
				dialog.setMax(100);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setCancelable(true);
				// Spaces are escaped here, before the task receives the URL.
				String url = AppPaths.getSoundUrl(names.get(position));
				url = url.replace(" ", "%20");
				final AdapterDownloadTask task = new AdapterDownloadTask(context, MusicOnlineAdapter.this, dialog, url, names.get(position));
				task.execute();
				
				// Set after execute. If the dialog is dismissed while the task reports it is not
				// finished, the download is cancelled and a toast is shown.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!task.isFinished()) {
							task.cancelDownload();
							Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
						}
					}

				});
				break;
			}
			}
			// Consumes every event, so the view's own click handling never runs.
			return true;
		}
	};

	protected class MusicHolder {
		public ImageView toneIcon;
		public ImageView downloadIcon;
		public TextView nameText;
	}
}
