/*
 * Supplies two pages of taker orders: today's at position 0 and the history at position 1, each
 * from its fragment's getInstance. Page titles come from two string resources. The count of 2 must
 * match the cases in getItem and getPageTitle; any position outside 0 to 1 returns null from both.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellerel.fastorder.Fragments.Mine.TeamHistoryTakerOrderFragment;
import com.bellerel.fastorder.Fragments.Mine.TeamTodayTakerOrderFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

public class MineTeamTakerOrderPagerAdapter extends FragmentPagerAdapter {

    public MineTeamTakerOrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The range check repeats what the switch already covers; positions outside 0 to 1 fall
        // through to null.
        if (position >= 0 && position < 2)
            switch (position) {
                case 0:
                    return TeamTodayTakerOrderFragment.getInstance();
                case 1:
                    return TeamHistoryTakerOrderFragment.getInstance();
            }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles follow the same position order as the fragments returned by getItem.
        if (position >= 0 && position < 2)
            switch (position) {
                case 0:
                    return ResourceManagerUtil.getString(R.string.mine_taker_order_0);
                case 1:
                    return ResourceManagerUtil.getString(R.string.mine_taker_order_1);
            }
        return null;
    }
}
