/*
 * Supplies a fixed two-page pager: position 0 is MyLegFragment's singleton and position 1 is
 * MyTakeFragment's, titled from the my_taker_0 and my_taker_1 strings. getItem and getPageTitle
 * return null for any other position, and the fixed count of 2 keeps the pager from asking for
 * one.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bellerel.fastorder.Fragments.Taker.MyLegFragment;
import com.bellerel.fastorder.Fragments.Taker.MyTakeFragment;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

public class MyTakerOrderPagerAdapter extends FragmentPagerAdapter
{
    public MyTakerOrderPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position >= 0 && position < 2)
        {
            switch (position)
            {
                case 0:
                    return MyLegFragment.getInstance();
                case 1:
                    return MyTakeFragment.getInstance();
            }
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        if (position >= 0 && position < 2)
        {
            switch (position)
            {
                case 0:
                    return  ResourceManagerUtil.getString(R.string.my_taker_0);
                case 1:
                    return  ResourceManagerUtil.getString(R.string.my_taker_1);
            }
        }

        return null;
    }

    @Override
    public int getCount()
    {
        // Must stay in step with the position bounds and switch cases in getItem and getPageTitle.
        return 2;
    }
}
