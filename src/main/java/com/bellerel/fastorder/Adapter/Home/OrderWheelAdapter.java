/*
 * Feeds a wheel picker with order options. The text at each index is that OrderUtil's order name,
 * and the item count is the list size.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.OrderUtil;

import java.util.List;

public class OrderWheelAdapter extends AbstractWheelTextAdapter {

    private List<?> list;

    public OrderWheelAdapter(Context context, List<?> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Elements must be OrderUtil even though the list is typed List<?>. Any other element type
        // throws ClassCastException.
        return ((OrderUtil) list.get(index)).getOrderName();
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
