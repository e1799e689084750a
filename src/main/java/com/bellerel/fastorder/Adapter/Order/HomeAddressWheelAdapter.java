/*
 * Supplies wheel-picker text from a list of Address objects: the item count is the list size and
 * each item's text is its getTarget().
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.Address;

import java.util.List;

public class HomeAddressWheelAdapter extends AbstractWheelTextAdapter
{
    private List<?> list;

    public HomeAddressWheelAdapter(Context context, List<?> list)
    {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index)
    {
        // Every element must be an Address despite the List<?> type, or the cast fails.
        return ((Address)list.get(index)).getTarget();
    }

    @Override
    public int getItemsCount()
    {
        return list.size();
    }
}
