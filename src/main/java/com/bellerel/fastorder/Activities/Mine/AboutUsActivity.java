/*
 * Shows a static about page: a title bar styled white on the main color, and one line joining the
 * company name with the app version. onCreate injects the views through xUtils, handles a restored
 * instance, then fills the views in initView. The version comes from whatever MainActivity
 * instance AppManager is tracking, so the text depends on whether that activity is tracked at the
 * time.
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
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们
 */
@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity{

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_company_version)
    private TextView tv_company_version;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ///如果app 进程杀死，重新启动app
        if(savedInstanceState != null){
            // A non-null saved state means Android is rebuilding this page rather than starting it
            // fresh. AppExit is called and the package's launch intent is started in a new task,
            // yet initView still runs on this instance.
            AppManager.getAppManager().AppExit();
            Intent i = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(
                    ApplicationUtils.getContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        initView();
    }
    /**
     * Colors and drawables are read through ResourceManagerUtil. The back area gets the rl_1
     * background to match the main-colored header, while the white-header FAQ page uses rl_0.
     */
    private void initView(){
        tv_title.setText("关于我们");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_1));
        /// VersionName
        MainActivity main = (MainActivity) AppManager.getAppManager().getActivity(MainActivity.class);
        String versionName = main != null ? main.getVersion() : getString(R.string.version_not_found);
        // The version is read from the MainActivity instance held by AppManager. When none is
        // tracked (opened without it, or after AppExit in the restore case) the "not found" text
        // stands in. It is appended to the company name with no separator.
        tv_company_version.setText(ResourceManagerUtil.getString(R.string.company_name)+versionName);
    }
    /**
     * Only the back area is bound, so the switch matches that one id and closes the page.
     */
    @Event({R.id.rl_title_back})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
        }
    }
    /**
     * Starts the page with no extras and expects no result back.
     */
    public static void actionStart(Context context){
        Intent intent = new Intent(context,AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
