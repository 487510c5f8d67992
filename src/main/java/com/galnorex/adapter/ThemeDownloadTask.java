/*
 * Downloads one theme file from a URL into the border-theme path from AppPaths. On success it
 * removes the matching entry from the list shown by ThemeActivity.themeAdapter. The dialog is
 * shown in onPreExecute, and a CircularProgressView follows percent updates from the worker
 * thread. Flags set in doInBackground decide the outcome in onPostExecute: success drops the item
 * and marks the static completion text, while failure shows a toast and deletes the file.
 */
package com.galnorex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galnorex.AppPaths;
import com.galnorex.DownloadDialog;
import com.galnorex.ThemeActivity;
import com.galnorex.util.ViewFactory;
import com.galnorex.view.CircularProgressView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ThemeDownloadTask extends AsyncTask<Void, String, Void> {
	
	String url;
	Context context;
	String fileName;
	CircularProgressView progressBar;
	Dialog dialog;
	boolean cancelled;
	boolean downloaded;
	View view;
	int position;
	private ArrayList<FrameItem> items;

	/**
	 * Creates the app directories so the target folder exists before the worker writes to it.
	 */
	public ThemeDownloadTask(Context context, ArrayList<FrameItem> items, int pos, View view, Dialog dialog, CircularProgressView progressBar, String url, String fileName) {
		this.dialog = dialog;
		this.url = url;
		this.context = context;
		this.fileName = fileName;
		this.progressBar = progressBar;
		this.view = view;
		AppPaths.createDirectories();
		this.cancelled = false;
		this.downloaded = false;
		this.position = pos;
		this.items=items;
	}
	
	public boolean isDownloaded() {
		return this.downloaded;
	}

	/**
	 * The flag ends the read loop at its next chunk, and cancel(true) interrupts the worker.
	 * AsyncTask then calls onCancelled, not onPostExecute.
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
			// This is the same path that onPostExecute deletes on failure.
			String filePath = AppPaths.getBorderThemeFile(this.fileName);
			output = new FileOutputStream(filePath);
			
			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;
			while ((count = input.read(data)) != -1) {
				if (cancelled) {
					break;
				}
				total += count;
				// Percent uses long arithmetic, so total*100 cannot overflow. For example, 700 of
				// 1400 bytes gives 50, and an unknown length of -1 gives 0.
				publishProgress("" + (fileLength > 0 ? (int) ((total * 100) / fileLength) : 0));
				output.write(data, 0, count);
			}
			
			if (!cancelled) {
				this.downloaded = true;
			}
			
			output.flush();
			output.close();
			input.close();
			
			// The streams close first, then a partial file left by cancelling is removed.
			if (cancelled) {
				ViewFactory.deleteFile(new File(filePath));
			}
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			succeeded = false;
			if (!cancelled) {
				this.downloaded = false;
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
		// Parses back the percent string sent through publishProgress.
		progressBar.setProgress(Integer.parseInt(progress[0]));
 	}

	@Override
	protected void onPostExecute(Void results) {
		
		
		try {
			if (succeeded) {
				boolean downloaded = this.downloaded;
			}
			
		}
		catch(Exception e) {
			Log.e("xx", e.getMessage());
		}
		
		if (succeeded && downloaded) {
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// position was fixed at construction. The bound check avoids an
					// IndexOutOfBoundsException if the list has since shrunk.
					if(position < items.size()){
						items.remove(position);
					}
					
					// The static adapter is told to redraw after the list changes.
					ThemeActivity.themeAdapter.notifyDataSetChanged();
				}
			});
			
			// A static text view from DownloadDialog, which is null when that dialog has not set
			// it.
			if (DownloadDialog.cancelText!=null) {
				DownloadDialog.cancelText.setText("OK Completed");
			}
			
		}
		
		if (!succeeded)  {
			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
			String filepath = AppPaths.getBorderThemeFile(this.fileName);
			ViewFactory.deleteFile(new File(filepath));
		}
	}

}
