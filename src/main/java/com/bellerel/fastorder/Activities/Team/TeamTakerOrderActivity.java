/*
 * Lists a team's taker orders on two pager pages, with today's orders at index 0 and history at
 * index 1. The title bar is restyled in code to the main colour with white text and a white back
 * arrow. Tab taps and swipes share one highlight rule: reset sets both tab texts to txt_main and
 * both dividers to app_base, then the chosen tab's text and divider take the main colour. On
 * destroy, both page fragment classes have their instances recycled.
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
import com.bellerel.fastorder.Adapter.Mine.MineTeamTakerOrderPagerAdapter;
import com.bellerel.fastorder.Fragments.Mine.TeamHistoryTakerOrderFragment;
import com.bellerel.fastorder.Fragments.Mine.TeamTodayTakerOrderFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_taker_order_team)
public class TeamTakerOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Number of pages, matching the two tabs handled in getEvent and onPageSelected.
     */
    public static final int fg_count = 2;

    @ViewInject(R.id.pager_mine_taker_order_team)
    private ViewPager pager_mine;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tv_tab_0)
    private TextView tv_tab_0;
    @ViewInject(R.id.tv_tab_1)
    private TextView tv_tab_1;

    @ViewInject(R.id.divide_0)
    private View divide_0;
    @ViewInject(R.id.divide_1)
    private View divide_1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // On recreation from saved state the code calls AppExit and relaunches the app's launch
        // intent in a new task, then still runs initView on this instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();

            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    private void initView() {
        // Title styling is applied here after injection because the layout's title bar is restyled
        // per screen.
        pager_mine.setAdapter(new MineTeamTakerOrderPagerAdapter(getSupportFragmentManager()));
        pager_mine.addOnPageChangeListener(this);

        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        // Title text is fixed in code rather than taken from the layout.
        tv_title.setText("捎团订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
    }

    @Event({R.id.rl_title_back, R.id.rl_tab_0, R.id.rl_tab_1})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_tab_0:
                reset();

                tv_tab_0.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                divide_0.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                // setCurrentItem triggers onPageSelected when the page changes, so the highlight
                // just set is applied once more there.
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
     * Dividers go back to app_base here rather than white, so idle tabs blend with that colour.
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

        // The highlight follows the pager's current item rather than the position argument. Any
        // index other than 0 or 1 leaves both tabs idle.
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
     * Integer and Long match putExtra's Serializable overload, so the values are stored boxed and
     * a null is accepted instead of being unboxed.
     */
    public static void actionStart(Context context, Integer isTeam, Long teamId) {
        Intent intent = new Intent(context, TeamTakerOrderActivity.class);

        intent.putExtra("isTeam", isTeam);
        intent.putExtra("teamId", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles the instances of the today and history fragment classes after super.onDestroy.
        TeamTodayTakerOrderFragment.recycleInstance();
        TeamHistoryTakerOrderFragment.recycleInstance();
    }
}
