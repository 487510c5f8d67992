/*
 * Fetches the sticker group list on a background thread and adds the groups not yet unpacked to an
 * adapter's list. loadStickerGroups requests the list, keeps entries whose style folder has no
 * icon_style.png, and stores them as string maps in the static items field. populateStickers then
 * turns each map into a ThemeItem, appends it to the given list and notifies the adapter, but only
 * when visible is true. A refused list or a parse error shows "Load Error" through the activity's
 * UI thread.
 */
package com.galnorex;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galnorex.adapter.ThemeListAdapter;
import com.galnorex.ladyload.JsonParser;
import com.galnorex.util.ViewFactory;
import com.galnorex.util.ThemeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerGroupLoadTask extends AsyncTask {
    ThemeLibrarySticker activity;
    JsonParser jsonParser = new JsonParser();
    /**
     * Static, so every instance shares one address, and each constructor sets it again from
     * getGroupStickerListUrl.
     */
    private static String url;
    JSONArray stickerGroups = null;
    /**
     * Static and shared by all instances; each load replaces it with a new list, so a later task's
     * results replace an earlier one's.
     */
    public static ArrayList<HashMap<String, String>> items;
    View view;
    ThemeListAdapter adapter;
    ArrayList<ThemeItem> stickers;
    boolean visible;

    public StickerGroupLoadTask(ThemeLibrarySticker ac, ThemeListAdapter adapter, ArrayList<ThemeItem> stickers, final View view, boolean visible) {
        this.activity = ac;
        this.view = view;
        this.adapter = adapter;
        this.stickers = stickers;
        this.visible = visible;
        this.url = AppPaths.getGroupStickerListUrl();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are passed on but never read by loadStickerGroups.
        return loadStickerGroups((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object s) {
        populateStickers((String) s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String loadStickerGroups(String... args) {
        {
            items = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // make request
            JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
            // A null reply returns "" with items empty and no error toast; populateStickers then
            // returns without a message.
            if (json == null) {
                return "";
            }
            Log.d("All Products: ", json.toString());
            try {
                int success = json.getInt("success");
                if (success == 1) {
                    stickerGroups = json.getJSONArray("table_group_sticker");
                    for (int i = 0; i < stickerGroups.length(); i++) {
                        JSONObject c = stickerGroups.getJSONObject(i);
                        // Storing each json item in variable
                        String id = c.getString("id");
                        String icon = c.getString("icon");
                        String style = c.getString("style");
                        String name = c.getString("name");
                        String link = c.getString("link");
                        // A group counts as installed when its style folder holds icon_style.png;
                        // for style "cats" the check is getStickerDir()+"/cats/icon_style.png".
                        String iconStyleFile = AppPaths.getStickerDir() + "/" + style + "/icon_style.png";
                        boolean isFileExist = ViewFactory.fileExists(iconStyleFile);
                        // Groups already unpacked are skipped, so only downloadable groups are
                        // listed.
                        if (!isFileExist) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("icon", icon);
                            map.put("style", "" + style);
                            map.put("name", "" + name);
                            map.put("link", "" + link);
                            items.add(map);
                        }
                    }
                } else {
                    showLoadError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showLoadError();
            }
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

    protected void populateStickers(String s) {
        try {
            // An empty list returns silently here, unlike the frame loaders, which show a toast.
            if (items.size() == 0) {
                return;
            }
            // With visible false, the parsed groups are not added and the view's visibility is not
            // changed.
            if(visible){
                if (items.size() == 0) {
                    return;
                }
                view.setVisibility(View.VISIBLE);
                String images[] = new String[items.size()];
                String packs[] = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    // Each map's icon, style, name and link are passed to the ThemeItem
                    // constructor in that order.
                    stickers.add(new ThemeItem(items.get(i).get("icon"),
                            items.get(i).get("style"),
                            items.get(i).get("name"),
                            items.get(i).get("link")));
                    // The adapter is notified after each added item rather than once at the end.
                    adapter.notifyDataSetChanged();
                }
            }
        }catch(Exception e){

        }

    }
}
