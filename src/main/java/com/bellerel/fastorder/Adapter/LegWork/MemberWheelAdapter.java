/*
 * Supplies a wheel picker with one entry per Customer, labelled by username. The list is kept by
 * reference, so the count and labels follow the caller's list as it is when the wheel asks.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.content.Context;

import com.bellerel.fastorder.Adapter.Wheel.AbstractWheelTextAdapter;
import com.bellerel.fastorder.Entity.Customer;

import java.util.List;

public class MemberWheelAdapter extends AbstractWheelTextAdapter {


    private List<Customer> list;


    public MemberWheelAdapter(Context context, List<Customer> list) {
        super(context);
        this.list = list;
    }

    @Override
    public int getItemsCount() {
        // The count comes straight from the list, so getItemText only receives indexes below this
        // size.
        return list.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        // ... 返回字符串
        return list.get(index).getUsername();
    }

}
