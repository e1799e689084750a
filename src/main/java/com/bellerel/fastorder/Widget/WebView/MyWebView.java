/*
 * WebView that opens links inside itself through a plain WebViewClient. Once a bar is attached
 * with setProgressBar, it shows the load progress in that bar and hides the bar at 100. The bar is
 * added as a child view with a fixed height.
 */
package com.bellerel.fastorder.Widget.WebView;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页：链接在本控件内打开，顶部进度条显示加载进度，加载完隐藏。
 */
public class MyWebView extends WebView {

    private WebViewProgressBar progressBar;

    public MyWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reported before setProgressBar runs is simply dropped.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setProgressBar(WebViewProgressBar progressBar) {
        this.progressBar = progressBar;
        // 3dp converted to pixels, e.g. 9px at density 3, with the bar spanning the full width.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        addView(progressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
