// Stand-in for the ad service's base banner view: never loads an ad, takes no space, lifecycle calls do nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {

    public BaseAdView(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always 0 by 0, where the library's banner sizes itself to its ad size.
        setMeasuredDimension(0, 0);
    }
}
