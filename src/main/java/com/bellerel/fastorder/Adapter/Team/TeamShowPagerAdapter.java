/*
 * Supplies the two tabs of the team page. Position 0 is the team brief fragment, titled 简介
 * (introduction), and position 1 is the team evaluation fragment, titled 评价 (reviews). getCount,
 * getItem and getPageTitle share the fixed range 0 to 1 and must change together.
 */
package com.bellerel.fastorder.Adapter.Team;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellerel.fastorder.Fragments.Team.TeamBriefFragment;
import com.bellerel.fastorder.Fragments.Team.TeamEvaluateFragment;

/**
 * 团队展示页面的PagerAdapter
 */
public class TeamShowPagerAdapter extends FragmentPagerAdapter {

    public TeamShowPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment comes from its class's getInstance. Positions outside 0 to 1 return null,
        // as they also do in getPageTitle.
        if(position>=0&& position<2){
            switch (position){
                case 0:
                    return TeamBriefFragment.getInstance();
                case 1:
                    return TeamEvaluateFragment.getInstance();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        String name = null;
        if(position>=0&& position<2){
            switch (position){
                case 0:
                    name = "简介";
                    break;
                case 1:
                    name =  "评价";
                    break;
            }
        }
        return name;
    }
}
