/*
 * Shows the text of an asset file under a title, both chosen by the caller. actionStart puts title
 * and fileName in the Intent. initView sets the title and fills the body from getAgreement, which
 * reads the named asset whole and decodes it as UTF-8. Any exception while reading replaces the
 * body with a fixed error message, so a bad file name shows that message rather than closing the
 * screen.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.io.InputStream;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 条款内容
 */
@ContentView(R.layout.activity_textcontent)
public class TextContentActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_content)
    private TextView tv_agreement_content;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // A recreated screen restarts the app from its launch activity instead of restoring
        // itself.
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
        tv_title.setText(getIntent().getStringExtra("title"));
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_agreement_content.setText(getAgreement());
    }

    @Event(R.id.rl_title_back)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * Returns the asset text, or the fixed error message if opening, reading or decoding throws.
     */
    private String getAgreement() {
        String fileName = "";
        String fileContent = "";
        try {
            fileName = getIntent().getStringExtra("fileName");
            InputStream is = ApplicationUtils.getContext().getAssets().open(fileName);
            // The buffer is sized from available() and filled by one read whose count is not
            // checked. The whole buffer is then decoded as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            fileContent = new String(buffer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // The catch covers every Exception, so the caller always receives text to display.
            fileContent = "错误，请立即联系客服人员！！";
        }
        return fileContent;
    }

    /**
     * fileName must name a file in the app's assets, as passed to AssetManager.open.
     */
    public static void actionStart(Context context, String title, String fileName) {
        Intent intent = new Intent(context, TextContentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fileName", fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
