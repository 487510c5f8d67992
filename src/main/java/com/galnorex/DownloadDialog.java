/*
 * Builds a non-cancelable download dialog around a given CircularProgressView, adding a
 * "Download..." label, a "Cancel Download" bar and a banner ad inside the layout's root
 * FrameLayout. All child sizes and margins are fractions of the width argument, except the
 * progress view's top margin. The dialog and its cancel label are kept in static fields that the
 * cancel listener and other callers share, and each call to createDialog replaces them. The
 * returned dialog is not shown yet.
 */
package com.galnorex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galnorex.view.CircularProgressView;
import com.slideshowtransition.R;

public class DownloadDialog {
    /**
     * Shared by createDialog and the cancel listener, which sets it to null; a later createDialog
     * replaces it.
     */
    static Dialog dialog;
    static AdView adView;
    /**
     * Public and static, so it refers to the label of the most recently built dialog.
     */
    public static TextView cancelText;

    /**
     * width and height are the window's. Children are sized from width: for width 500
     * the progress view is 100x100, the message sits 120 from the top, the cancel bar is 300x50
     * and 15 from the bottom, and the ad sits 70 above the bottom.
     */
    public static Dialog createDialog(Context context, CircularProgressView progressView, int width, int height) {
        dialog = new Dialog(context, R.style.NewDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        dialog.getWindow().setLayout(width, height);
        // Back and outside touches do not close the dialog; the cancel bar is the only dismiss
        // path built here.
        dialog.setCancelable(false);
        FrameLayout layout_root_dialog = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams params_root_dialog = new FrameLayout.LayoutParams(width,height);
        layout_root_dialog.setBackgroundResource(R.drawable.corner_background);
        // Casting to int truncates, so a width of 333 gives a 66x66 progress view rather than 67.
        FrameLayout.LayoutParams params_pro_bar = new FrameLayout.LayoutParams((int) (width * 0.2), (int) (width * 0.2));
        params_pro_bar.gravity = Gravity.TOP | Gravity.CENTER;
        // This margin uses MenuActivity.screenWidth rather than width, so that static must be set
        // before the dialog is built.
        params_pro_bar.topMargin = (int) (MenuActivity.screenWidth * 0.03);
        progressView.setLayoutParams(params_pro_bar);
        layout_root_dialog.addView(progressView);
        TextView mes = new TextView(context);
        FrameLayout.LayoutParams mes_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mes_params.gravity =Gravity.TOP | Gravity.CENTER;
        mes_params.topMargin = (int) (width * 0.24);
        mes.setLayoutParams(mes_params);
        mes.setTextAppearance(context, android.R.style.TextAppearance_Small);
        mes.setTextColor(Color.parseColor("#1cf2cc"));
        mes.setText("Download...");
        layout_root_dialog.addView(mes);
        FrameLayout cancelLayout = new FrameLayout(context);
        // The bar is 60% of the width wide and 10% tall; the whole bar, not only its text, takes
        // the click.
        FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams((int) (width*0.6), (int) (width*0.1));
        cancelLayout.setBackgroundColor(Color.parseColor("#58c556"));
        cancelLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        cancelLayoutParams.bottomMargin = (int) (width*0.03);
        cancelLayout.setLayoutParams(cancelLayoutParams);
        cancelText = new TextView(context);
        FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.gravity = Gravity.CENTER;
        cancelText.setLayoutParams(cancelParams);
        cancelText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        cancelText.setTextColor(Color.parseColor("#ffffff"));
        cancelText.setText("Cancel Download");
        cancelLayout.addView(cancelText);
        layout_root_dialog.addView(cancelLayout);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Dismisses only if the dialog still exists and is showing, so a second tap
                    // after dismissal does nothing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                } catch (final IllegalArgumentException e) {
                } catch (final Exception e) {
                    dialog = null;
                }
                finally {
                    // The finally block clears the static reference on every path, including when
                    // dismiss throws.
                    dialog = null;
                }

            }
        });
        // A new banner is created for each dialog, with its unit id taken from AppConfig.
        adView = new AdView(context);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(AppConfig.adUnitIdBanner);

        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM;
        // The cancel bar's top edge sits 0.03 + 0.1 = 0.13 of the width above the bottom, so at
        // 0.14 the ad just clears it; for width 500 that is 65 versus 70.
        adParams.bottomMargin = (int) (width*0.14);
        adView.setLayoutParams(adParams);
        layout_root_dialog.addView(adView);
        // The request marks one device id as a test device; the ad then loads asynchronously into
        // the view.
        AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice("738FB61EDF7E66EC00D56A83253173DD").build();
        adView.loadAd(adRequestBanner);

        // createDialog does not call show; the caller must.
        return dialog;
    }
}
