/*
 * Binds item_order_food rows from a list of OrderActiveFood, showing each food's name, its
 * quantity as "x n" and the active meal price.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderActiveFood;
import com.bellerel.fastorder.R;

import java.math.BigDecimal;
import java.util.List;

public class OrderActiveDetailRVAdapter extends AutoRVAdapter
{
    public OrderActiveDetailRVAdapter(Context context, List<OrderActiveFood> list)
    {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType)
    {
        return R.layout.item_order_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        OrderActiveFood food = (OrderActiveFood) list.get(position);

        holder.getTextView(R.id.tv_food_name).setText(food.getActiveFoodDto().getFood().getName());
        holder.getTextView(R.id.tv_food_num).setText("x " + food.getNum());
        // The price is rounded half-up to two places and then printed as a double, so 9.995
        // becomes 10.00 and shows as ¥10.0 without the trailing zero.
        holder.getTextView(R.id.tv_food_price).setText("¥" + food.getActiveFoodDto().getMealActiveDto().getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

}
