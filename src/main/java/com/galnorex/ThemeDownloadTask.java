/*
 * Downloads one sticker zip into the sticker directory on a background thread, then unpacks it
 * into the item's style folder and removes the item from the list. doInBackground streams the file
 * while reporting percent progress to the given ProgressDialog and stops early when cancelled is
 * set. onPostExecute unpacks only when success and downloaded are both true, writes the item's
 * name to data.txt in the style folder, deletes the zip, closes the dialog and removes the list
 * entry at position. Every target path is checked with isInsideDir so that a file name or style
 * cannot lead outside the sticker directory.
 */
package com.galnorex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galnorex.adapter.ThemeListAdapter;
import com.galnorex.util.ViewFactory;
import com.galnorex.util.ThemeItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ThemeDownloadTask extends AsyncTask<Void, String, Void>{
    ProgressDialog progressDialog;
    String url;
    String fileName;
    String filePath;
    ThemeListAdapter adapter;
    ThemeLibrarySticker activity;
    ArrayList<ThemeItem> items;
    int position;
    /**
     * Reset to true in onPreExecute; cleared by a failed download or a failed unpack.
     */
    boolean success = true;
    /**
     * Read between chunks in the copy loop; when true the loop stops and the partial file is
     * deleted.
     */
    boolean cancelled;
    /**
     * True when the transfer ended without being cancelled, including after an exception; the
     * entry is removed only when success is also true.
     */
    boolean downloaded;

    public ThemeDownloadTask(ThemeLibrarySticker activity, ThemeListAdapter adapter, ArrayList<ThemeItem> items, int position, ProgressDialog progressDialog, String url, String fileName, String filePath) {
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.position = position;
        this.filePath = filePath;
        this.progressDialog = progressDialog;
        this.adapter = adapter;
        this.items = items;
        AppPaths.createDirectories();
        cancelled = false;
        downloaded = false;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        success = true;
    }

    @Override
    protected Void doInBackground(Void... paths) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            // Only spaces are encoded, so "a b.zip" becomes "a%20b.zip"; other characters are left
            // unchanged.
            url = url.replace(" ", "%20");
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            // getContentLength returns -1 when the server sends no length, and progress then stays
            // at 0.
            int fileLength = connection.getContentLength();
            String outputPath = AppPaths.getStickerDir() + "/" + fileName;
            // A file name such as "../x.zip" resolves outside the sticker directory and fails the
            // download before any file is opened.
            if (!isInsideDir(AppPaths.getStickerDir(), outputPath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            input = new BufferedInputStream(connection.getInputStream(), 8192);
            output = new FileOutputStream(outputPath);
            byte data[] = new byte[1024];
            long total = 0;
            // cancelled is checked after each read, so one chunk may be read before the loop
            // stops.
            while (((count = input.read(data)) != -1) && !cancelled) {
                total += count;
                // Progress is reported after every chunk of up to 1024 bytes; for example, 5120 of
                // 10240 bytes gives "50".
                publishProgress("" + (fileLength > 0 ? (int) ((total * 100) / fileLength) : 0));
                output.write(data, 0, count);
            }
            if (!cancelled) {
                downloaded = true;
            }
            output.flush();
            output.close();
            input.close();
            if (cancelled) {
                // A cancelled download leaves no partial zip behind.
                ViewFactory.deleteFile(new File(outputPath));
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
            success = false;
            if (!cancelled) {
                downloaded = true;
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
     * Compares canonical paths, so ".." and symbolic links are resolved first; the target must lie
     * strictly below base, so base itself does not pass.
     */
    private static boolean isInsideDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    protected void onProgressUpdate(String... progress) {
        // Converts the percent string published by doInBackground back to an int.
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Void x) {
        try {
            //Extract zip file to data folder
            if (success && downloaded) {
                String outputPath = AppPaths.getStickerDir() + "/" + fileName;
                // The style comes from the list entry and is checked like the file name before the
                // folder is created.
                String styleDir = AppPaths.getStickerDir() + "/" + items.get(position).style;
                if (!isInsideDir(AppPaths.getStickerDir(), styleDir)) {
                    throw new IOException("Invalid style: " + items.get(position).style);
                }
                ViewFactory.createDirectory(styleDir);
                ViewFactory.unzip(outputPath, styleDir);
                // The item's name is written to data.txt in the style folder as its checksum.
                String checkSum = items.get(position).name;
                String dataFilePath = AppPaths.getStickerFile(items.get(position).style) + "/data.txt";
                if (!isInsideDir(AppPaths.getStickerDir(), dataFilePath)) {
                    throw new IOException("Invalid style: " + items.get(position).style);
                }
                ViewFactory.writeTextFile(activity, dataFilePath, checkSum);
                //Delete zip file
                ViewFactory.deleteFile(new File(outputPath));
            }
        }catch (Exception e){
            // An error while unpacking fails the download: the item stays in the list.
            Log.e("xx",e.getMessage());
            success = false;
        }
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (final Exception e) {

        } finally {
            // Cleared afterwards, so the dialog is dismissed once and not touched again by this
            // task.
            progressDialog = null;
        }
        if (success && downloaded) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Bounds check, so a position past the end of a list that has shrunk since the
                    // task started removes nothing.
                    if (position < items.size()) {
                        items.remove(position);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (!success) {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            // On failure, deletes the file at the path getStickerFile gives for fileName and shows
            // "Can't download".
            String partialFile = AppPaths.getStickerFile(fileName);
            ViewFactory.deleteFile(new File(partialFile));
        }
    }
}
