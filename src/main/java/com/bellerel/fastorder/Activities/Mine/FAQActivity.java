/*
 * Shows the FAQ as HTML fetched from the server and rendered in a web view created in code.
 * initView styles a white title bar, builds the MyWebView with a progress bar, and requests the
 * page along with the current user type. Only when that request succeeds is the returned HTML
 * loaded and the web view added to its container. The back key walks the web view's history before
 * leaving the page.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.CustomerConstant;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.WebView.MyWebView;
import com.bellerel.fastorder.Widget.WebView.WebViewProgressBar;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * FAQ页面
 */
@ContentView(R.layout.activity_faq)
public class FAQActivity extends BaseActivity{

    @ViewInject(R.id.fl_web_contain)
    private FrameLayout fl_web_contain;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Created with the application context rather than this activity. It is attached to
     * fl_web_contain only inside AboutUsCallBack.onSuccess.
     */
    private MyWebView wv_aboutUs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ///如果app 进程杀死，重新启动app
        if(savedInstanceState != null){
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(
                    ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }
    private void initView(){
        tv_title.setText("常见问题");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));

        wv_aboutUs = new MyWebView(ApplicationUtils.getContext());
        wv_aboutUs.setProgressBar(new WebViewProgressBar(this));
        Map<String,String> params = new HashMap<>();
        params.put("userType",String.valueOf(CustomerConstant.type));
        HttpUtil.getInstance().get("/app/aboutus", params, new AboutUsCallBack());
    }
    /**
     * There is no switch because the handler is bound to the back area alone, so any call closes
     * the page.
     */
    @Event({R.id.rl_title_back})
    private void getEvent(View view){
        finish();
    }
    public static void actionStart(Context context){
        Intent intent = new Intent(context,FAQActivity.class);
        context.startActivity(intent);
    }
    /**
     * Back first steps back in the web view's history and consumes the key. With no history left,
     * the page is finished and the key is still passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(wv_aboutUs.canGoBack()){
                wv_aboutUs.goBack();
                return true;
            }else{
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class AboutUsCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            // With null base and history URLs, the response body is loaded as UTF-8 HTML. The view
            // is added only after this load, so a failed request leaves the container empty.
            wv_aboutUs.loadDataWithBaseURL(null,result,"text/html","utf-8",null);
            fl_web_contain.addView(wv_aboutUs);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only a toast is shown here, and the web view is never attached.
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
