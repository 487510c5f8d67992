/*
 * Adapts a list of files to list rows, reading the row height and widths from ScanMusicActivity's
 * static screen size, which must be set before the list is shown. Each row shows the file name,
 * and, when showKind is true, a coloured Folder or File tag in front of it.
 */
package com.galnorex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnorex.util.ViewFactory;
import com.slideshowtransition.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of ScanMusicActivity: each file's name, with folders marked apart from files when
 * showKind is true.
 */
public class FileListAdapter extends BaseAdapter {
    Context context;
    ArrayList<File> files;
    boolean showKind;

    public FileListAdapter(Context context, ArrayList<File> files, boolean showKind) {
        this.context = context;
        this.files = files;
        this.showKind = showKind;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so added text views
        // can't pile up on a recycled row.
        View row = LayoutInflater.from(context).inflate(R.layout.item_list_frame, parent, false);
        FrameLayout layoutRoot = row.findViewById(R.id.layoutRoot);
        // The row is a twelfth of the screen height.
        layoutRoot.getLayoutParams().height = ScanMusicActivity.screenHeight / 12;
        File file = files.get(position);
        // isDirectory is false for plain files and for paths that no longer exist, so such entries
        // are tagged File.
        boolean folder = file.isDirectory();
        if (showKind) {
            // The tag takes the first sixth of the width after a small margin.
            TextView kind = ViewFactory.createLeftText(context, ScanMusicActivity.screenWidth / 30, 0,
                    ScanMusicActivity.screenWidth / 6, FrameLayout.LayoutParams.WRAP_CONTENT);
            kind.setText(folder ? "Folder" : "File");
            kind.setTextColor(Color.parseColor(folder ? "#e08a00" : "#2a7fb8"));
            layoutRoot.addView(kind);
        }
        // The name starts at a fifth of the width whether or not the tag is shown, so names line
        // up in both modes.
        TextView name = ViewFactory.createLeftText(context, ScanMusicActivity.screenWidth / 5, 0,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        name.setText(file.getName());
        name.setTextColor(Color.parseColor("#282828"));
        name.setTextSize(16);
        layoutRoot.addView(name);
        return row;
    }
}
