/*
 * Keeps at most one loading dialog in a static field: showing a new one first dismisses the old
 * one, and dismissing swallows any error from the dialog and always clears the field.
 */
package com.galnorex;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog a screen shows while a list loads; the load task dismisses it.
 */
public class ProgressHelper {
    static ProgressDialog progressDialog;

    public static void showProgress(Context context) {
        dismissProgress();
        progressDialog = ProgressDialog.show(context, "", "Loading...", true);
    }

    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }
    }
}
