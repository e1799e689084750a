/*
 * Feeds a wheel picker with store category entries. The text at each index is that Dictionary's
 * value, and the item count is the list size.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.Dictionary;

import java.util.List;

public class StoreClassifyWheelAdapter extends AbstractWheelTextAdapter {

    private List<?> list;

    public StoreClassifyWheelAdapter(Context context, List<?> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Elements must be Dictionary, or the cast throws ClassCastException.
        return ((Dictionary) list.get(index)).getDicValue();
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
