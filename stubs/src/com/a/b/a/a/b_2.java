// Stand-in for the spinner library's progress view: an indeterminate ProgressBar.
package com.a.b.a.a;

import android.content.Context;
import android.widget.ProgressBar;

public class b_2 extends ProgressBar {

    public b_2(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
