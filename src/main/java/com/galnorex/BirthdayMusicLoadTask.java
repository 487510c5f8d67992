/*
 * Fetches a JSON list of birthday frame entries on a background thread and turns the new ones into
 * FrameItem objects on the UI thread. loadProducts requests the list from url, skips entries whose
 * file already exists on disk and fills items with one string map per entry. populateList then
 * parses each map into a FrameItem, appends it to the list given to the constructor and refreshes
 * the static ListFrameActivity.adapter. The items field is the only state passed between the two
 * phases, so populateList relies on loadProducts having run first.
 */
package com.galnorex;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galnorex.adapter.FrameItem;
import com.galnorex.ladyload.JsonParser;
import com.galnorex.util.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BirthdayMusicLoadTask extends AsyncTask {
    Activity activity;
    JsonParser jsonParser = new JsonParser();
    /**
     * This task's own list address, so a later task does not change it.
     */
    private String url;
    JSONArray jsonArray = null;
    ArrayList<FrameItem> frameItems;
    /**
     * Replaced with a new empty list at the start of every loadProducts call, before the request
     * is made, so populateList sees an empty list after a null reply.
     */
    public ArrayList<HashMap<String, String>> items;
    String name;

    public BirthdayMusicLoadTask(Activity ac, String url, ArrayList<FrameItem> list) {
        this.activity = ac;
        this.name = name;
        this.frameItems = list;
        this.url = url;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are passed on, but loadProducts never reads them; the address
        // comes from url.
        return loadProducts((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object s) {
        populateList((String) s);
    }

    protected String loadProducts(String... args) {
        try {
            items = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // make request
            JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
            // A null reply returns "" with no error toast; items stays empty, so populateList
            // shows only "No New Item!".
            if (json == null) {
                return "";
            }

            Log.d("All Products: ", json.toString());
            // A missing "success" key throws JSONException, which the catch below reports as a
            // load error.
            int success = json.getInt("success");
            if (success == 1) {
                jsonArray = json.getJSONArray("table_birthday_music_2018");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    // Storing each json item in variable
                    String id = c.getString("id");
                    String icon = c.getString("icon");
                    String link = c.getString("link");
                    String size_w = c.getString("size_w");
                    String size_h = c.getString("size_h");
                    String pad_x = c.getString("pad_x");
                    String pad_y = c.getString("pad_y");
                    AppPaths.createDirectories();
                    // An entry whose file already exists at getBorderThemeFile(link) is skipped,
                    // so only entries not yet on disk are listed; for example, 5 entries with 2
                    // already saved give 3 items.
                    boolean isFileExist=ViewFactory.fileExists(AppPaths.getBorderThemeFile(link));
                    if(!isFileExist) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("link", link);
                        // Sizes and paddings stay strings here and are only parsed to float in
                        // populateList.
                        map.put("size_w", "" + size_w);
                        map.put("size_h", "" + size_h);
                        map.put("pad_x", "" + pad_x);
                        map.put("pad_y", "" + pad_y);
                        items.add(map);
                    }
                }
            } else {
                showLoadError();
            }
        } catch (Exception e) {
            // Any exception keeps the entries parsed before it, drops the rest and is told like a
            // refused list.
            e.printStackTrace();
            showLoadError();
        }

        // The result is null on this path and "" after a null reply; populateList ignores it
        // either way and reads only items.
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

    protected void populateList(String result) {
        // An empty list covers a null reply, a refused list, an early failure and the case where
        // every entry is already on disk.
        if (items.size() == 0) {
            Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
        }
        if (items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String link = items.get(i).get("link");
            String icon = items.get(i).get("icon");
            // Float.parseFloat throws NumberFormatException for a non-numeric value, and nothing
            // in this method catches it; entries added before that point stay in frameItems.
            float size_w = Float.parseFloat(items.get(i).get("size_w"));
            float size_h = Float.parseFloat(items.get(i).get("size_h"));
            float pad_x = Float.parseFloat(items.get(i).get("pad_x"));
            float pad_y = Float.parseFloat(items.get(i).get("pad_y"));
            FrameItem item = new FrameItem(link, icon, size_w, size_h, pad_x, pad_y);
            // Appends to the caller's list passed to the constructor, so entries from repeated
            // runs accumulate.
            frameItems.add(item);
            // ListFrameActivity.adapter is static and must be set before this runs on the UI
            // thread.
            ListFrameActivity.adapter.notifyDataSetChanged();
        }
    }
}
