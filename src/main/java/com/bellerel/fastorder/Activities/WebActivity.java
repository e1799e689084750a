/*
 * Shows a web page in a web view built in code and added to a container from the layout.
 * actionStart passes path, which initView loads, and title, which this class does not read. The
 * back key walks back through the page history and closes the screen only when there is none, and
 * onDestroy removes the view from the container.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Widget.WebView.MyWebView;
import com.bellerel.fastorder.Widget.WebView.WebViewProgressBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 帮助文档
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    @ViewInject(R.id.fl_web_contain)
    private FrameLayout fl_web_contain;
    /**
     * Not injected: it is created in initView, so it is null until onCreate reaches that call.
     */
    private MyWebView wv_help;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            PackageManager packageManager = ApplicationUtils.getContext().getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();
    }

    private void initView() {
        // Built with the application context rather than this activity, while the progress bar
        // uses the activity.
        wv_help = new MyWebView(ApplicationUtils.getContext());
        wv_help.setProgressBar(new WebViewProgressBar(this));
        wv_help.loadUrl(getIntent().getStringExtra("path"));
        fl_web_contain.addView(wv_help);
    }

    public static void actionStart(Context context, String path, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
            if (wv_help.canGoBack()) {
                wv_help.goBack(); // 网页可以回退时让webview后退，而不是关闭页面
                return true; //已处理
            } else {
                // Finishing here does not return, so super.onKeyDown still runs for the same
                // event.
                finish(); //网页无法回退时关闭本Activity
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the web view after the activity's own teardown.
        fl_web_contain.removeAllViews();
    }


}
