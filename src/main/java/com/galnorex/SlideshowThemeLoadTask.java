/*
 * Fetches the slideshow theme list on a background thread and shows the entries not yet on disk in
 * a grid. loadThemes fills items with one string map per new entry, and populateGrid dismisses the
 * shared progress indicator, converts each map to a FrameItem, appends it to the given list and
 * refreshes ThemeActivity.themeAdapter. The visible flag decides whether the grid is shown and
 * filled at all. The items field is the only state passed between the two phases.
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
import com.galnorex.util.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideshowThemeLoadTask extends AsyncTask {
    Activity activity;
    GridView gridView;
    JsonParser jsonParser = new JsonParser();
    /**
     * Static, so every instance shares one address, and each constructor sets it again from
     * getThemeListUrl.
     */
    private static String url;
    JSONArray jsonArray = null;
    boolean visible;
    ArrayList<FrameItem> themeList;
    public ArrayList<HashMap<String, String>> items;

    public SlideshowThemeLoadTask(Activity ac,ArrayList<FrameItem> list, GridView grid,boolean visible) {
        this.activity=ac;
        this.gridView=grid;
        this.visible=visible;
        this.themeList=list;
        this.url=AppPaths.getThemeListUrl();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are passed on but never read by loadThemes.
        return loadThemes((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object s) {
        populateGrid((String) s);
    }

    /**
     * The request runs outside the try block, so an exception from makeHttpRequest is not caught
     * in this method.
     */
    protected String loadThemes(String... args) {
        items = new ArrayList<>();
        // Building Parameters
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // getting JSON string from URL
        JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
        // A null reply returns "" with items empty; no error toast is shown, only "No New Item!"
        // later.
        if(json == null){
            return "";
        }
        Log.d("All Products: ", json.toString());
        try {

            // Checking for SUCCESS TAG
            int success = json.getInt("success");

            // A reply with success other than 1, or a JSONException, leaves items empty or partly
            // filled with no error message.
            if (success == 1) {
                jsonArray = json.getJSONArray("table_theme_slideshow_2018");

                // looping through All products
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
                    // Entries whose file already exists at getBorderThemeFile(link) are skipped,
                    // so only new themes are listed.
                    boolean isFileExist=ViewFactory.fileExists(AppPaths.getBorderThemeFile(link));
                    if(!isFileExist) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("icon", icon);
                        map.put("link", link);
                        map.put("size_w", ""+size_w);
                        map.put("size_h", ""+size_h);
                        map.put("pad_x", ""+pad_x);
                        map.put("pad_y", ""+pad_y);
                        items.add(map);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void populateGrid(String result) {
        try {
            // The progress indicator is dismissed first, so it closes even when nothing is added
            // or visible is false.
            ProgressHelper.dismissProgress();
            if (items.size() == 0) {
                Toast.makeText(activity, "No New Item!", Toast.LENGTH_SHORT).show();
            }
            // With visible false, the parsed entries are discarded: nothing is added to themeList
            // and the grid is left as it is.
            if(visible){
                if (items.size() == 0) {
                    return;
                }
                // The grid is made visible only when at least one new entry exists.
                gridView.setVisibility(View.VISIBLE);
                for (int i = 0; i < items.size(); i++) {
                    String link=items.get(i).get("link");
                    String icon= items.get(i).get("icon");
                    float size_w=Float.parseFloat(items.get(i).get("size_w"));
                    float size_h=Float.parseFloat(items.get(i).get("size_h"));
                    float pad_x=Float.parseFloat(items.get(i).get("pad_x"));
                    float pad_y=Float.parseFloat(items.get(i).get("pad_y"));
                    FrameItem item=new FrameItem(link,icon,size_w,size_h,pad_x,pad_y );
                    themeList.add(item);
                }
                // The adapter is notified once, after all entries are added;
                // ThemeActivity.themeAdapter is static and must be set before this runs.
                ThemeActivity.themeAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){

        }
    }
}
