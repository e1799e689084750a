/*
 * Binds each OrderFood in the list to an item_order_food row, showing the food's name, the count
 * after "x " and the food's unit price. Name and price are read from the food object nested in
 * each entry, so every entry needs a food attached.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.R;

import java.math.BigDecimal;
import java.util.List;

public class OrderNormalDetailRVAdapter extends AutoRVAdapter {
    public OrderNormalDetailRVAdapter(Context context, List<OrderFood> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_order_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderFood orderFood = (OrderFood) list.get(position);
        viewHolder.getTextView(R.id.tv_food_name).setText(orderFood.getFood().getName());
        viewHolder.getTextView(R.id.tv_food_num).setText("x " + orderFood.getNum());
        // Rounding half-up to two decimals before the double conversion turns 9.995 into 10.00,
        // which prints as "¥10.0"; the price is per unit and is not multiplied by the count.
        viewHolder.getTextView(R.id.tv_food_price).setText("¥" + orderFood.getFood().getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

}
