/*
 * Builds each row of a TakerOrderDto list: the customer's avatar and name, the creation time, the
 * store name and address, the target address, the taker price, the remark, a nested list of the
 * order's foods and a grand total. On every bind the nested RecyclerView gets a new
 * SmallTakerOrderFoodRVAdapter over the same details. The tv_take button passes the row's
 * TakerOrderDto to the listener set through setTakerListener; while none is set, taps do nothing.
 * The context must be an Activity, because avatar loading casts it.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.Entity.Order.TakerOrderDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

public class TakeRVAdapter extends AutoRVAdapter {
    /**
     * Receives the TakerOrderDto of a row whose take button is tapped. It is read at click time,
     * so setting it after rows are bound still reaches those rows.
     */
    private AdapterClickListener<TakerOrderDto> takerListener;

    public TakeRVAdapter(Context context, List<TakerOrderDto> list) {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_order_take;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final TakerOrderDto takerOrderDto = (TakerOrderDto) list.get(position);
        // bind the customer logo
        CircleImageView civ_customer_logo = (CircleImageView) viewHolder.getImageView(R.id.civ_customer_logo);
        // When StringUtils.isEmpty reports no logo, the default_image drawable is shown; otherwise
        // OSSImageUtil loads it, with the context cast to Activity.
        if (StringUtils.isEmpty(takerOrderDto.getCustomerLogo())) {
            civ_customer_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        } else {
            OSSImageUtil.getInstance().bindImage((Activity) context, null, takerOrderDto.getCustomerLogo(), civ_customer_logo);
        }
        // set the create time
        viewHolder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(takerOrderDto.getCreateTime(), "yyyy-MM-dd HH:mm"));
        // set the customer name
        viewHolder.getTextView(R.id.tv_customer_name).setText(takerOrderDto.getCustomerName());
        // set the store name
        viewHolder.getTextView(R.id.tv_store_name).setText(takerOrderDto.getStoreName());
        // set the store address
        String store_address = "(" + takerOrderDto.getAddressOrigin() + takerOrderDto.getStoreAddressDetail() + ")";
        // Origin and detail are joined with no separator inside parentheses; "CityRoad" and "5"
        // give "(CityRoad5)".
        viewHolder.getTextView(R.id.tv_store_address).setText(store_address);
        // set the target address
        viewHolder.getTextView(R.id.tv_address_target).setText(takerOrderDto.getAddressTarget());
        // set the taker price
        String taker_price = takerOrderDto.getTakerPrice() + "元";
        // The BigDecimal is printed at its own scale, so 5.00 shows as "5.00元", unlike the rounded
        // double totals.
        viewHolder.getTextView(R.id.tv_taker_price).setText(taker_price);
        // set the remark
        TextView tv_remark = viewHolder.getTextView(R.id.tv_remark);
        // "#" is the placeholder for no remark and shows the "none" text; the remark must be
        // non-null, because equals is called on it.
        if (takerOrderDto.getRemark().equals("#")) {
            tv_remark.setText("备注信息：无");
        } else {
            tv_remark.setText("备注信息：" + takerOrderDto.getRemark());
        }
        // calculate the details price
        Double total = 0.0;
        // The food subtotal is each quantity times its price, rounded half-up to three decimals,
        // summed through DoubleUtil; the taker price is rounded the same way and added to give the
        // grand total string.
        for (OrderDetail detail : takerOrderDto.getDetails()) {
            total = DoubleUtil.sum(total, DoubleUtil.mul(detail.getQuantity().doubleValue(), detail.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
        // add the taker price
        Double taker_price_double = takerOrderDto.getTakerPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        String price = "¥" + DoubleUtil.sum(total, taker_price_double) + "元";
        // bind the adapter
        RecyclerView rv_taker_foods = (RecyclerView) viewHolder.get(R.id.rv_taker_foods);
        // A new LinearLayoutManager is set on every bind, and the nested list uses the application
        // context rather than the activity.
        rv_taker_foods.setLayoutManager(new LinearLayoutManager(ApplicationUtils.getContext()));
        // A reused row keeps the divider it was given the first time.
        if (rv_taker_foods.getItemDecorationCount() == 0) {
            rv_taker_foods.addItemDecoration(new RecycleViewDivider(ApplicationUtils.getContext(), LinearLayoutManager.VERTICAL, 4, ResourceManagerUtil.getColor(R.color.white)));
        }
        // A new adapter per bind makes a recycled row show this order's details instead of the
        // previous order's.
        rv_taker_foods.setAdapter(new SmallTakerOrderFoodRVAdapter(ApplicationUtils.getContext(), takerOrderDto.getDetails()));
        // bind the take button
        viewHolder.getTextView(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored.
                if (takerListener != null) {
                    takerListener.OnClick(takerOrderDto);
                }
            }
        });
    }

    public AdapterClickListener<TakerOrderDto> getTakerListener() {
        return takerListener;
    }

    public void setTakerListener(AdapterClickListener<TakerOrderDto> takerListener) {
        this.takerListener = takerListener;
    }
}
