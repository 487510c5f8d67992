/*
 * Downloads a zip archive with the .ip extension into the animated-theme folder, unpacks it there
 * on success and adds a badge icon to the given container. A ProgressDialog shown in onPreExecute
 * takes percent updates from the worker and is dismissed and dropped once the task ends. The
 * worker's flags succeeded and downloaded steer onPostExecute. When both are true it unzips,
 * deletes the archive and adds the badge. When succeeded is false, including when unzipping
 * throws, it shows a toast and deletes the archive.
 */
package com.galnorex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.slideshowtransition.R;
import com.galnorex.AppPaths;
import com.galnorex.MenuActivity;
import com.galnorex.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class IpDownloadTask extends AsyncTask<Void, String, Void> {
	
	String url;
	Context context;
	String fileName;
	ProgressDialog dialog;
	boolean cancelled;
	boolean downloaded;
	int position;
	private ArrayList<FrameItem> items;
	FrameLayout container;

	/**
	 * Creates the app directories up front so the theme folder exists when the worker opens the
	 * archive for writing.
	 */
	public IpDownloadTask(Context context, ArrayList<FrameItem> items, int pos, ProgressDialog dialog, String url, String fileName, FrameLayout container) {
		this.dialog = dialog;
		this.url = url;
		this.context = context;
		this.fileName = fileName;
		AppPaths.createDirectories();
		this.cancelled = false;
		this.downloaded = false;
		this.position = pos;
		this.items=items;
		this.container = container;
	}
	
	public boolean isDownloaded() {
		return this.downloaded;
	}

	/**
	 * The flag stops the read loop at its next chunk. cancel(true) interrupts the worker, and
	 * AsyncTask then calls onCancelled instead of onPostExecute.
	 */
	public void cancelDownload() {
		this.cancelled = true;
		this.cancel(true);
	}
	
	boolean succeeded = true;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
		succeeded =true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		InputStream input = null;
		OutputStream output = null;
		try {
			url = url.replace(" ", "%20");
			URL downloadUrl = new URL(url);
			URLConnection connection = downloadUrl.openConnection();
			connection.connect();
			
			int fileLength = connection.getContentLength();
			input = new BufferedInputStream(connection.getInputStream(), 8192);
			// The archive path is the theme folder plus fileName plus .ip, the same path that
			// onPostExecute unzips and deletes.
			String filePath = AppPaths.getAniThemeDir() + "/" + fileName+".ip";
			output = new FileOutputStream(filePath);
			
			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;
			while ((count = input.read(data)) != -1) {
				if (cancelled) {
					break;
				}
				total += count;
				// Long arithmetic keeps total*100 from overflowing; for example, 3000 of 12000
				// bytes gives 25. With an unknown length of -1, progress stays 0.
				publishProgress("" + (fileLength > 0 ? (int) ((total * 100) / fileLength) : 0));
				output.write(data, 0, count);
			}
			
			if (!cancelled) {
				this.downloaded = true;
			}
			
			
			output.flush();
			output.close();
			input.close();
			
			// Deleting only after the streams close removes a partially written archive when the
			// user cancelled.
			if (cancelled) {
				ViewFactory.deleteFile(new File(filePath));
			}
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			succeeded = false;
			if (!cancelled) {
				this.downloaded = true;
			}
			return null;
		} finally {
			// Closes the streams also after a failure; one never opened is null and skipped.
			try (InputStream in = input; OutputStream out = output) {
			} catch (Exception e) {
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Parses the percent string published by the worker and shows it on the dialog.
		dialog.setProgress(Integer.parseInt(progress[0]));
 	}

	@Override
	protected void onPostExecute(Void results) {
		
		try {
			if (succeeded && downloaded) {
				// extract the downloaded archive into the theme folder, then remove it
				String filePath = AppPaths.getAniThemeDir() + "/" + fileName+".ip";
				ViewFactory.unzip(filePath, AppPaths.getAniThemeDir());
				ViewFactory.deleteFile(new File(filePath));
			}
		}
		catch(Exception e) {
			Log.e("xx", e.getMessage());
			// Marking failure here sends a broken archive into the toast-and-delete branch below.
			succeeded = false;
		}
		
		try {
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		catch(Exception e) {
			
		} finally {
			// The reference is dropped even if dismiss throws.
			dialog = null;
		}
		
		// onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at once.
		// The cast requires context to be an Activity.
		if (succeeded && downloaded) {
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ImageView icon = new ImageView(context);
					// The badge is 0.3 of half the screen width, with a 300:247 width-to-height
					// ratio. For screenWidth 1080 it is 162 by 133 pixels, with 32-pixel margins
					// from the bottom right.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(0.3*MenuActivity.screenWidth/2f),
							(int)(0.3*MenuActivity.screenWidth/2.0*247/300));
					params.bottomMargin = (int)(MenuActivity.screenWidth/2 * 0.06);
					params.rightMargin = (int)(MenuActivity.screenWidth/2 * 0.06);
					params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
					icon.setLayoutParams(params);
					icon.setBackgroundResource(R.drawable.icon_use);
					container.addView(icon);
				}
			});
			
		}
		
		if (!succeeded)  {
			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
			String filepath = AppPaths.getAniThemeDir() + "/" + fileName+".ip";
			ViewFactory.deleteFile(new File(filepath));
		}
	}

}
