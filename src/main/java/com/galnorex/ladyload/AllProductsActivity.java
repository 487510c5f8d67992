/*
 * Fills a plain list with app names fetched as JSON in the background. The matching links are kept
 * in a parallel list, so a row's position finds its link. LoadAllProducts runs the request off the
 * main thread, then appends to both lists on the main thread in onPostExecute and notifies the
 * adapter. A null answer or a missing field ends in the catch, which shows a connection toast.
 */
package com.galnorex.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.galnorex.AppPaths;
import com.slideshowtransition.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Other apps from the server's list, by name; a tap opens the app's link.
 */
public class AllProductsActivity extends Activity {
    /**
     * names and links grow together, one entry per product, so index i in one matches index i in
     * the other.
     */
    ArrayList<String> names = new ArrayList<String>();
    ArrayList<String> links = new ArrayList<String>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_frame_layout);
        FrameLayout root = (FrameLayout) findViewById(R.id.layoutRoot);
        root.setBackgroundColor(Color.WHITE);
        ListView listView = new ListView(this);
        root.addView(listView);
        // The adapter reads names directly, so added entries show after notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped row's index in the parallel links list.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
            }
        });
        new LoadAllProducts().execute();
    }

    class LoadAllProducts extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // A GET with no parameters; the parser returns null on any failure.
            return new JsonParser().makeHttpRequest(AppPaths.getOtherAppsUrl(), "GET", new ArrayList<NameValuePair>());
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // When the request failed, json is null, so this line throws and the catch shows
                // the toast.
                JSONArray products = json.getJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    names.add(products.getJSONObject(i).getString("name"));
                    links.add(products.getJSONObject(i).getString("link"));
                }
                // A single notify after the loop refreshes the list for every added row.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Toast.makeText(AllProductsActivity.this, "Can't Connect Internet!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
