/*
 * Binds each OrderDetail to an item_small_taker_food row with the food name, the quantity after
 * "x", and a line total of unit price times quantity. The unit price is rounded half-up to three
 * decimals before it goes to DoubleUtil.mul, and the quantity is passed as its byte value.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.DoubleUtil;

import java.math.BigDecimal;
import java.util.List;

public class SmallTakerOrderFoodRVAdapter extends AutoRVAdapter {
    public SmallTakerOrderFoodRVAdapter(Context context, List<OrderDetail> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_small_taker_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderDetail detail = (OrderDetail) list.get(position);
        // The price comes first and the quantity second in this call; the result is printed after
        // "¥" using Java's default double text, so 8.500 would read "¥8.5".
        Double price = DoubleUtil.mul(detail.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue(), detail.getQuantity().byteValue());
        viewHolder.getTextView(R.id.tv_food_name).setText(detail.getName());
        viewHolder.getTextView(R.id.tv_food_num).setText("x" + detail.getQuantity());
        viewHolder.getTextView(R.id.tv_food_price).setText("¥" + price);
    }
}
