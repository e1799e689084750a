/*
 * Binds one order row per TakerOrderInfoDto into item_mine_taker_order, filling the order,
 * customer, store, remark, food and price fields and choosing the state text. Each row's nested
 * RecyclerView gets a TakerOrderFoodRVAdapter over the order's details. The displayed total is the
 * sum of the detail lines plus the taker price. For state 1 the row shows confirm and cancel
 * buttons and, when isTeam is 1, a select-member link. Their taps go to the listener fields, which
 * are read at tap time, so the setters may be called before or after binding.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.Order.TakerOrderFoodRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import java.math.BigDecimal;
import java.util.List;

public class MineTeamTakerOrderRVAdapter extends AutoRVAdapter
{
    /**
     * Receives the row's order when the confirm button of a state-1 row is tapped; while null,
     * taps do nothing.
     */
    private AdapterClickListener<TakerOrderInfoDto> confirmListener;
    private AdapterClickListener<TakerOrderInfoDto> cancelListener;

    /**
     * Only the value 1 shows the select-member link. It is unboxed in the comparison while a
     * state-1 row binds, so it must be set before any such row is bound.
     */
    private Integer isTeam;//是否是队长
    private AdapterClickListener<TakerOrderInfoDto> selectListener;

    public MineTeamTakerOrderRVAdapter(Context context, List<TakerOrderInfoDto> list)
    {
        super(context, list);
    }

    @Override
    public int onCreateViewLayoutID(int viewType)
    {
        return R.layout.item_mine_taker_order;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        final TakerOrderInfoDto item = (TakerOrderInfoDto) list.get(position);

        TextView tv_order_0_index = holder.getTextView(R.id.order_0_index);
        TextView tv_order_createtime = holder.getTextView(R.id.order_createtime);
        TextView tv_address_full = holder.getTextView(R.id.tv_address_full);
        TextView tv_customer_phone = holder.getTextView(R.id.tv_customer_phone);

        TextView tv_taker_name = holder.getTextView(R.id.tv_taker_name);

        LinearLayout ll_option = (LinearLayout)holder.get(R.id.ll_option);
        // Hidden on every bind and shown again only for state 1, so a recycled row never keeps the
        // buttons from an order in another state.
        ll_option.setVisibility(View.GONE);

        TextView tv_select_member = holder.getTextView(R.id.tv_select_member);
        tv_select_member.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Hidden here on every bind; it becomes visible only for a state-1 row when isTeam is 1.
        tv_select_member.setVisibility(View.GONE);

        TextView tv_customer_name = holder.getTextView(R.id.tv_customer_name);

        TextView tv_store_name = holder.getTextView(R.id.tv_store_name);
        TextView tv_store_address_full = holder.getTextView(R.id.tv_store_address_full);
        TextView tv_order_remark = holder.getTextView(R.id.tv_order_remark);

        RecyclerView rv_taker_foods = (RecyclerView) holder.get(R.id.rv_taker_foods);
        // A new layout manager is set on every bind, and the food adapter set further down is
        // likewise rebuilt per bind from the item's details.
        rv_taker_foods.setLayoutManager(new LinearLayoutManager(ApplicationUtils.getContext()));
        // A reused row keeps the divider it was given the first time.
        if (rv_taker_foods.getItemDecorationCount() == 0)
            rv_taker_foods.addItemDecoration(new RecycleViewDivider(ApplicationUtils.getContext(), LinearLayoutManager.VERTICAL, 4, ResourceManagerUtil.getColor(R.color.white)));

        TextView tv_taker_price = holder.getTextView(R.id.tv_taker_price);
        TextView tv_order_price = holder.getTextView(R.id.tv_order_price);

        TextView tv_store_pack_fee = holder.getTextView(R.id.tv_store_pack_fee);

        TextView tv_order_state = holder.getTextView(R.id.tv_order_state);

        // Rows are numbered counting down: with 5 orders, position 0 shows 5 and the last row
        // shows 1.
        tv_order_0_index.setText(String.valueOf(list.size() - position));
        String create_time_str = "下单时间：" + DateUtils.dateToString(item.getTakerOrder().getCreateTime(), "yyyy-MM-dd HH:mm");
        tv_order_createtime.setText(create_time_str);

        // The target area and the address detail are joined with no separator between them.
        String full_address = item.getTakerOrder().getAddressTarget() + item.getTakerOrder().getAddressDetail();
        tv_address_full.setText(full_address);

        tv_customer_phone.setText(item.getCustomerPhone());

        tv_customer_phone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The context is cast to Activity for show, so the adapter must be built with an
                // Activity context; the popup is given item.getPhone().
                new TouchUsBottomPopMenu(context, item.getPhone()).show((Activity)context);
            }
        });
        tv_customer_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // When StringUtils.isEmpty reports the taker name empty, a fixed placeholder is shown
        // instead.
        if (!StringUtils.isEmpty(item.getTakerName()))
        {
            tv_taker_name.setText(item.getTakerName());
        }
        else
        {
            tv_taker_name.setText("无");
        }

        tv_customer_name.setText(item.getCustomerName());

        String in = "";
        // An enter value of 0 picks one bracketed label and any other value picks the other; the
        // label is appended to the store name.
        if (item.getStore().getEnter() == 0)
        {
            in = "(未入驻)";
        }
        else
        {
            in = "(已入驻)";
        }
        String store_name = item.getStore().getName() + in;
        tv_store_name.setText(store_name);

        String store_address_full = item.getStore().getRestaurant() + item.getStore().getAddressdetail();
        tv_store_address_full.setText(store_address_full);

        // A remark of exactly "#" counts as no remark and shows the none text. getRemark() must
        // not be null, since equals is called on it.
        if (item.getTakerOrder().getRemark().equals("#"))
        {
            tv_order_remark.setText("备注：" + "无");
        }
        else
        {
            tv_order_remark.setText("备注：" + item.getTakerOrder().getRemark());
        }

        rv_taker_foods.setAdapter(new TakerOrderFoodRVAdapter(ApplicationUtils.getContext(), item.getDetails()));

        // For the store subtotal, each detail's price is first rounded half-up to three places
        // (12.3455 becomes 12.346). It is then combined with its quantity through DoubleUtil.mul
        // and accumulated from 0 with DoubleUtil.sum.
        Double store_pirce = 0d;
        for (OrderDetail detail : item.getDetails())
        {
            Double single_sum = DoubleUtil.mul(detail.getQuantity().doubleValue(), detail.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue());
            store_pirce = DoubleUtil.sum(store_pirce, single_sum);
        }

        // The taker price is rounded the same way, shown in brackets on its own and added to the
        // subtotal. The total prints in Double's string form, so 28.5 gives "¥28.5元".
        Double taker_price = item.getTakerOrder().getTakerPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        Double order_price = DoubleUtil.sum(store_pirce, taker_price);
        String taker_print_str = "(" + taker_price + "元)";
        String order_price_str = "¥" + order_price + "元";

        tv_taker_price.setText(taker_print_str);
        tv_order_price.setText(order_price_str);

        // The pack fee is only displayed; it does not enter order_price.
        String pack_fee_str = String.valueOf(item.getTakerOrder().getPackFee().doubleValue()) + "元";
        tv_store_pack_fee.setText(pack_fee_str);

        // Only states 1, 2 and 3 set the state text; any other state leaves the view's text
        // untouched here.
        switch (item.getTakerOrder().getState())
        {
            case 1:
                tv_order_state.setText("用户正在等着亲哦！");

                //显示按钮
                ll_option.setVisibility(View.VISIBLE);
                //绑定
                final Button bt_confirm = holder.getButton(R.id.bt_confirm);
                final Button bt_cancel = holder.getButton(R.id.bt_cancel);

                // Listeners are replaced on every state-1 bind and capture this row's item, so a
                // tap reports the order the row currently shows.
                bt_confirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (confirmListener != null)
                            confirmListener.OnClick(item);
                    }
                });

                bt_cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (cancelListener != null)
                            cancelListener.OnClick(item);
                    }
                });

                // The link was hidden at the start of the bind, so for any value other than 1 it
                // stays GONE.
                if (isTeam == 1)
                {
                    tv_select_member.setVisibility(View.VISIBLE);
                    tv_select_member.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (selectListener != null)
                                selectListener.OnClick(item);
                        }
                    });
                }

                break;
            case 2:
                tv_order_state.setText("订单已取消");
                break;
            case 3:
                tv_order_state.setText("订单已完成");
                break;
            default:
                break;
        }

    }

    public void setCancelListener(AdapterClickListener<TakerOrderInfoDto> cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(AdapterClickListener<TakerOrderInfoDto> confirmListener)
    {
        this.confirmListener = confirmListener;
    }

    public Integer getIsTeam()
    {
        return isTeam;
    }

    public void setIsTeam(Integer isTeam)
    {
        this.isTeam = isTeam;
    }

    public AdapterClickListener<TakerOrderInfoDto> getSelectListener()
    {
        return selectListener;
    }

    public void setSelectListener(AdapterClickListener<TakerOrderInfoDto> selectListener)
    {
        this.selectListener = selectListener;
    }
}
