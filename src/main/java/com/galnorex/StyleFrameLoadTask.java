/*
 * Downloads the global style-frame catalogue off the UI thread and appends entries whose icon is
 * not yet cached to the caller's styleItems list. fetchItems sends a GET and keeps only entries
 * whose icon file is missing from the style icon directory. showResult then turns each kept entry
 * into a FrameData and refreshes ListStyleFrameActivity.adapter after each append. A missing
 * answer, a refused list and a parse failure are not told apart. Whenever they leave items empty,
 * they all end in the same "No New Item!" toast.
 */
package com.galnorex;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galnorex.adapter.FrameData;
import com.galnorex.util.ViewFactory;
import com.galnorex.ladyload.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyleFrameLoadTask extends AsyncTask<String, String, String> {
    Activity activity;
    JsonParser client = new JsonParser();
    JSONArray jsonArray = null;
    /**
     * Static and overwritten by each constructor call, so all instances share the latest value.
     */
    private static String styleUrl;
    public ArrayList<HashMap<String, String>> items;
    ArrayList<FrameData> styleItems;

    @Override
    protected String doInBackground(String... params) {
        return fetchItems(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    public StyleFrameLoadTask(Activity activity, ArrayList<FrameData> styleItems) {
        this.activity = activity;
        this.styleItems = styleItems;
        styleUrl = AppPaths.getStyleFrameGlobalUrl();
    }

    protected String fetchItems(String... args) {
        items = new ArrayList<>();
        ArrayList<NameValuePair> params = new ArrayList<>();
        JSONObject json = client.makeHttpRequest(styleUrl, "GET", params);

        if (json == null) {
            return "";
        }
        Log.d("All Products: ", json.toString());
        try {
            int success = json.getInt("success");

            if (success == 1) {
                jsonArray = json.getJSONArray("table_style_frame_editor_gobal");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String id = c.getString("id");
                    String icon = c.getString("icon");
                    String link = c.getString("link");
                    String style = c.getString("style");

                    AppPaths.createDirectories();
                    // StyleGridAdapter saves a downloaded icon under this same path, so an icon
                    // shown once in the grid keeps its entry out of later fetches.
                    if (!ViewFactory.fileExists(AppPaths.getStyleIconDir() + "/" + icon)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("link", link);
                        map.put("style", style);
                        items.add(map);
                    }
                }
            }
        } catch (JSONException e) {
            // Entries parsed before the failure stay in items and are still appended.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread after fetchItems and has no exception handling of its own.
     */
    protected void showResult(String result) {
        // Empty covers no answer, a refused list, a parse failure before the first entry, and
        // every icon already cached.
        if (items.size() == 0)
            Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
        if (items.size() == 0)
            return;
        for (int j = 0; j < items.size(); j++) {
            String link = items.get(j).get("link");
            String icon = items.get(j).get("icon");
            String style = items.get(j).get("style");
            // FrameData takes style, link and icon in that order; the id is dropped.
            FrameData data = new FrameData(style, link, icon);
            styleItems.add(data);
            // The adapter must be backed by styleItems for each append to show up; it is null
            // once the screen is destroyed.
            if (ListStyleFrameActivity.adapter != null) {
                ListStyleFrameActivity.adapter.notifyDataSetChanged();
            }
        }

    }
}
