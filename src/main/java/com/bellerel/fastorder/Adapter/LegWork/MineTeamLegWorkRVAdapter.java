/*
 * Binds leg-work orders to item_mine_leg_work rows, showing a countdown index, order time,
 * nickname, customer, address, price, brief, content, phone and taker. Only state 1 reveals
 * confirm and cancel buttons, which pass the row's LegWorkDto to confirmListener and
 * cancelListener. If setIsTeam marks the adapter as a team, state 1 also shows a select-member
 * link that goes to selectListener. The customer's underlined phone opens a pop menu, which casts
 * the context to Activity.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.LegWorkDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import java.util.List;

/**
 * Simple RecyclerView adapter.
 */
public class MineTeamLegWorkRVAdapter extends AutoRVAdapter {

    /**
     * Set through setIsTeam. It must be non-null before any state-1 row binds, because it is
     * unboxed for the comparison with 1. Only the value 1 shows the select-member link.
     */
    private Integer isTeam;
    /**
     * The three listeners are read when a tap happens, so a listener that is not set makes its
     * control do nothing.
     */
    private AdapterClickListener<LegWorkDto> cancelListener;
    private AdapterClickListener<LegWorkDto> confirmListener;
    private AdapterClickListener<LegWorkDto> selectListener;

    public MineTeamLegWorkRVAdapter(Context context, List<LegWorkDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // ... 绑定数据
        final LegWorkDto item = (LegWorkDto) list.get(position);

        // The index counts down from the list size. With 5 entries, position 0 shows 5 and
        // position 4 shows 1.
        holder.getTextView(R.id.leg_0_index).setText(String.valueOf(list.size() - position));
        String createTime = "下单时间：" + DateUtils.dateToString(item.getLegWork().getCreateTime(), "yyyy-MM-dd HH:mm");
        holder.getTextView(R.id.tv_createTime).setText(createTime);

        // The code treats "#" as "no nickname" and shows "无" in its place.
        if (item.getLegWork().getNickName().equals("#")) {
            holder.getTextView(R.id.tv_nick_name).setText("无");
        } else {
            holder.getTextView(R.id.tv_nick_name).setText(item.getLegWork().getNickName());
        }

        holder.getTextView(R.id.tv_user_name).setText(item.getCustomerName());
        String address = item.getLegWork().getAddress();
        String addressHide = item.getLegWork().getAddressHide();
        // When the hidden part is not "#", it is appended in full-width parentheses, so "A" with
        // "B" gives "A（B）".
        if (addressHide.equals("#")) {
            holder.getTextView(R.id.tv_address).setText(address);
        } else {
            address = address + "（" + addressHide + "）";
            holder.getTextView(R.id.tv_address).setText(address);
        }

        String takerPrice = item.getLegWork().getTakerPrice() + "元";
        holder.getTextView(R.id.tv_taker_price).setText(takerPrice);
        holder.getTextView(R.id.tv_brief).setText(item.getLegWork().getBrief());
        holder.getTextView(R.id.tv_content).setText(item.getLegWork().getContent());

        TextView tv_customer_phone = holder.getTextView(R.id.tv_customer_phone);
        tv_customer_phone.setText(item.getCustomerPhone());
        // Tapping the phone opens the pop menu with the customer's number.
        tv_customer_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TouchUsBottomPopMenu<String>(context, item.getCustomerPhone()).show((Activity) context);
            }
        });
        tv_customer_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线

        TextView tv_taker_name = holder.getTextView(R.id.tv_taker_name);
        // An empty taker name falls back to "无".
        if (!StringUtils.isEmpty(item.getTakerName())) {
            tv_taker_name.setText(item.getTakerName());
        } else {
            tv_taker_name.setText("无");
        }


        // The option bar and the select link are hidden first because views are reused. Only state
        // 1 shows them again.
        LinearLayout ll_option = (LinearLayout) holder.get(R.id.ll_option);
        ll_option.setVisibility(View.GONE);
        TextView tv_select = holder.getTextView(R.id.tv_select_member);
        tv_select.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//加下划线
        tv_select.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(item.getTakerName())) {
            holder.getTextView(R.id.tv_taker_name).setText(item.getTakerName());
        }
        TextView tv_leg_state = holder.getTextView(R.id.tv_leg_state);
        switch (item.getLegWork().getState()) {
            // State 1 is the only state with actions. The confirm and cancel buttons are wired on
            // every bind, so a reused row reports its current item.
            case 1: {
                tv_leg_state.setText("用户正在等着亲哦！");
                ll_option.setVisibility(View.VISIBLE);
                Button bt_confirm = holder.getButton(R.id.bt_confirm);
                Button bt_cancel = holder.getButton(R.id.bt_cancel);
                bt_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmListener != null) {
                            confirmListener.OnClick(item);
                        }
                    }
                });
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null) {
                            cancelListener.OnClick(item);
                        }
                    }
                });
                // The select-member link is offered only when the adapter is marked as a team.
                if (isTeam == 1) {
                    tv_select.setVisibility(View.VISIBLE);
                    tv_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectListener != null) {
                                selectListener.OnClick(item);
                            }
                        }
                    });
                }

                break;
            }
            // States 2 and 3 only set the status text, and the options stay hidden from the reset
            // above. Other states set no status text.
            case 2: {
                tv_leg_state.setText("订单已取消");
                break;
            }
            case 3: {
                tv_leg_state.setText("订单已完成");
                break;
            }
            default:
        }

    }

    /**
     * Only the layout id is supplied here, since this adapter does not override
     * onCreateViewHolder.
     */
    @Override
    public int onCreateViewLayoutID(int viewType) {
        // ... 返回 Item 布局
        return R.layout.item_mine_leg_work;
    }

    public void setCancelListener(AdapterClickListener<LegWorkDto> cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setConfirmListener(AdapterClickListener<LegWorkDto> confirmListener) {
        this.confirmListener = confirmListener;
    }

    public Integer getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(Integer isTeam) {
        this.isTeam = isTeam;
    }

    public AdapterClickListener<LegWorkDto> getSelectListener() {
        return selectListener;
    }

    public void setSelectListener(AdapterClickListener<LegWorkDto> selectListener) {
        this.selectListener = selectListener;
    }
}
