/*
 * Shows the app settings screen: initView styles the title bar, and one annotated click handler
 * routes the rows. The about-us row opens AboutUsActivity, the agreement row opens
 * TextContentActivity with a title and a text file name, and back finishes the screen. The
 * app-store row is registered but does nothing. When the activity is recreated from saved state it
 * closes the app and relaunches the launch activity before styling the view.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.TextContentActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName SettingActivity
 * @Description 系统设置主界面
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // A non-null bundle triggers a full app exit and restart; initView still runs afterwards
        // for this instance.
        if (savedInstanceState != null) {
            //退出应用
            AppManager.getAppManager().AppExit();
            //调回主界面
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    /**
     * Same title-bar styling as NotifyActivity: white title and back arrow on the main color.
     */
    private void initView() {
        tv_title.setText("应用设置");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
    }

    /**
     * @Description 注解的控件事件
     */
    @Event({R.id.rl_appstore, R.id.rl_aboutUs, R.id.rl_agreement, R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            // Registered in the Event list but left without an action, so a tap here has no
            // effect.
            case R.id.rl_appstore:

                break;
            case R.id.rl_aboutUs:
                AboutUsActivity.actionStart(this);
                break;
            case R.id.rl_agreement:
                // TextContentActivity gets the screen title and the file name agreement.txt.
                TextContentActivity.actionStart(this,"用户协议","agreement.txt");
                break;
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * Plain explicit intent with no extras.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
