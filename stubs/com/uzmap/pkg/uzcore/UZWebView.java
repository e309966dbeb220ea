package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the APICloud host's web view: the host window, a ViewGroup inside an Activity,
 * into which modules insert their views.
 */
public class UZWebView extends FrameLayout {
    private final Activity activity;

    public UZWebView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
