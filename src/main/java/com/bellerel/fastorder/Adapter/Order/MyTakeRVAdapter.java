/*
 * Binds one row per TakerOrderInfoDto into item_my_order_take, showing the customer's logo, name
 * and tappable phone, the store and target addresses, the taker price, the remark, the total and a
 * nested food list. The total adds each detail's price, rounded to two places, combined with its
 * quantity, and then the taker price rounded to three places. The row's controls follow the order
 * state. States 3 and 6 show a status text. State 4 shows cancel and request actions, which pass
 * the item to the listener fields, read at tap time.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.util.List;

public class MyTakeRVAdapter extends AutoRVAdapter
{

    /**
     * Called with the row's order when the request action of a state-4 row is tapped; while null,
     * the tap does nothing.
     */
    private AdapterClickListener<TakerOrderInfoDto> requestListener;
    private AdapterClickListener<TakerOrderInfoDto> cancelListener;

    public MyTakeRVAdapter(Context context, List<TakerOrderInfoDto> list)
    {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType)
    {
        return R.layout.item_my_order_take;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final TakerOrderInfoDto item = (TakerOrderInfoDto) list.get(position);

            //顾客logo
            final CircleImageView civ_customer_logo = (CircleImageView)holder.getImageView(R.id.civ_customer_logo);
            // An empty logo shows default_image, replacing whatever a recycled row held. Otherwise
            // OSSImageUtil loads the logo, which requires the adapter's context to be an Activity.
            if (StringUtils.isEmpty(item.getCustomerLogo()))
            {
                civ_customer_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            }
            else
            {
                //加载logo
                OSSImageUtil.getInstance().bindImage((Activity) this.context, null, item.getCustomerLogo(), civ_customer_logo);
            }
            holder.getTextView(R.id.tv_customer_name).setText(item.getCustomerName());
            TextView tv_customer_phone = holder.getTextView(R.id.tv_customer_phone);
            tv_customer_phone.setText(item.getCustomerPhone());
            tv_customer_phone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The popup gets the same customer phone that is displayed, and the cast
                    // requires an Activity context.
                    new TouchUsBottomPopMenu(context, item.getCustomerPhone()).show((Activity)context);
                }
            });
            tv_customer_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

            holder.getTextView(R.id.tv_store_name).setText(item.getStore().getName());

            // The order's origin address and the store's address detail are joined inside a single
            // pair of brackets.
            String store_addr = "(" + item.getTakerOrder().getAddressOrigin() + item.getStore().getAddressdetail()  + ")";
            holder.getTextView(R.id.tv_store_address).setText(store_addr);

            String addr_target = item.getTakerOrder().getAddressTarget() + "(" + item.getTakerOrder().getAddressDetail()+ ")";
            holder.getTextView(R.id.tv_address_target).setText(addr_target);

            // Unlike the total, this uses the BigDecimal's own string with no rounding, so a value
            // of 3.500 shows as 3.500元.
            String taker_price = item.getTakerOrder().getTakerPrice() + "元";
            holder.getTextView(R.id.tv_taker_price).setText(taker_price);

            TextView tv_remark = holder.getTextView(R.id.tv_remark);
            String remark;
            // A remark of exactly "#" means no remark; getRemark() must be non-null, since equals
            // is called on it.
            if (item.getTakerOrder().getRemark().equals("#"))
            {
                remark = "备注：" + "无";
            }
            else
            {
                remark = "备注：" + item.getTakerOrder().getRemark();
            }
            tv_remark.setText(remark);

            // Detail prices are rounded half-up to two places here (12.345 becomes 12.35). Each is
            // combined with its quantity via DoubleUtil.mul and accumulated from 0 with
            // DoubleUtil.sum.
            Double store_pirce = 0d;
            for (OrderDetail detail : item.getDetails())
            {
                Double single_sum = DoubleUtil.mul(detail.getQuantity().doubleValue(), detail.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                store_pirce = DoubleUtil.sum(store_pirce, single_sum);
            }

            // The taker price is rounded to three places, so the total mixes two-place line prices
            // with a three-place fee before printing in Double's string form.
            Double taker_p = item.getTakerOrder().getTakerPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
            Double order_price = DoubleUtil.sum(store_pirce, taker_p);
            String order_price_str = "¥" + order_price + "元";

            holder.getTextView(R.id.tv_order_price).setText(order_price_str);

            RecyclerView rv_taker_foods = (RecyclerView) holder.get(R.id.rv_taker_foods);
            // The layout manager and the food adapter are recreated on every bind from
            // item.getDetails().
            rv_taker_foods.setLayoutManager(new LinearLayoutManager(ApplicationUtils.getContext()));
            // A reused row keeps the divider it was given the first time.
            if (rv_taker_foods.getItemDecorationCount() == 0)
                rv_taker_foods.addItemDecoration(new RecycleViewDivider(ApplicationUtils.getContext(), LinearLayoutManager.VERTICAL, 4, ResourceManagerUtil.getColor(R.color.white)));

            rv_taker_foods.setAdapter(new TakerOrderFoodRVAdapter(ApplicationUtils.getContext(), item.getDetails()));

            RelativeLayout rl_option = (RelativeLayout)holder.get(R.id.rl_option);
            RelativeLayout rl_state = (RelativeLayout)holder.get(R.id.rl_state);

            // Both panels are hidden first, so a recycled row shows only what this order's state
            // allows; states other than 3, 4 and 6 show neither panel.
            rl_option.setVisibility(View.GONE);
            rl_state.setVisibility(View.GONE);

            switch (item.getTakerOrder().getState())
            {
                case 3:
                    //完成
                    rl_state.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tv_taker_order_state).setText("订单已完成");
                    break;
                case 4:
                    rl_option.setVisibility(View.VISIBLE);
                    // New listeners are set on each state-4 bind and capture this row's item, so a
                    // tap reports the order the row currently shows.
                    holder.getTextView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (cancelListener != null)
                                cancelListener.OnClick(item);
                        }
                    });
                    holder.getTextView(R.id.tv_request).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (requestListener != null)
                                requestListener.OnClick(item);
                        }
                    });

                    break;
                case 6:
                    //取消
                    rl_state.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tv_taker_order_state).setText("订单已取消");
                    break;

                default:
                    break;
            }
    }

    public AdapterClickListener<TakerOrderInfoDto> getCancelListener()
    {
        return cancelListener;
    }

    public void setCancelListener(AdapterClickListener<TakerOrderInfoDto> cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    public AdapterClickListener<TakerOrderInfoDto> getRequestListener()
    {
        return requestListener;
    }

    public void setRequestListener(AdapterClickListener<TakerOrderInfoDto> requestListener)
    {
        this.requestListener = requestListener;
    }
}
