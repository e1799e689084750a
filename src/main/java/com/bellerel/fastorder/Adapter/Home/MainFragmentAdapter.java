/*
 * Backs the main screen's five-page pager and its tab strip. For each position 0 to 4 it supplies
 * the page fragment, title, normal icon, selected icon and icon bounds. FragmentPagerAdapter calls
 * getItem to create pages, while AdvancedPagerSlidingTabStrip reads the IconTabProvider methods to
 * draw the tabs. The case order must stay the same across all four switches, and getCount must
 * match the number of cases.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Fragments.Main.ChatMessageFragment;
import com.bellerel.fastorder.Fragments.Main.HomeFragment;
import com.bellerel.fastorder.Fragments.Main.MainOrderFragment;
import com.bellerel.fastorder.Fragments.Main.MineFragment;
import com.bellerel.fastorder.Fragments.Main.MyTakerFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

public class MainFragmentAdapter extends FragmentPagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        // Out-of-range positions return null instead of throwing. This makes the default branch
        // below unreachable.
        if (pos<0||pos>=getCount()){
            return null;
        }
        switch (pos) {
            case 0:
                // Each page comes from its fragment's static getInstance. FragmentPagerAdapter
                // only calls getItem when its FragmentManager holds no fragment for that position.
                return HomeFragment.getInstance();
            case 1:
                return MyTakerFragment.getInstance();
            case 2:
                return ChatMessageFragment.getInstance();
            case 3:
                return MainOrderFragment.getInstance();
            case 4:
                return MineFragment.getInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Every method checks its position against this count of 5. Adding a tab means raising it
        // and adding a case to each switch.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position<0||position>=getCount()){
            return null;
        }
        switch (position){
            case 0:
                // Titles come from string resources main_option_0 to main_option_4, in position
                // order.
                return ResourceManagerUtil.getString(R.string.main_option_0);
            case 1:
                return ResourceManagerUtil.getString(R.string.main_option_1);
            case 2:
                return ResourceManagerUtil.getString(R.string.main_option_2);
            case 3:
                return ResourceManagerUtil.getString(R.string.main_option_3);
            case 4:
                return ResourceManagerUtil.getString(R.string.main_option_4);
            default:
                return null;
        }
    }

    @Override
    public Integer getPageIcon(int position) {
        if (position<0||position>=getCount()){
            // The icon methods return 0 rather than null for out-of-range positions, and 0 is not
            // a valid resource id.
            return 0;
        }
        switch (position){
            case 0:
                // Unselected tabs use the _0 drawables, while getPageSelectIcon below returns the
                // matching _1 drawables.
                return R.drawable.home_0;
            case 1:
                return R.drawable.taker_0;
            case 2:
                return R.drawable.message_0;
            case 3:
                return R.drawable.order_0;
            case 4:
                return R.drawable.mine_0;
            default:
                return 0;
        }
    }

    @Override
    public Integer getPageSelectIcon(int position) {
        if (position<0||position>=getCount()){
            return 0;
        }
        switch (position){
            case 0:
                return R.drawable.home_1;
            case 1:
                return R.drawable.taker_1;
            case 2:
                return R.drawable.message_1;
            case 3:
                return R.drawable.order_1;
            case 4:
                return R.drawable.mine_1;
            default:
                return 0;
        }
    }

    @Override
    public Rect getPageIconBounds(int position) {
        if (position<0||position>=getCount()){
            return null;
        }
        // Every tab returns the same static Rect held by MainActivity, so all icons share
        // identical bounds.
        return MainActivity.rect;
    }
}
