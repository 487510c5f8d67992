/*
 * Fetches a JSON list of frame entries on a background thread and keeps only those that match one
 * style and are not yet on disk, then shows them as FrameItem objects. loadProducts fills items
 * with one string map per kept entry. populateList, on the UI thread, parses each map into a
 * FrameItem, appends it to the list given to the constructor and refreshes the static
 * ListFrameActivity.adapter. The items field carries the results between the two phases, so
 * populateList relies on loadProducts having run first.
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

public class ThemeMusicLoadTask extends AsyncTask {
    Activity activity;
    JsonParser jsonParser = new JsonParser();
    /**
     * This task's own list address, so a later task does not change it.
     */
    private String url;
    JSONArray jsonArray = null;
    ArrayList<FrameItem> frameItems;
    /**
     * Replaced with a new empty list before each request, so a null reply or an early failure
     * leaves it empty.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * The style filter: only entries whose "style" value equals it are kept.
     */
    String style;

    public ThemeMusicLoadTask(Activity ac, String style, String url, ArrayList<FrameItem> list) {
        this.activity = ac;
        this.style = style;
        this.frameItems = list;
        this.url = url;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are passed on but never read by loadProducts.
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
            // A null reply returns "" with no error toast; populateList then shows only the
            // "Update Soon!" message.
            if (json == null) {
                return "";
            }
            Log.d("All Products: ", json.toString());
            int success = json.getInt("success");
            if (success == 1) {
                // A missing "success" key or table array throws JSONException, which the catch
                // below reports as a load error.
                jsonArray = json.getJSONArray("table_theme_music_editor_pip_2");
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
                    // An entry without a "style" key throws, which ends the loop and triggers
                    // "Load Error"; entries kept before it remain.
                    String itemStyle = c.getString("style");
                    AppPaths.createDirectories();
                    boolean isFileExist = ViewFactory.fileExists(AppPaths.getBorderThemeFile(link));
                    // The comparison is exact and case-sensitive; for style "love", an entry
                    // styled "Love" or one already saved at getBorderThemeFile(link) is skipped.
                    if (!isFileExist && itemStyle.equals(style)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("link", link);
                        map.put("size_w", "" + size_w);
                        map.put("size_h", "" + size_h);
                        map.put("pad_x", "" + pad_x);
                        map.put("pad_y", "" + pad_y);
                        map.put("style", "" + itemStyle);
                        items.add(map);
                    }
                }
            } else {
                showLoadError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Entries parsed before the failure are kept; the failure is told like a refused list.
            showLoadError();
        }
        // The result is null here and "" after a null reply; populateList ignores it and reads
        // only items.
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

    protected void populateList(String s) {
        // An empty list covers a null reply, a load error and a style with no new entries.
        if (items.size() == 0) {
            Toast.makeText(activity, "Update Soon!. Please comeback A few days!", Toast.LENGTH_SHORT).show();
        }
        if (items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            String link = items.get(i).get("link");
            String icon = items.get(i).get("icon");
            // Float.parseFloat throws NumberFormatException for a non-numeric value, and nothing
            // here catches it; frames added before it stay in frameItems.
            float size_w = Float.parseFloat(items.get(i).get("size_w"));
            float size_h = Float.parseFloat(items.get(i).get("size_h"));
            float pad_x = Float.parseFloat(items.get(i).get("pad_x"));
            float pad_y = Float.parseFloat(items.get(i).get("pad_y"));
            FrameItem item = new FrameItem(link, icon, size_w, size_h, pad_x, pad_y);
            frameItems.add(item);
            // ListFrameActivity.adapter is static and must be set before this runs on the UI
            // thread.
            ListFrameActivity.adapter.notifyDataSetChanged();
        }
    }
}
