package com.galnorex;

import android.content.Context;

public class ApiHelperHolder {
    private static ApiHelperHolder instance;
    public static b.a.a.h helper;

    /**
     * Only the first call runs initialize. Calling initialize directly replaces helper again.
     */
    public static ApiHelperHolder getInstance(Context context) {
        if (instance == null) {
            instance = new ApiHelperHolder();
            initialize(context);
        }
        return instance;
    }

    public static void initialize(Context context) {
        helper = b.a.a.h.a(context);
        b.a.a.h.a(context).a();
    }
}
