/*
 * Hosts a two-page ViewPager backed by MineTeamLegWorkPagerAdapter, with two tabs, each made of a
 * text view and a divider. Tapping a tab and swiping to a page both end in reset() followed by
 * highlighting a single tab. A recreated instance restarts the whole app instead of restoring.
 * Destruction calls recycleInstance on the today and history fragment classes.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.LegWork.MineTeamLegWorkPagerAdapter;
import com.bellerel.fastorder.Fragments.Mine.TeamHistoryLegWorkFragment;
import com.bellerel.fastorder.Fragments.Mine.TeamTodayLegWorkFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_leg_work)
public class TeamLegWorkActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.pager_mine_leg_work_team)
    private ViewPager pager_mine;
    @ViewInject(R.id.tv_tab_0)
    private TextView tv_tab_0;
    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;
    @ViewInject(R.id.divide_0)
    private View divide_0;
    @ViewInject(R.id.divide_1)
    private View divide_1;

    /**
     * Matches the two tabs and the pager indices 0 and 1 handled by getEvent and onPageSelected.
     */
    public static final int fg_count = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // On recreation by the system, the code exits the app through AppManager and relaunches it
        // with the package's launch intent, and initView still runs afterwards.
        if (savedInstanceState != null) {

            //退出整个应用程序
            AppManager.getAppManager().AppExit();
            //重启整个程序
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(
                    ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        // The page-change listener is what re-highlights tabs after a swipe. Without it, only taps
        // would update the highlight.
        pager_mine.setAdapter(new MineTeamLegWorkPagerAdapter(getSupportFragmentManager()));
        pager_mine.addOnPageChangeListener(this);

        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        tv_title.setText("捎团订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

    }

    /**
     * A tab tap highlights its own tab and then calls setCurrentItem. When the page actually
     * changes, onPageSelected runs reset() and highlights the same tab again.
     */
    @Event({R.id.rl_title_back, R.id.rl_tab_0, R.id.rl_tab_1})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_tab_0:
                reset();
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_mine.setCurrentItem(0);
                break;
            case R.id.rl_tab_1:
                reset();
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_mine.setCurrentItem(1);
                break;
        }
    }

    /**
     * Sets both tabs to the unselected text color and divider color. Callers then highlight one
     * tab.
     */
    private void reset() {
        tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
        divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.app_base));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        reset();
        // Uses the pager's current item, which equals position here. Any index other than 0 or 1
        // leaves no tab highlighted after reset().
        switch (pager_mine.getCurrentItem()) {
            case 0:
                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
            case 1:
                tv_tab_1.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_1.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 根据isTeam和teamId启动TeamLegWorkActivity
     *
     * @param context
     * @param isTeam
     * @param teamId
     */
    public static void actionStart(Context context, Integer isTeam, Long teamId) {
        Intent intent = new Intent(context, TeamLegWorkActivity.class);
        intent.putExtra("isTeam", isTeam);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The two recycleInstance calls follow super.onDestroy and run on every destruction,
        // including after the restart path in onCreate.
        super.onDestroy();
        TeamTodayLegWorkFragment.recycleInstance();
        TeamHistoryLegWorkFragment.recycleInstance();
    }
}
