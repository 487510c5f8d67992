/*
 * Downloads a theme archive on a background thread into its own folder under getAniThemeDir and
 * publishes percent progress to a ProgressDialog. After a complete copy it checks every entry
 * path, unzips into getAniThemeDir, deletes the archive and adds a .nomedia file to the theme
 * folder. A cancel stops the copy loop and deletes the partial archive. Any exception marks the
 * task failed, and onPostExecute then shows a toast and deletes the archive path.
 */
package com.galnorex.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galnorex.AppPaths;
import com.galnorex.util.ViewFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url;
    Context context;
    String fileName;
    boolean succeeded = true;
    /**
     * Written by cancelDownload and polled by the copy loop in doInBackground.
     */
    boolean cancelled;
    boolean finished;

    public DownloadTask(Context context, ProgressDialog progressDialog, String url, String fileName) {
        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.fileName = fileName;
        AppPaths.createDirectories();
        this.cancelled = false;
        this.finished = false;
    }

    public boolean isFinished () {
        return this.finished;
    }

    public void cancelDownload () {
        this.cancelled = true;
        // cancel(true) also interrupts the worker, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so the dialog dismissal and toast there do not run for this task.
        this.cancel(true);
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
            this.url = this.url.replace(" ", "%20");
            URL downloadUrl = new URL(this.url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();

            // Find the size of the file
            int file_size = connection.getContentLength();

            // Open the download stream
            input = new BufferedInputStream(connection.getInputStream(), 8192);

            // Set up where to put the new document
            String archivePath = AppPaths.getAniThemeDir() + "/" + this.fileName + "/" + this.fileName + ".ip";

            // The theme folder has to exist before FileOutputStream can create the archive inside
            // it.
            ViewFactory.createDirectory(AppPaths.getAniThemeDir() + "/" +this.fileName);
            output = new FileOutputStream(archivePath);

            // This will be used to store bytes as they are read
            byte[] data = new byte[1024];

            // This will be used to track the total number of bytes read
            long total_read = 0;

            int count;
            // Read into the data array by buffers
            while ((count = input.read(data)) != -1 && !this.cancelled) {
                total_read += count;
                // long keeps total_read * 100 from overflowing int on large files. For example,
                // 512000 of 1024000 bytes gives 50. An unknown size (-1) shows 0.
                int progress = file_size > 0 ? (int) (total_read * 100 / file_size) : 0;
                publishProgress("" + progress);
                output.write(data, 0, count);
            }

            // Set before the streams close, so a later failure in close or extraction leaves
            // finished true with succeeded false.
            if (!this.cancelled) {
                this.finished = true;
            }
            // Clean up
            output.flush();
            output.close();
            input.close();
            if (this.cancelled) {
                ViewFactory.deleteFile(new File(archivePath));
            }
            else {
                // Extract the archive, remove it and keep the folder out of the media scanner
                checkArchiveEntries(archivePath, AppPaths.getAniThemeDir());
                ViewFactory.unzip(archivePath, AppPaths.getAniThemeDir());
                ViewFactory.deleteFile(new File(archivePath));
                AppPaths.createEmptyFile(AppPaths.getAniThemeDir() + "/" + this.fileName, ".nomedia");
            }
        } catch (Exception e) {
            // A bad URL, a network error or a rejected entry all end here; onPostExecute later
            // deletes the archive path.
            Log.e("Error: ", e.getMessage());
            this.succeeded = false;
            if (!this.cancelled) {
                this.finished = true;
            }
        } finally {
            // Closes the streams also after a failure; one never opened is null and skipped.
            try (InputStream in = input; OutputStream out = output) {
            } catch (IOException e) {
            }
        }

        return null;
    }

    /**
     * Resolves each entry name against the canonical target and throws IOException for any result
     * outside it. With base /d, "a/b.png" gives /d/a/b.png and passes, while "../x" gives /x and
     * fails. Adding the separator stops a sibling such as /dx from matching the prefix /d. Only
     * entry headers are read.
     */
    private static void checkArchiveEntries(String archive, String targetDir) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String entryPath = new File(basePath, entry.getName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                    throw new IOException("Archive entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            zip.close();
        }
    }

    protected void onProgressUpdate(String... progress) {
        this.progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    protected void onPostExecute(Void unused) {
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (final Exception e) {

        } finally {
            this.progressDialog = null;
        }
        if (this.succeeded && this.finished) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
        if (!this.succeeded) {
            Toast.makeText(this.context, "Can't download", Toast.LENGTH_SHORT).show();
            String archivePath = AppPaths.getAniThemeDir() + "/" + this.fileName + "/" + this.fileName + ".ip";
            // Only the archive is removed; files unzipped before a failure stay on disk.
            ViewFactory.deleteFile(new File(archivePath));
        }
    }
}
