// Stand-in for the spinner library's progress view: an indeterminate ProgressBar.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Has no (Context, AttributeSet) constructor, so unlike the library's view it can't be inflated
 * from layout XML.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
