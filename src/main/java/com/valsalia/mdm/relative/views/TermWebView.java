package com.valsalia.mdm.relative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the terms summary, inflated from setting_opt_in_screen inside a ScrollViewExt.
 */
public class TermWebView extends WebView {

    public TermWebView(Context context) {
        super(context);
    }

    public TermWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TermWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
