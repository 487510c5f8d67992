/*
 * Fetches a remote list of animator entries off the UI thread and appends them to a grid.
 * doInBackground runs fetchItems, which sends a GET to the URL read in the constructor and
 * rebuilds items from the JSON array when success is 1. onPostExecute then runs showResult on the
 * UI thread. showResult dismisses the shared progress indicator and, when visible is set, turns
 * each entry into a FrameItem in the caller's frameItems list. The new cells appear only if that
 * list backs ThemeAniActivity.themeAdapter.
 */
package com.galnorex;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.galnorex.adapter.FrameItem;
import com.galnorex.ladyload.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimatorLoadTask extends AsyncTask<String, String, String> {
    Activity activity;
    JsonParser client = new JsonParser();
    JSONArray jsonArray = null;
    /**
     * Static, so every instance shares it; each constructor call overwrites it.
     */
    private static String serviceUrl;
    /**
     * Replaced at the start of each fetchItems call, before any network work, so showResult always
     * finds a list, possibly empty.
     */
    public ArrayList<HashMap<String, String>> items;
    GridView gridView;
    ArrayList<FrameItem> frameItems;
    boolean visible;

    @Override
    protected String doInBackground(String... params) {
        return fetchItems(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    public AnimatorLoadTask(Activity activity, ArrayList<FrameItem> frameItems, GridView gridView, boolean visible) {
        this.activity = activity;
        this.gridView = gridView;
        this.visible = visible;
        this.frameItems = frameItems;
        serviceUrl = AppPaths.getLibAnimatorListUrl();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns "" when no JSON came back and null otherwise; showResult ignores this value and
     * reads items. A null answer shows no error toast here, so the user sees only "No New Item!".
     */
    protected String fetchItems(String... args) {
        items = new ArrayList<>();
        ArrayList<NameValuePair> params = new ArrayList<>();
        JSONObject json = client.makeHttpRequest(serviceUrl, "GET", params);

        if (json == null) {
            return "";
        }
        Log.d("All Products: ", json.toString());
        try {
            int success = json.getInt("success");

            if (success == 1) {
                jsonArray = json.getJSONArray("table_lib_animator_slideshow2018");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    String id = c.getString("id");
                    String icon = c.getString("icon");
                    String link = c.getString("link");
                    String lock = c.getString("lock");

                    // Runs once per entry, not once per fetch.
                    AppPaths.createDirectories();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", id);
                    map.put("icon", icon);
                    map.put("link", link);
                    map.put("lock", lock);
                    items.add(map);
                }
            } else {
                // The list stays empty, so showResult adds "No New Item!" after this toast.
                showLoadError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Entries added before the failure are kept; the failure is told like a refused list.
            showLoadError();
        }
        return null;
    }

    /**
     * Shows "Load Error" from the background thread, as toasts must be shown on the UI thread.
     */
    private void showLoadError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Load Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on the UI thread after fetchItems. Example: three entries with visible false show no
     * toast and add nothing to the grid; with visible true the grid is shown and three FrameItems
     * are appended.
     */
    protected void showResult(String result) {
        try {
            ProgressHelper.dismissProgress();
            if (items.size() == 0)
                Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
            if (visible) {
                if (items.size() == 0)
                    return;
                gridView.setVisibility(View.VISIBLE);
                for (int j = 0; j < items.size(); j++) {
                    String lin = items.get(j).get("link");
                    String ico = items.get(j).get("icon");
                    String lock = items.get(j).get("lock");
                    // The id is dropped and the four numeric arguments are zero; only link, icon
                    // and lock come from the server.
                    FrameItem data = new FrameItem(lin, ico, 0, 0, 0, 0, lock);
                    frameItems.add(data);
                }
                ThemeAniActivity.themeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }
}
