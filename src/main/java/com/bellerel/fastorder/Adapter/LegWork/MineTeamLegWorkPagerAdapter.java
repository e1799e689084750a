/*
 * Feeds a two-page pager for team leg work. Page 0 holds today's orders and page 1 the history,
 * each taken from its fragment's getInstance, and the titles are read from string resources.
 * getItem and getPageTitle both check the position against getCount first and return null outside
 * 0 to 1.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellerel.fastorder.Fragments.Mine.TeamHistoryLegWorkFragment;
import com.bellerel.fastorder.Fragments.Mine.TeamTodayLegWorkFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

public class MineTeamLegWorkPagerAdapter extends FragmentPagerAdapter {


    public MineTeamLegWorkPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Because the guard uses getCount, adding a page means raising the count and adding a
        // matching case to both this switch and the one in getPageTitle.
        if (position < 0 || position >= getCount()) {
            return fragment;
        }
        switch (position) {
            case 0: {
                fragment = TeamTodayLegWorkFragment.getInstance();
                break;
            }
            case 1: {
                fragment = TeamHistoryLegWorkFragment.getInstance();
                break;
            }
            default:
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This count sets the valid positions for both getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        if (position < 0 || position >= getCount()) {
            return title;
        }
        switch (position) {
            case 0: {
                title = ResourceManagerUtil.getString(R.string.mine_taker_order_0);
                break;
            }
            case 1: {
                title = ResourceManagerUtil.getString(R.string.mine_taker_order_1);
                break;
            }
            default:
        }
        return title;
    }

}
