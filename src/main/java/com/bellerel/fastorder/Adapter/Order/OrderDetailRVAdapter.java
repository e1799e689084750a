/*
 * Binds each OrderDetail in the list to one item_order_detail row, showing its name, its price,
 * its quantity as a whole number and its logo image loaded through OSSImageUtil. The context given
 * to the constructor must be an OrderDetailActivity, because binding casts it to that type to load
 * the image.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;

import com.bellerel.fastorder.Activities.Order.OrderDetailActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Widget.Image.CustomImageView;

import java.math.BigDecimal;
import java.util.List;

public class OrderDetailRVAdapter extends AutoRVAdapter {
    public OrderDetailRVAdapter(Context context, List<OrderDetail> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_order_detail;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OrderDetail detail = (OrderDetail) list.get(position);
        viewHolder.getTextView(R.id.tv_food).setText(detail.getName());
        // The price is rounded half-up to three decimals and then turned into a double, so
        // trailing zeros drop: 12.3456 becomes 12.346, and 12.500 shows as "¥12.5".
        viewHolder.getTextView(R.id.tv_order_price).setText("¥" + detail.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue());
        viewHolder.getTextView(R.id.tv_food_num).setText("x " + detail.getQuantity().intValue());
        CustomImageView customImageView = (CustomImageView) viewHolder.getImageView(R.id.iv_food);
        OSSImageUtil.getInstance().bindImage((OrderDetailActivity) context, null, detail.getLogoUrl(), customImageView);
    }

}
