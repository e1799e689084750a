/*
 * Binds each OrderDetail to an item_taker_order_food row showing the name, "x" with the quantity,
 * and a line total. It differs from SmallTakerOrderFoodRVAdapter only in its layout and in the
 * order of arguments to DoubleUtil.mul, which here gets the quantity's byte value first and the
 * price, rounded half-up to three decimals, second.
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

public class TakerOrderFoodRVAdapter extends AutoRVAdapter {
    public TakerOrderFoodRVAdapter(Context context, List<OrderDetail> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_taker_order_food;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderDetail detail = (OrderDetail) list.get(position);
        // calculate the price
        Double price = DoubleUtil.mul(detail.getQuantity().byteValue(), detail.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP)
                .doubleValue());
        viewHolder.getTextView(R.id.tv_food_name).setText(detail.getName());
        viewHolder.getTextView(R.id.tv_food_num).setText("x" + detail.getQuantity());
        // The line total follows "¥" in Java's default double text, so a whole amount such as 12
        // reads "¥12.0".
        viewHolder.getTextView(R.id.tv_food_price).setText("¥" + price);
    }
}
