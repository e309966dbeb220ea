package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud module base class: the host window's context, and inserting and
 * removing module views in that window.
 */
public abstract class UZModule {
    protected Context mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        this.mContext = webView.getActivity();
        UZResourcesIDFinder.init(mContext);
    }

    public final void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        webView.addView(view, params);
    }

    public final void removeViewFromCurWindow(View view) {
        if (view != null) {
            webView.removeView(view);
        }
    }
}
