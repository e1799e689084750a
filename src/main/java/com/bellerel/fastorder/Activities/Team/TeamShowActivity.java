/*
 * Shows one team's details in a two-page ViewPager under a header logo, with the team passed in as
 * a Serializable extra by actionStart. Tab taps and swipes keep one highlight in step: each path
 * calls reset to grey both tabs, then gives the chosen tab's text and divider the main colour. Tab
 * taps move the pager, and swipes reach onPageSelected, which recolours from the page index.
 */
package com.bellerel.fastorder.Activities.Team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Team.TeamShowPagerAdapter;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Fragments.Team.TeamBriefFragment;
import com.bellerel.fastorder.Fragments.Team.TeamEvaluateFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_team_show)
public class TeamShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Page count for the two tabs: brief at index 0 and evaluate at index 1.
     */
    public static final int fg_count = 2;

    @ViewInject(R.id.iv_team_logo)
    private ImageView iv_team_logo;

    @ViewInject(R.id.tv_tab_brief)
    private TextView tv_tab_brief;
    @ViewInject(R.id.tv_tab_evaluate)
    private TextView tv_tab_evaluate;

    @ViewInject(R.id.brief_divide)
    private View brief_divide;
    @ViewInject(R.id.evaluate_divide)
    private View evaluate_divide;

    @ViewInject(R.id.pager_team)
    private ViewPager pager_team;

    /**
     * Team read from the launching intent in initView; here only its logo URL is used.
     */
    private Team team;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        x.view().inject(this);

        // A non-null state means Android is recreating this activity. The code then calls AppExit
        // and starts the app's launch intent in a new task instead of restoring, yet still falls
        // through to initView.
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
        pager_team.setAdapter(new TeamShowPagerAdapter(getSupportFragmentManager()));
        pager_team.addOnPageChangeListener(this);

        // Needs the "team" extra written by actionStart; without it team is null and the next line
        // fails.
        team = (Team) getIntent().getSerializableExtra("team");
        // The logo is loaded only for a non-empty URL; otherwise the layout's default image stays.
        if (!StringUtils.isEmpty(team.getLogoUrl())) {
            OSSImageUtil.getInstance().bindImage(this, null, team.getLogoUrl(), iv_team_logo);
        }
    }

    @Event({R.id.rl_title_back, R.id.rl_tab_brief, R.id.rl_tab_evaluate})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_tab_brief:
                reset();

                tv_tab_brief.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                brief_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // applies the same highlight again. Tapping the tab already shown only recolours
                // here.
                pager_team.setCurrentItem(0);
                break;
            case R.id.rl_tab_evaluate:
                reset();

                tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                pager_team.setCurrentItem(1);
                break;
        }
    }

    /**
     * Returns both tabs to the idle look (txt_main text, white divider), so only the tab the
     * caller colours next stays highlighted.
     */
    private void reset() {
        tv_tab_brief.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        brief_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes bypass getEvent, so the highlight is rebuilt here from the new index. An index
        // other than 0 or 1 leaves both tabs idle.
        reset();
        switch (position) {
            case 0:
                tv_tab_brief.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                brief_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
            case 1:
                tv_tab_evaluate.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                evaluate_divide.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores the team in a Bundle under "team", the key initView reads back.
     */
    public static void actionStart(Context context, Team team) {
        Intent intent = new Intent(context, TeamShowActivity.class);

        Bundle data = new Bundle();
        data.putSerializable("team", team);
        intent.putExtras(data);

        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Calls recycleInstance on the fragment class behind each tab once the activity is
        // destroyed.
        TeamBriefFragment.recycleInstance();
        TeamEvaluateFragment.recycleInstance();
    }
}
