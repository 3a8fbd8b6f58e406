package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The app's loading spinner (an indeterminate progress bar): shown while animating, gone otherwise. */
public class ProgressSpinner extends ProgressBar {

    public ProgressSpinner(Context context) {
        super(context);
    }

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }

    public void stopAnimation() {
        setVisibility(GONE);
    }
}
