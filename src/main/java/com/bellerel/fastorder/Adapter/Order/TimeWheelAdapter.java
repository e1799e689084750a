/*
 * Feeds the wheel picker with delivery time slots. Each OrderTime entry shows its start and end as
 * HH:mm joined by " - ", for example 11:30 - 12:00, and the item count is the list size.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.Order.OrderTime;
import com.bellerel.fastorder.Utils.Date.DateUtils;

import java.util.List;

public class TimeWheelAdapter extends AbstractWheelTextAdapter {
    private List<?> list;

    public TimeWheelAdapter(Context context, List<?> list) {
        super(context);
        this.list = list;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Entries must be OrderTime; any other type fails this cast when the wheel asks for its
        // text.
        OrderTime orderTime = (OrderTime) list.get(index);
        String left = DateUtils.dateToString(orderTime.getStartTime(), "HH:mm");
        String right = DateUtils.dateToString(orderTime.getEndTime(), "HH:mm");
        return left + " - " + right;
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
