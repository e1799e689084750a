/*
 * Lets the user choose between two task types while passing on the team context it was opened
 * with. actionStart stores isTeam and teamId as extras, and getEvent reads them back and hands
 * them unchanged to TeamLegWorkActivity or TeamTakerOrderActivity, leaving this screen open
 * beneath. Only the title back button closes it from code.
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

import com.bellerel.fastorder.Activities.Team.TeamLegWorkActivity;
import com.bellerel.fastorder.Activities.Team.TeamTakerOrderActivity;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 任务类型选择
 */
@ContentView(R.layout.activity_task_select)
public class TaskSelectActivity extends BaseActivity {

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

        // On recreation the app restarts from its launch activity after AppManager closes every
        // activity, the same handling the other screens here use.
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
        tv_title.setText("选择类型");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
    }

    @Event({R.id.bt_leg, R.id.bt_food, R.id.rl_title_back})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.bt_leg:
                // Both values default to 0 when the extras are absent. The next screen is started
                // without finishing this one, so going back returns here.
                TeamLegWorkActivity.actionStart(this, getIntent().getIntExtra("isTeam", 0), getIntent().getLongExtra("teamId", 0));
                break;
            case R.id.bt_food:
                TeamTakerOrderActivity.actionStart(this, getIntent().getIntExtra("isTeam", 0), getIntent().getLongExtra("teamId", 0));
                break;
        }
    }

    /**
     * Because isTeam and teamId are boxed, Java selects putExtra's Serializable overload. The
     * stored objects are still Integer and Long, which getIntExtra and getLongExtra read back, and
     * a null argument reads back as 0.
     */
    public static void actionStart(Context context, Integer isTeam, Long teamId) {
        Intent intent = new Intent(context, TaskSelectActivity.class);
        intent.putExtra("isTeam", isTeam);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
