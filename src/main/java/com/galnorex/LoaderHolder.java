/*
 * Lazily creates one shared ImageLoader on the first getLoader call, using that call's context;
 * later calls return the same loader and ignore their context argument.
 */
package com.galnorex;

import android.content.Context;

import com.galnorex.ladyload.ImageLoader;

public class LoaderHolder {
    private static LoaderHolder instance;
    public static ImageLoader loader;

    public static ImageLoader getLoader(Context context) {
        if (instance == null) {
            instance = new LoaderHolder();
            loader = new ImageLoader(context);
        }
        return loader;
    }
}
