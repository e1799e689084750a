/*
 * Feeds the wheel picker with team names: the item count is the list size, and each index's entry
 * is cast to Team and shown by its name, so the list must hold only Team objects.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.Mine.Team;

import java.util.List;

public class TeamWheelAdapter extends AbstractWheelTextAdapter {
    private List<?> list;

    public TeamWheelAdapter(Context context, List<?> list) {
        super(context);
        this.list = list;
    }
    @Override
    protected CharSequence getItemText(int index) {
        return ((Team) list.get(index)).getName();
    }

    @Override
    public int getItemsCount() {
        return list.size();
    }
}
