/*
 * Provides the main order screen's pages: position 0 is OrderFragment's singleton and position 1
 * is TakerOrderFragment's, each titled from string resources. The page count is read live from
 * MainOrderFragment's singleton field fg_count.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellerel.fastorder.Fragments.Main.MainOrderFragment;
import com.bellerel.fastorder.Fragments.Main.OrderFragment;
import com.bellerel.fastorder.Fragments.Main.TakerOrderFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

public class MainOrderPagerAdapter extends FragmentPagerAdapter
{
    public MainOrderPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions outside 0 to fg_count-1 return null, as do positions in range but above 1.
        if (position>=0 && position<MainOrderFragment.getInstance().fg_count)
        {
            switch (position)
            {
                case 0:
                    return OrderFragment.getInstance();
                case 1:
                    return TakerOrderFragment.getInstance();
            }
        }

        return null;
    }

    @Override
    public int getCount()
    {
        // If fg_count is above 2, the pages past position 1 have no fragment or title.
        return MainOrderFragment.getInstance().fg_count;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (position>=0 && position<MainOrderFragment.getInstance().fg_count)
        {
            switch (position)
            {
                case 0:
                    return ResourceManagerUtil.getString(R.string.main_order_0);
                case 1:
                    return ResourceManagerUtil.getString(R.string.main_order_1);
            }
        }

        return null;
    }
}
