/*
 * Binds each OrderDetail to the item_order_food layout, the same one OrderNormalDetailRVAdapter
 * uses, but reads name, quantity and price from the detail itself rather than from a nested food.
 * The price shown is the unit price, not multiplied by the quantity.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.R;

import java.math.BigDecimal;
import java.util.List;

public class TakerOrderPayDetailRVAdapter extends AutoRVAdapter {
    public TakerOrderPayDetailRVAdapter(Context context, List<OrderDetail> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_order_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderDetail orderFood = (OrderDetail) list.get(position);
        viewHolder.getTextView(R.id.tv_food_name).setText(orderFood.getName());
        viewHolder.getTextView(R.id.tv_food_num).setText("x " + orderFood.getQuantity());
        // Two-decimal half-up rounding then the double conversion: 3.456 becomes "¥3.46", and 3.00
        // prints as "¥3.0".
        viewHolder.getTextView(R.id.tv_food_price).setText("¥" + orderFood.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue
                ());
    }
}
