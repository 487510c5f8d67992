/*
 * Downloads the music catalogue off the UI thread and appends tracks not yet stored on the device
 * to a shared music list. fetchItems sends a GET to the URL set by the constructor, skips each
 * track whose file already exists and records a failure code. showResult then picks a toast from
 * the list size and that code. When showList is set, it also adds each link to
 * ListMusicActivity.musicFiles and refreshes musicAdapter.
 */
package com.galnorex;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galnorex.util.ViewFactory;
import com.galnorex.ladyload.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLoadTask extends AsyncTask<String, String, String> {
    Activity activity;
    JsonParser client = new JsonParser();
    JSONArray jsonArray = null;
    private static String musicUrl;
    /**
     * Static and public, so it is shared by every instance and readable from other classes; each
     * fetchItems call replaces it.
     */
    public static ArrayList<HashMap<String, String>> items;
    ListView listView;
    FrameLayout container;
    boolean showList;
    /**
     * 0 means no failure was recorded. 1 means the server did not answer or did not report
     * success, and 2 means the JSON could not be parsed.
     */
    int errorCode = 0;

    @Override
    protected String doInBackground(String... params) {
        return fetchItems(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    public MusicLoadTask(Activity activity, ListView listView, FrameLayout container, boolean showList) {
        this.activity = activity;
        this.listView = listView;
        this.container = container;
        this.showList = showList;
        musicUrl = AppPaths.getMusicListUrl();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns "" when no JSON came back and null otherwise; showResult looks only at items and
     * errorCode.
     */
    protected String fetchItems(String... args) {
        items = new ArrayList<HashMap<String, String>>();
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = client.makeHttpRequest(musicUrl, "GET", params);
        // No answer is recorded as a failure, which showResult reports as a connection problem.
        if (json == null) {
            errorCode = 1;
            return "";
        }
        Log.d("All Products: ", json.toString());
        try {
            int success = json.getInt("success");
            if (success == 1) {
                jsonArray = json.getJSONArray("table_music");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String id = c.getString("id");
                    String link = c.getString("link");

                    // Makes sure the music directory exists before the per-track file check; it
                    // runs once per entry.
                    ViewFactory.createDirectory(AppPaths.getMusicDir());
                    // Tracks already on disk are left out, so a catalogue of five with two stored
                    // yields three items and errorCode 0.
                    if (!ViewFactory.fileExists(AppPaths.getMusicFile(link))) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("link", link);
                        items.add(map);
                    }
                }
            } else {
                errorCode = 1;
            }
        } catch (JSONException e) {
            // Entries parsed before the failure stay in items; if any are present, showResult
            // shows no toast and still lists them.
            errorCode = 2;
            e.printStackTrace();
        }
        return null;
    }

    protected void showResult(String result) {
        try {
            // With an empty list, a failure (errorCode 1 or 2) maps to the connection message and
            // errorCode 0, every track already downloaded, to "No New Item!".
            if (items.size() == 0) {
                if (errorCode != 0)
                    Toast.makeText(activity, "Can't Connect Internet!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
            }
            // With showList false nothing is added to the shared list; only the toast above may
            // appear.
            if (showList) {
                if (items.size() == 0)
                    return;
                listView.setVisibility(View.VISIBLE);
                // Each link goes into this array and is also appended to
                // ListMusicActivity.musicFiles, before the single refresh of musicAdapter below.
                String[] listLink = new String[items.size()];
                for (int j = 0; j < items.size(); j++) {
                    listLink[j] = items.get(j).get("link");
                    ListMusicActivity.musicFiles.add(listLink[j]);
                }
                ListMusicActivity.musicAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

}
