package com.galnorex.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.galnorex.AppPaths;
import com.galnorex.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one music file to AppPaths.getMusicFile(fileName) and refreshes the adapter when done.
 */
public class AdapterDownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url;
    Context context;
    String fileName;
    boolean succeeded = true;
    BaseAdapter adapter;
    boolean cancelled;
    boolean finished;

    public AdapterDownloadTask(Context context, BaseAdapter adapter, ProgressDialog progressDialog, String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        this.adapter = adapter;
        AppPaths.createDirectories();
    }

    public boolean isFinished () {
        return this.finished;
    }

    /**
     * Only sets the flag and does not interrupt the task. The loop stops at the next chunk, and
     * onPostExecute still runs afterwards.
     */
    public void cancelDownload () {
        this.cancelled = true;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show();
        this.succeeded = true;
    }

    protected Void doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Set up the URL connection
            URL downloadUrl = new URL(this.url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();

            // Find the size of the file
            int file_size = connection.getContentLength();

            // Open the download stream
            input = new BufferedInputStream(connection.getInputStream(), 8192);

            // Set up where to put the new document
            String filePath = AppPaths.getMusicFile(this.fileName);
            output = new FileOutputStream(filePath);

            // This will be used to store bytes as they are read
            byte[] data = new byte[1024];

            // This will be used to track the total number of bytes read
            long total_read = 0;

            int count;
            // Read into the data array by buffers
            while ((count = input.read(data)) != -1 && !this.cancelled) {
                total_read += count;
                // long avoids int overflow in total_read * 100. For example, 300 of 1200 bytes
                // gives 25. An unknown size (-1) shows 0.
                int progress = file_size > 0 ? (int) (total_read * 100 / file_size) : 0;
                publishProgress("" + progress);
                output.write(data, 0, count);
            }

            // Clean up
            output.flush();
            output.close();
            input.close();
            // finished stays false when cancelled, so isFinished() can tell a cancel from
            // completion.
            if (!this.cancelled) {
                this.finished = true;
            }
            // Removes the partial file so a cancelled download leaves nothing behind.
            if (this.cancelled) {
                ViewFactory.deleteFile(new File(filePath));
            }

        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            this.succeeded = false;
            // An error still counts as finished unless the user cancelled.
            if (!this.cancelled) {
                this.finished = true;
            }
        } finally {
            // Closes the streams also after a failure; one never opened is null and skipped.
            try (InputStream in = input; OutputStream out = output) {
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected void onProgressUpdate(String... progress) {
        this.progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    protected void onPostExecute(Void unused) {
        if (!this.succeeded) {
            Toast.makeText(this.context, "Can't download", Toast.LENGTH_SHORT).show();
            // A part-written track would otherwise be listed as downloaded.
            ViewFactory.deleteFile(new File(AppPaths.getMusicFile(this.fileName)));
        }
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (final Exception e) {

        } finally {
            this.progressDialog = null;
        }
        // Runs in every case, including failure and cancel, so rows always reflect what is on
        // disk.
        this.adapter.notifyDataSetChanged();
    }
}
