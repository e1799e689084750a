/*
 * Horizontal-style ProgressBar with its max fixed at 100, so WebView load percentages can be
 * passed straight to setProgress.
 */
package com.bellerel.fastorder.Widget.WebView;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 网页顶部的横向加载进度条(0~100)。
 */
public class WebViewProgressBar extends ProgressBar {

    public WebViewProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
